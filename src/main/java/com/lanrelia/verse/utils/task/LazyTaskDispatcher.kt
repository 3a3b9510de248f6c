/*
 * Holds deferred Runnables in a shared queue and runs them one at a time whenever the registering
 * thread's looper goes idle. Lifecycle-bound tasks are dropped from the queue on destroy if they
 * haven't run yet. Nothing runs until registerIdleHandler is called on a looper thread.
 */
package com.lanrelia.verse.utils.task

import android.os.Looper
import android.os.MessageQueue

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import java.util.LinkedList
import java.util.Queue

object LazyTaskDispatcher {
    val pendingTasks: Queue<Runnable> = LinkedList()

    private val idleHandler = MessageQueue.IdleHandler {
        return@IdleHandler runNextTask()
    }

    // Runs at most one pending task each time the looper becomes idle.
    private fun runNextTask(): Boolean {
        if (pendingTasks.size > 0) {
            synchronized(pendingTasks) {
                // poll yields null on an empty queue. The task runs while the lock is held, so
                // other threads' add or remove calls wait for it.
                pendingTasks.poll()?.run()
            }
        }
        return true // 确保一直监听空闲状态
    }

    fun addTask(task: Runnable): LazyTaskDispatcher {
        synchronized(pendingTasks) {
            pendingTasks.add(task)
        }
        // Returning the dispatcher lets addTask calls be chained.
        return this
    }



    fun addTaskWithLifecycle(lifecycle: Lifecycle, task: Runnable) {
        addTask(task)
        lifecycle.addObserver(object: DefaultLifecycleObserver{
            override fun onDestroy(owner: LifecycleOwner) {
                // If the task already ran, remove finds nothing.
                removeTask(task)
            }
        })
    }


    fun removeTask(task: Runnable) {
        synchronized(pendingTasks) {
            pendingTasks.remove(task)
        }
    }


    fun registerIdleHandler() {
        // Looper.myQueue() requires the calling thread to have a Looper. Tasks then run on that
        // thread.
        Looper.myQueue().addIdleHandler(idleHandler)
    }
}

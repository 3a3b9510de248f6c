/*
 * Shows suggestion rows built from the search view model's history words. bind must run first: it
 * stores the listener and scope and gets the view model from a shared store keyed by its class
 * name, so this view reads the same instance as other users of that key. requestSug filters the
 * words in a coroutine, rebuilds the rows and reports the new list. When the bound lifecycle is
 * destroyed, the listener is dropped and later taps and reports reach no one.
 */
package com.lanrelia.verse.browser.impl.search

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import browserservice.SugWordListener
import com.lanrelia.verse.browser.browser.entity.SugWord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import searchmodel.SearchViewModel
import sharedmodel.SharedViewModelStores

/**
 * The search suggestions: the saved history words that contain the typed text; none for blank
 * text. A tap on one goes to the listener.
 */
class SugWordListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var listener: SugWordListener? = null
    private var scope: CoroutineScope? = null
    private var searchViewModel: SearchViewModel? = null

    init {
        orientation = VERTICAL
    }

    fun bind(activity: ComponentActivity, listener: SugWordListener, scope: CoroutineScope, lifecycle: Lifecycle) {
        this.listener = listener
        this.scope = scope
        val owner = SharedViewModelStores.get(SearchViewModel::class.java.name)
        searchViewModel = ViewModelProvider(owner.viewModelStore, owner.defaultViewModelProviderFactory)[SearchViewModel::class.java]
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                this@SugWordListView.listener = null
            }
        })
    }

    fun requestSug(text: String?) {
        // Before bind there is no scope, so requests are dropped.
        val scope = scope ?: return
        scope.launch {
            // Matching is a case-insensitive substring test: "ot" matches "Kotlin" and "HOTEL".
            // Results keep the history's order, and a null history value gives no suggestions.
            val words = if (text.isNullOrBlank()) mutableListOf() else
                searchViewModel?.historyWords()?.value.orEmpty()
                    .filter { it.contains(text, ignoreCase = true) }
                    .mapTo(mutableListOf()) { SugWord(it) }
            show(words)
            // The new list, including an empty one, is reported after the rows are rebuilt.
            listener?.onSugWordsChanged(words)
        }
    }

    private fun show(words: List<SugWord>) {
        removeAllViews()
        // 12dp converted to pixels, for example 36 px at density 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        words.forEach { word ->
            addView(TextView(context).apply {
                text = word.sugWord
                setPadding(padding, padding, padding, padding)
                // The listener is read at tap time, so taps after the lifecycle's destroy do
                // nothing.
                setOnClickListener { listener?.onSugWordClick(word) }
            })
        }
        // The view collapses when there are no suggestions.
        visibility = if (words.isEmpty()) GONE else VISIBLE
    }
}

/*
 * Drives one player adapter and relays its playback states to listeners through a handler.
 * initialize must run first: it creates the adapter and the UiHandler, which are both lateinit, so
 * calling pause, stopPlayer, isAdapterAvailable or notifyStateChange earlier throws. initialize
 * also registers the network callback and the noisy-audio receiver. Each state passed to
 * notifyStateChange may detach the adapter on a natural stop, and is then wrapped in a Bundle and
 * posted. UiHandler unpacks the Bundle for the state listeners and PlayStats. release stops the
 * player, unregisters what initialize registered and empties the state listeners.
 */
package com.jaldevel.drive.embedded.player.core

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArraySet
import adapter.DefaultPlayerAdapter
import adapter.PlayerAdapter
import stats.PlayStats
import handler.CoreHandler
import media.MediaItem
import analytics.AnalyticsTracker
import network.NetworkMonitor
import logging.Logger

/**
 * context defaults to the application context, and every register and unregister call below uses
 * this same context, so a receiver registered through it must also be unregistered through it.
 */
class PlayCore(val application: Application, val context: Context = application.applicationContext) {

  /**
   * unregisterNetworkReceiver acts only while this is non-null.
   */
  private var networkReceiver: BroadcastReceiver? = null
  /**
   * Non-null exactly while the noisy receiver is registered; registerNoisyReceiver checks it so a
   * second call does not register a duplicate.
   */
  private var audioNoisyReceiver: BroadcastReceiver? = null
  /**
   * Copy-on-write sets let dispatchMessage iterate while listeners are added or removed, and
   * adding the same lambda twice keeps one entry.
   */
  private val stateListeners = CopyOnWriteArraySet<(StateInfo) -> Unit>()
  private val listListeners = CopyOnWriteArraySet<(ListStateInfo) -> Unit>()

  lateinit var playCoreAdapter: PlayerAdapter
  /**
   * Detaches the adapter whenever, after a network change reported by NetworkMonitor, the adapter
   * reports itself unavailable.
   */
  val networkCallback: (NetworkInfo?) -> Unit = { info ->
    if (!isAdapterAvailable()) {
      detachAdapter()
    }
  }

  lateinit var uiHandler: UiHandler
  /**
   * Throws UninitializedPropertyAccessException if called before initialize, since playCoreAdapter
   * is lateinit.
   */
  fun isAdapterAvailable(): Boolean {
    return playCoreAdapter.isAvailable()
  }


  /**
   * Undoes initialize; the noisy receiver is unregistered through its stored reference and then
   * nulled, so a second release skips it.
   */
  fun release() {
    stopPlayer()
    unregisterNoisyReceiver()
    unregisterNetworkReceiver()
    clearStateListeners()
    NetworkMonitor.unregister(context, networkCallback)
  }

  /**
   * Always returns null.
   */
  fun detachAdapter(): MediaItem? {
    playCoreAdapter.detach()
    return null
  }

  /**
   * Assigns the adapter and uiHandler before registering any callback, so a callback that arrives
   * at once finds both lateinit properties set.
   */
  fun initialize(coreType: CoreType) {
    playCoreAdapter = DefaultPlayerAdapter(context, this)
    Logger.debug("pla playCoreAdapter init")
    uiHandler = UiHandler(this)
    NetworkMonitor.register(context, networkCallback)
    registerNoisyReceiver()
  }

  /**
   * Posts a list event under KEY_MESSAGE_LIST_STATE, the key dispatchMessage reads to reach the
   * list listeners.
   */
  private fun sendListState(info: ListStateInfo) {
    val message = Message()
    val bundle = Bundle()
    bundle.putParcelable("KEY_MESSAGE_LIST_STATE", info)
    message.data = bundle
    uiHandler.sendMessage(message)
  }

  /**
   * Runs handleTimeline first. A STOPPED state with nature set then has its position zeroed and
   * queues a FINISHED list event. Every state is posted afterwards, so on a natural stop FINISHED
   * is queued ahead of the state message.
   */
  internal fun notifyStateChange(state: StateInfo) {
    Logger.debug(" AP DBG notifyStateChange state:${state} ")
    handleTimeline(state)

    when (state.state) {
      PlayState.STOPPED -> {
        if (state.nature) {
          Logger.debug(" AP DBG STOPPED by nature ")
          // Mutating the passed object means listeners of this STOPPED state see position 0.
          state.playerRate = 0L
          detachAdapter()
          detachThen {
            sendListState(ListStateInfo(ListState.FINISHED, null))
          }
        }
      }
      else -> {
      }
    }
    // Posted for every state under KEY_MESSAGE_STATE, which dispatchMessage reads to reach the
    // state listeners and PlayStats.
    val message = Message()
    val bundle = Bundle()
    bundle.putParcelable("KEY_MESSAGE_STATE", state)
    message.data = bundle
    uiHandler.sendMessage(message)
  }

  fun pause() {
    playCoreAdapter.pause()
  }

  /**
   * Detaches, then calls the optional function with null as the media item.
   */
  private fun detachThen(function: ((MediaItem?) -> Unit)? = null) {
    detachAdapter()
    function?.invoke(null)
  }




  /**
   * The null check means repeated calls register at most one receiver.
   */
  private fun registerNoisyReceiver() {
    if (audioNoisyReceiver == null) {
      audioNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          // The filter admits only this action; the check keeps any other intent from pausing
          // playback.
          if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            AnalyticsTracker.track("receive_broadcast", intent.action ?: "null")
            Logger.debug(" AP DBG ACTION_AUDIO_BECOMING_NOISY")

            // Pauses only when the adapter reports it is available.
            if (isAdapterAvailable()) {
              pause()
            }
          }
        }
      }
      context.registerReceiver(audioNoisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }
  }

  private fun unregisterNoisyReceiver() {
    audioNoisyReceiver?.let {
      context.unregisterReceiver(it)
      audioNoisyReceiver = null
    }
  }

  private fun unregisterNetworkReceiver() {
    networkReceiver?.let {
      context.unregisterReceiver(it)
      networkReceiver = null
    }
  }

  fun clearStateListeners() {
    stateListeners.clear()
  }

  /**
   * Acts only when both duration and position are known, for example duration 60000 and position
   * 12000; if either is null it does nothing. A STOPPED state with nature set detaches the adapter
   * here, before notifyStateChange handles the same state.
   */
  private fun handleTimeline(stateInfo: StateInfo) {
    val duration = stateInfo.playerDuration
    val reportedPosition = stateInfo.playerRate
    if (duration != null && reportedPosition != null) {
      when(stateInfo.state) {
        PlayState.PLAYING, PlayState.CACHING, PlayState.PAUSED -> {
          stateInfo.getMedia()
        }
        PlayState.STOPPED -> {
          if (stateInfo.nature) {
            detachAdapter()
          }
        }
        else -> {}
      }
    }
  }

  /**
   * Delegates to the adapter and needs initialize to have run.
   */
  fun stopPlayer(
      force:Boolean = false
      ) {
      playCoreAdapter.stop()
  }


  enum class CoreType {
    B_VIDEO_VIEW,
    VAST_PLAYER;
  }

  /**
   * Parcels type, code, then msg, and ErrorInfoCreator reads them in the same order; StateInfo
   * writes this layout inline after its err flag.
   */
  data class ErrorInfo(val type: Int,
                       val code: Int = 0,
                       val msg: String? = null
  ) : Parcelable {

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      with(parcel) {
        writeInt(type)
        writeInt(code)
        writeString(msg)
      }
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<ErrorInfo> = ErrorInfoCreator()
    }

    class ErrorInfoCreator : Parcelable.Creator<ErrorInfo> {
      override fun createFromParcel(parcel: Parcel): ErrorInfo {
        return ErrorInfo(parcel.readInt(), parcel.readInt(), parcel.readString())
      }

      override fun newArray(size: Int): Array<ErrorInfo?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * playerRate is a var so notifyStateChange can zero it before posting.
   */
  data class StateInfo(val state: PlayState,
                       private val media: MediaItem?,
                       val playerDuration: Long?,
                       var playerRate: Long?,
                       val cacheRate: Int?,
                       var multipleSpeed: Float,
                       val nature: Boolean,
                       val err: ErrorInfo?
  ) :Parcelable {




    override fun describeContents(): Int {
      return 0
    }

    /**
     * Each nullable number is written as an int flag, 0 or 1, followed by the value only when the
     * flag is 1. For example, a null duration and a position of 5000 give int 0, then int 1, then
     * long 5000. StateInfoCreator reads in exactly this order, so adding a field means changing
     * both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      with(parcel) {
        writeString(state.name)
        writeSerializable(media)
        if (null == playerDuration) {
          writeInt(0)
        } else {
          writeInt(1)
          writeLong(playerDuration)
        }
        if (null == playerRate) {
          writeInt(0)
        } else {
          writeInt(1)
          // The !! is needed because playerRate is a var and cannot be smart-cast.
          writeLong(playerRate!!)
        }
        if (null == cacheRate) {
          writeInt(0)
        } else {
          writeInt(1)
          writeInt(cacheRate)
        }
        writeFloat(multipleSpeed)
        writeInt(if (nature) 1 else 0)
        if (null == err) {
          writeInt(0)
        } else {
          writeInt(1)
          err.writeToParcel(parcel, flags)
        }
      }
    }

    fun getMedia(): MediaItem? {
        return null
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<StateInfo> = StateInfoCreator()
    }

    /**
     * Defaults: speed 1.0, nature false, and all numbers, media and error null.
     */
    constructor(state: PlayState): this(state, null, null, null, null, 1.0f, false, null)

    constructor(state: PlayState, media: MediaItem, err: ErrorInfo): this(state, media, null, null, null, 1.0f, false, err)

    /**
     * Equality and hashCode look only at state and media, so equal instances hash alike.
     */
    override fun equals(other: Any?): Boolean {
      if (other is StateInfo) {
        return state == other.state && media == other.media
      }
      // For any other type this falls back to Any.equals, which compares identity, so the result
      // is false.
      return super.equals(other)
    }

    override fun hashCode(): Int {
      var result = state.hashCode()
      // Uses the usual multiply-by-31 combination; null media contributes 0.
      result = 31 * result + (media?.hashCode() ?: 0)
      return result
    }

    class StateInfoCreator : Parcelable.Creator<StateInfo> {
      override fun createFromParcel(parcel: Parcel): StateInfo {
        // Reads mirror writeToParcel field by field; valueOf throws on a name that is not in
        // PlayState.
        val stateDA = PlayState.valueOf(parcel.readString()!!)
        val mediaDA = parcel.readSerializable() as MediaItem?
        val playerDurationDA = if (parcel.readInt() == 0) null else parcel.readLong()
        val playerRateDA = if (parcel.readInt() == 0) null else parcel.readLong()
        val cacheRateDA = if (parcel.readInt() == 0) null else parcel.readInt()
        val multipleSpeedDA = parcel.readFloat()
        val natureDA = parcel.readInt() != 0
        // The ErrorInfo fields follow inline, so its creator continues reading from the current
        // parcel position.
        val errDA = if (parcel.readInt() == 0) null else ErrorInfo.CREATOR.createFromParcel(parcel)
        return StateInfo(stateDA, mediaDA, playerDurationDA, playerRateDA, cacheRateDA, multipleSpeedDA, natureDA, errDA)
      }

      override fun newArray(size: Int): Array<StateInfo?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Parcels the state name, then the media; ListStateInfoCreator reads them back in that order.
   */
  class ListStateInfo(val state: ListState, private val media: MediaItem?): Parcelable {

    fun getMedia(): MediaItem? {
      return null
    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      with(parcel) {
        writeString(state.name)
        writeSerializable(media)
      }
    }

    override fun toString(): String {
      return "ListStateInfo(state=$state, media=$media)"
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<ListStateInfo> = ListStateInfoCreator()
    }

    class ListStateInfoCreator : Parcelable.Creator<ListStateInfo> {
      override fun createFromParcel(parcel: Parcel): ListStateInfo {
        val state = ListState.valueOf(parcel.readString()!!)
        val media = parcel.readSerializable() as MediaItem?
        return ListStateInfo(state, media)
      }

      override fun newArray(size: Int): Array<ListStateInfo?> {
        return arrayOfNulls(size)
      }
    }

  }



  enum class ListState {
    SKIPPED,
    FINISHED;
  }

  enum class PlayState {
    READY,
    LOADING,
    PLAYING,
    PAUSED,
    STOPPED,
    CACHING,
    PENDING,
    FAILED;
  }

  companion object {


    /**
     * FAILED is in both idleStates and pendingStates, so these sets overlap.
     */
    private val idleStates = setOf(PlayState.READY, PlayState.STOPPED, PlayState.FAILED)
    private val pendingStates = setOf(PlayState.FAILED, PlayState.PENDING)
    private val activeStates = setOf(PlayState.LOADING, PlayState.PLAYING, PlayState.CACHING)

    fun idleStateSet(): Set<PlayState> = idleStates
  }

  /**
   * handleHostMessage receives the core as host and forwards every message to dispatchMessage.
   */
  class UiHandler(core: PlayCore) : CoreHandler<PlayCore>(core) {
    override fun handleHostMessage(host: PlayCore , msg: Message) {
      dispatchMessage(host, msg)
    }

    /**
     * Looks up each key on its own, so a bundle with neither key does nothing. A state reaches
     * every state listener and then PlayStats, while a list event reaches only the list listeners.
     */
    fun dispatchMessage(host: PlayCore, msg: Message) {
      with(host) {
        val stateInfoKeyMessageState = msg.data["KEY_MESSAGE_STATE"]
        (stateInfoKeyMessageState as? StateInfo)?.let {
          stateListeners.forEach { listener ->
            listener(it)
          }
          PlayStats.report(it)
        }
        val keyMessageListState = msg.data["KEY_MESSAGE_LIST_STATE"]
        (keyMessageListState as? ListStateInfo)?.let {
          listListeners.forEach { listener
            ->
            listener(it)
          }
        }
      }
    }
  }

}

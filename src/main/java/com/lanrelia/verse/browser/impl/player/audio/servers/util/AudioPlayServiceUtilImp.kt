/*
 * Plays an audio playlist through a lazily built ExoPlayer and reports state, progress and media
 * info to registered listeners through PlayNotifier. The playlist, media items and listeners live
 * in the companion object. Its addListener replaces the playlist and registers a lifecycle-bound
 * listener. Its sendAction turns requests into intents for AudioPlayerServer, binding first when
 * not yet bound. handleIntent maps those actions back onto start, stop, pause, resume, restart,
 * seek and bind. setupMediaSource must run before the player is first used, because it only
 * configures the builder the player is built from. Player callbacks keep playbackState and the
 * business PlayState current, and resume reads them.
 */
package com.lanrelia.verse.browser.impl.player.audio.servers.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.util.EventLogger
import app.AppContext
import callback.ListenerEntry
import callback.PlayError
import callback.PlayServerCallback
import callback.ProgressTimer
import com.lanrelia.verse.browser.browser.player.Playable
import com.lanrelia.verse.browser.impl.player.audio.servers.AudioPlayerServer
import filetype.FileExt
import filetype.FileTypeChecker
import java.io.File
import java.util.Collections
import kotlinx.coroutines.runBlocking
import listener.AudioPlayListener
import log.Logger
import media.toMediaItem
import notify.PlayNotifier
import render.RenderersFactoryProvider
import state.PlayState

/**
 * Per-service playback helper; all mutable playlist and listener data it works on is shared
 * through the companion object, while player, timer and position belong to the instance.
 */
internal class AudioPlayServiceUtilImp(
    private val context: Context,
    private val onGetPlayServer: () -> AudioPlayerServer?
) {

    /**
     * Position in milliseconds, refreshed by updatePosition and used by reload as the start point;
     * reset and release put it back to 0.
     */
    private var position: Long = 0
    private var currentPlayable: Playable? = null
    /**
     * -1 means nothing is selected, and reload treats that as an error.
     */
    private var currentIndex: Int = -1
    /**
     * Last value seen by onPlaybackStateChanged; resume treats STATE_IDLE as nothing prepared.
     */
    private var playbackState: Int = Player.STATE_IDLE
    /**
     * Business state returned by getState and read by playServerCallback for other callers.
     */
    private var currentState: PlayState = PlayState.IDLE
    /**
     * Kept apart from the player so setupMediaSource can set source and renderer factories on it
     * before build() runs; the player is built from it only once.
     */
    private val playerBuilderLazy: Lazy<ExoPlayer.Builder> = lazy {
        ExoPlayer.Builder(
            context
        )
    }
    /**
     * Built on first access. playWhenReady true makes prepared media start by itself, and the
     * listener added here is what keeps playbackState and currentState up to date.
     */
    private val playerLazy: Lazy<ExoPlayer> =
        lazy {
            getPlayerBuilder().build().apply {
                setTrackSelectionParameters(trackSelectionParameters)
                addListener(createPlayerListener())
                addAnalyticsListener(EventLogger())
                setAudioAttributes(AudioAttributes.DEFAULT, true)
                playWhenReady = true
            }
        }
    /**
     * Each tick pushes the live position to listeners. Entering READY with playWhenReady, and
     * resume, start it; pause, stop, idle, end, errors and release stop it.
     */
    private val progressTimer = ProgressTimer {
        updatePosition()
    }

    /**
     * The single argument travels in the "data_1" extra, defaulting to false, 0 or an empty id.
     * Unlisted actions, including the release action that sendAction handles itself, are ignored.
     */
    fun handleIntent(intent: Intent) {
        when (intent.action) {
            "com.lanrelia.verse.browser.impl.player.audio.servers.startService" -> start()
            "com.lanrelia.verse.browser.impl.player.audio.servers.stop" -> stop()
            "com.lanrelia.verse.browser.impl.player.audio.servers.resume" -> resume()
            "com.lanrelia.verse.browser.impl.player.audio.servers.pause" -> pause()
            "com.lanrelia.verse.browser.impl.player.audio.servers.reStartService" -> restart(intent.getBooleanExtra("data_1", false))
            "com.lanrelia.verse.browser.impl.player.audio.servers.nextTime" -> seekTo(intent.getLongExtra("data_1", 0L))
            "com.lanrelia.verse.browser.impl.player.audio.servers.bind" -> attachListener(intent.getStringExtra("data_1").orEmpty())
        }
    }

    /**
     * Returns the state it stores so callers can record and notify in one expression.
     */
    private fun setState(state: PlayState): PlayState {
        Logger.debug("audioPlay","更新业务状态为："+state)
        return state.also {
            currentState = it
        }
    }

    fun getState():PlayState{
        return currentState
    }

    fun getPlaybackState(): Int = playbackState

    /**
     * Writes the companion flag, so every instance and sendAction see the change.
     */
    fun setBound(value: Boolean) {
        bound = value
    }

    /**
     * Reads the live player position rather than a cached one, so a tick right after a seek
     * reports the new place.
     */
    private fun updatePosition() {
        position = getPlayer().currentPosition
        PlayNotifier.notifyProgress(listenerEntries, playServerCallback)
    }

    /**
     * The player's current item index is used directly as an index into playables, so this relies
     * on mediaItems and playables having the same order and length: addListener keeps only the
     * playables that toMediaItem can build. An index past a newly replaced, shorter list is
     * skipped until the player is reloaded with it.
     */
    private fun syncCurrentIndex() {
        if (playables.isEmpty()) return
        val index = getPlayer().currentMediaItemIndex
        currentPlayable = playables.getOrNull(index) ?: return
        currentIndex = index
    }


    fun getContext(): Context = context
    private fun getPlayer(): ExoPlayer = playerLazy.value
    private fun getPlayerBuilder(): ExoPlayer.Builder = playerBuilderLazy.value
    fun getCurrentPlayable() = currentPlayable
    fun getProgressTimer(): ProgressTimer = progressTimer

    /**
     * Decides for the whole list from its first item only: HLS when its mime type is the HLS one
     * or the file it names checks as M3U8. runBlocking runs that check on the calling thread. An
     * empty playlist gives false.
     */
    fun isHlsSource(): Boolean {
        val playable = playables.firstOrNull() ?: return false
        val resourceUrl = playable.resourceUrl ?: ""
        // content:// addresses are resolved against the app's files directory
        val file = if (resourceUrl.startsWith("content://")) {
            File(context.filesDir, runCatching { Uri.parse(resourceUrl) }.getOrNull()?.path ?: "")
        } else {
            File(resourceUrl)
        }
        return playable.mimeType == "application/x-mpegURL" ||
            runBlocking { FileTypeChecker.isFileType(file, FileExt.M3U8) }
    }

    fun setup() {
        setupMediaSource()
    }

    /**
     * Only configures the builder. Call it after the playlist is set, so the HLS test sees the
     * right first item, and before anything touches the player.
     */
    fun setupMediaSource() {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val mediaSourceFactory: MediaSource.Factory = if (isHlsSource()) {
            HlsMediaSource.Factory(dataSourceFactory)
        } else {
            DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory)
        }
        getPlayerBuilder().setMediaSourceFactory(mediaSourceFactory)
        getPlayerBuilder().setRenderersFactory(RenderersFactoryProvider.create(context, false))
    }

    /**
     * The id is compared with each listener's toString(), which is what addListener sends. An
     * empty id only re-attaches the callback to every entry; otherwise the matching listener gets
     * the current state and, if audio is playing, a playing notice.
     */
    fun attachListener(listenerId: String) {
        PlayNotifier.attachCallback(listenerEntries, playServerCallback)
        if (listenerId.isEmpty()) return
        val targetListener = listenerEntries.firstOrNull { it.listener.toString() == listenerId }?.listener
        currentPlayable?.let {
            targetListener?.onStateChanged(playServerCallback.getState(), it)
        }
        // 通知新UI 播放状态
        if (getPlayer().isPlaying) {
            targetListener?.onPlaying(playServerCallback)
        }
    }


    /**
     * With deleteMsg true, the current index, item and position are kept, so playback resumes
     * where it left off. With false, everything is cleared first and playback restarts from the
     * first item at position 0. An empty list with nothing selected is reported as start() does.
     */
    fun restart(deleteMsg: Boolean) {
        if (!deleteMsg) reset()
        if (currentPlayable == null && playables.isEmpty()) return start()
        preparePlayback()
    }

    /**
     * Listeners hear about the release before the player goes and are cleared only afterwards.
     * Because listenerEntries is shared, this drops listeners registered through any instance.
     */
    fun release() {
        position = 0
        progressTimer.stop()
        setState(PlayState.RELEASE)
        PlayNotifier.notifyRelease(listenerEntries)
        getPlayer().release()
        listenerEntries.clear()
    }

    /**
     * Leaves the playlist alone; playWhenReady is forced back on so the next prepare plays by
     * itself.
     */
    fun reset() {
        getPlayer().playWhenReady = true
        currentIndex = -1
        currentPlayable = null
        position = 0
    }

    /**
     * When nothing is selected, playables must not be empty, since playables[0] is read; start and
     * restart check this before calling.
     */
    fun preparePlayback() {
        if (currentPlayable == null) {
            currentIndex = 0
            currentPlayable = playables[0]
        }
        reload()
    }

    /**
     * Loads the full list and seeks to currentIndex at position, so index 2 at 45000 resumes the
     * third item 45 seconds in. The -1 case records ERROR without notifying anyone, and a null
     * currentPlayable does nothing.
     */
    private fun reload() {
        if (currentIndex == -1) {
            setState(PlayState.ERROR)
            return
        }
        currentPlayable?.let { p ->
            PlayNotifier.notifyState(
                listenerEntries, setState(PlayState.PREPARE), p
            )
            getPlayer().apply {
                setMediaItems(mediaItems)
                seekTo(currentIndex, position)
                prepare()
                PlayNotifier.notifyMediaInfo(listenerEntries, playServerCallback, getPlayer())
            }
        }
    }

    /**
     * The timer stops even when nothing plays, but PAUSE is reported and the player paused only
     * while it is playing.
     */
    fun pause() {
        progressTimer.stop()
        if (!getPlayer().isPlaying) return
        currentPlayable?.let { p ->
            PlayNotifier.notifyState(
                listenerEntries, setState(PlayState.PAUSE), p
            )
        }
        getPlayer().pause()
    }

    /**
     * An idle player has nothing prepared, as after stop or before start, so only the idle notice
     * goes out and start or restart is needed. PLAY is reported before play() runs.
     */
    fun resume() {
        if (playbackState == Player.STATE_IDLE) {
            PlayNotifier.notifyIdle(listenerEntries)
            return
        }
        progressTimer.start()
        currentPlayable?.let { p ->
            PlayNotifier.notifyState(
                listenerEntries, setState(PlayState.PLAY), p
            )
        }
        // With the idle case already returned above, this only holds play() back at STATE_ENDED.
        if (!getPlayer().isPlaying && playbackState !in arrayOf(
                Player.STATE_IDLE, Player.STATE_ENDED
            )
        ) {
            getPlayer().play()
        }
    }

    /**
     * Stopping moves the player to STATE_IDLE, so the listener then records IDLE after this STOP
     * and resume refuses until the media is loaded again.
     */
    fun stop() {
        progressTimer.stop()
        currentPlayable?.let { p ->
            PlayNotifier.notifyState(
                listenerEntries, setState(PlayState.STOP), p
            )
        }
        getPlayer().stop()
    }

    /**
     * An idle player has nothing to seek in, so only the position is refreshed.
     */
    fun seekTo(seekPosition: Long) {
        getPlayer().apply {
            if (playbackState == Player.STATE_IDLE) {
                updatePosition()
                return
            }

            val duration = this@apply.duration
            // Clamps the request into [0, duration]. For example, with a duration of 180000, a
            // request of 200000 becomes 180000 and -5 becomes 0. If duration is unknown and
            // negative, a request of 0 or below maps to 0 and a positive one is kept.
            val newPosition = when {
                // Checked first, so an in-range request such as 90000 of 180000 passes unchanged.
                seekPosition in 0..duration -> seekPosition
                seekPosition <= 0 -> 0L
                duration < 0 -> seekPosition
                else -> duration
            }
            // Taken before the seek so a player that was paused is paused again after it.
            val wasPaused = !isPlaying
            this@apply.seekTo(newPosition)
            if (wasPaused) pause()
            updatePosition()
        }
    }

    /**
     * Always starts over from the first item at position 0, unlike restart(true). An empty
     * playlist reports ERROR to listeners instead.
     */
    fun start() {
        PlayNotifier.attachCallback(listenerEntries, playServerCallback)
        progressTimer.stop()
        if (playables.isEmpty()) {
            setState(PlayState.ERROR)
            PlayNotifier.notifyError(listenerEntries, PlayError())
            return
        }
        reset()
        preparePlayback()
    }

    private fun createPlayerListener(): Player.Listener = object : Player.Listener {
        // Runs once per batch of events. The index is synced first so the notices below refer to
        // the item now current. Media info goes through playServerCallback's player, the one held
        // by the running AudioPlayerServer, and is skipped when that is null.
        override fun onEvents(player: Player, events: Player.Events) {
            Logger.debug("audioPlay","播放器通知事件")
            syncCurrentIndex()
            if(events.containsAny(// STATE_IDLE (1), STATE_BUFFERING (2), STATE_READY (3) 状态变化
                Player.EVENT_PLAYBACK_STATE_CHANGED,
                // isPlaying 变化
                Player.EVENT_IS_PLAYING_CHANGED,

                // playWhenReady 变化
                Player.EVENT_PLAY_WHEN_READY_CHANGED,

                Player.EVENT_AVAILABLE_COMMANDS_CHANGED,
            )){
                updatePosition()
            }
            if(events.containsAny(
                Player.EVENT_POSITION_DISCONTINUITY,
                Player.EVENT_TIMELINE_CHANGED,
                Player.EVENT_AVAILABLE_COMMANDS_CHANGED,
            )){
                val player = playServerCallback.getPlayer()
                if(player!=null){
                    PlayNotifier.notifyMediaInfo(listenerEntries, playServerCallback, player)
                }
            }
        }

        // Loading takes priority over playing; loading false while playing gives PLAY, otherwise
        // PAUSE. Without a current playable nothing is sent.
        override fun onIsLoadingChanged(isLoading: Boolean) {
            val p = getCurrentPlayable() ?: return
            updatePosition()
            PlayNotifier.notifyState(
                listenerEntries,
                setState(
                    when {
                        isLoading -> PlayState.LOADING
                        getPlayer().isPlaying -> PlayState.PLAY
                        else -> PlayState.PAUSE
                    }
                ), p
            )
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val p = getCurrentPlayable() ?: return
            val state = if (isPlaying) PlayState.PLAY else PlayState.PAUSE
            PlayNotifier.notifyState(listenerEntries, setState(state), p)
        }

        override fun onPlaybackStateChanged(state: Int) {
            // Stored before the branches so resume and the other callbacks see the new value.
            playbackState = state
            Logger.debug("audioPlay","onPlaybackStateChanged  状态="+state)
            when (playbackState) {
                Player.STATE_IDLE -> {
                    setState(PlayState.IDLE)
                    PlayNotifier.notifyIdle(listenerEntries)
                    progressTimer.stop()
                }

                // PLAY and the timer follow only when playWhenReady is set; a paused player that
                // becomes ready just reports ready and its position.
                Player.STATE_READY -> {
                    syncCurrentIndex()
                    PlayNotifier.notifyReady(listenerEntries)
                    getCurrentPlayable()?.let { p ->
                        if (getPlayer().playWhenReady) {
                            progressTimer.start()
                            PlayNotifier.notifyState(
                                listenerEntries, setState(PlayState.PLAY), p
                            )
                        }
                    }
                    updatePosition()
                }

                Player.STATE_BUFFERING -> {
                    syncCurrentIndex()
                    getCurrentPlayable()?.let { p ->
                        PlayNotifier.notifyState(
                            listenerEntries, setState(PlayState.BUFFERING), p
                        )
                    }
                }

                // Both the timer stop and FINISH depend on a current playable being set.
                Player.STATE_ENDED -> {
                    getCurrentPlayable()?.let { p ->
                        progressTimer.stop()
                        PlayNotifier.notifyState(listenerEntries, setState(PlayState.FINISH), p)
                    }
                }
            }
        }

        // Falling behind a live window is recovered by jumping to the default position and
        // preparing again, reporting READY and then START. Any other error records ERROR and
        // notifies listeners.
        override fun onPlayerError(error: PlaybackException) {
            progressTimer.stop()
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                setState(PlayState.READY)
                PlayNotifier.notifyReady(listenerEntries)
                getCurrentPlayable()?.let { p ->
                    PlayNotifier.notifyState(
                        listenerEntries, setState(PlayState.START), p
                    )
                }
                getPlayer().seekToDefaultPosition()
                getPlayer().prepare()
                return
            }
            setState(PlayState.ERROR)
            PlayNotifier.notifyError(listenerEntries, PlayError())
        }

        // Duration is negative while unknown, so media info goes out only once a positive duration
        // exists.
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            Logger.debug("audioPlay","onTimelineChanged 更新时间线:总时间="+getPlayer().duration)
            if(getPlayer().duration>0){
                PlayNotifier.notifyMediaInfo(listenerEntries, playServerCallback, getPlayer())
            }
        }
    }

    companion object {
        /**
         * These are shared by every instance through the companion object, so a new utility
         * instance still sees the same playlist and listeners. release() clears listenerEntries
         * for all of them.
         */
        private var bound = false
        private val listenerEntries = Collections.synchronizedList(mutableListOf<ListenerEntry>())
        private val playables = mutableListOf<Playable>()
        private val mediaItems = mutableListOf<MediaItem>()
        private val connection = AudioServiceConnection { bound = it }

        /**
         * State and player come from the running server's util, not necessarily this instance,
         * falling back to IDLE and null. getPlayList hands out a new list, so callers cannot
         * change the shared playlist through it.
         */
        private val playServerCallback: PlayServerCallback = object : PlayServerCallback {
            override fun getState(): PlayState {
                return AudioPlayerServer.getInstance()?.getPlayUtil()?.getState() ?: PlayState.IDLE
            }

            override fun getPlayer(): ExoPlayer? {
                return AudioPlayerServer.getInstance()?.getPlayUtil()?.getPlayer()
            }

            override fun getPlayList(): MutableList<Playable> {
                val list = mutableListOf<Playable>()
                list.addAll(playables)
                return list
            }

        }
        /**
         * One observer serves every owner. On ON_DESTROY it removes only entries owned by that
         * owner; entries with a null owner stay.
         */
        private val lifeObserver: LifecycleObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    Logger.debug("audioPlay","准备检查删除回调：当前数据长度="+listenerEntries.size)
                    listenerEntries.removeAll { it.owner != null && it.owner == source }
                    Logger.debug("audioPlay","删除回调完成：当前数据长度="+listenerEntries.size)
                }
            }
        }

        /**
         * A non-empty list replaces the playlist and starts playback; an empty one keeps the old
         * playlist and sends nothing. Each listener and owner pair is stored once. A null list
         * means attach only: the bind action asks the service to replay current state to this
         * listener, found by its toString().
         */
        fun addListener(
            owner: LifecycleOwner,
            list: List<Playable>?,
            playListener: AudioPlayListener
        ) {
            if (list != null && list.isNotEmpty()) {
                playables.run {
                    clear()
                    // Both lists run toMediaItem over the same items in the same order, which
                    // keeps them index-aligned for reload and syncCurrentIndex.
                    addAll(list.filter { it.toMediaItem() != null })
                }
                mediaItems.run {
                    clear()
                    addAll(playables.mapNotNull { it.toMediaItem() })
                }
                sendAction("com.lanrelia.verse.browser.impl.player.audio.servers.startService")
            }
            if (!listenerEntries.any { it.listener == playListener && it.owner == owner }) {
                listenerEntries.add(
                    ListenerEntry(
                        owner, playListener
                    )
                )
            }
            // Removing first keeps the shared observer registered once on this owner's lifecycle.
            owner.lifecycle.removeObserver(lifeObserver)
            owner.lifecycle.addObserver(lifeObserver)
            if (list == null) {
                sendAction("com.lanrelia.verse.browser.impl.player.audio.servers.bind") {
                    it.putExtra("data_1", playListener.toString())
                }
            }
        }


        /**
         * The release action unbinds when bound and stops the service, delivering the intent
         * nowhere else. Other actions go to startService when bound. Otherwise the intent is
         * handed to the connection and the service is bound with auto-create, and the connection's
         * callback updates bound.
         */
        fun sendAction(stateAction: String, params: (Intent) -> Unit = {}) {

            val intent = Intent(AppContext.get(), AudioPlayerServer::class.java).apply {
                action = stateAction
                params.invoke(this)
            }
            if ("com.lanrelia.verse.browser.impl.player.audio.servers.releaseServer" == stateAction) {
                if (bound) {
                    runCatching {
                        AppContext.get().unbindService(connection)
                        // Inside runCatching, so bound stays true if unbinding throws.
                        bound = false
                    }
                }
                AppContext.get().stopService(intent)
                return
            }
            if (bound) {
                AppContext.get().startService(intent)
            } else {
                connection.setIntent(intent)
                AppContext.get().bindService(intent, connection, Context.BIND_AUTO_CREATE or Context.BIND_NOT_FOREGROUND)
            }

        }
    }
}

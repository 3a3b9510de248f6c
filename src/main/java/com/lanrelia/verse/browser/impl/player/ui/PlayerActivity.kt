/*
 * Hosts a full-screen video player built on ExoPlayer. The companion's start filters a playlist,
 * stores it in an in-memory cache keyed by a request id and launches the activity, unless it hands
 * off to an audio activity or to a separate video-player service; onCreate then reads the list
 * back by that id. The player is built in initializePlayer on start or resume and released in
 * onStop, and startAutoPlay, startItemIndex and startPosition carry the position across release,
 * rebuild and saved state. PlayerEventListener drives the loading spinner, replay button, title
 * and viewing history, and PlayerErrorMessageProvider retries failed playback up to MAX_RETRY_TIME
 * times before showing an error, freezing the swapped-in play button's icon meanwhile.
 * Picture-in-picture adds a broadcast-driven play/pause action, and finish returns a result code
 * with either an error message or the watched time.
 */
package com.lanrelia.verse.browser.impl.player.ui

import analytics.AnalyticsTracker
import analytics.EventParams
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.util.AttributeSet
import android.util.LruCache
import android.util.Pair
import android.util.Rational
import android.view.Gravity
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.trackPipAnimationHintView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.util.DebugTextViewHelper
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import base.BaseActivity
import browserservice.BrowserModes
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.google.gson.JsonObject
import com.lanrelia.verse.browser.browser.entity.ServerVideoRes
import com.lanrelia.verse.browser.browser.player.LocalSourcePlayable
import com.lanrelia.verse.browser.browser.player.Playable
import com.lanrelia.verse.browser.impl.R
import com.lanrelia.verse.browser.impl.player.ui.PlayerActivityKt.*
import com.lanrelia.verse.browser.impl.player.audio.PlayerAudioActivity
import com.lanrelia.verse.browser.impl.player.audio.views.PlayTimeBar
import com.lanrelia.verse.browser.impl.window.BrowserWindowManager
import com.lanrelia.verse.player.api.VideoPlayerService
import com.lanrelia.verse.widget.toast.CustomToast
import common.WindowUtil
import common.formatTitle
import config.GrayConfig
import databinding.PlayerBinding
import filetype.FileExt
import filetype.FileTypeChecker
import history.HistoryService
import log.Logger
import media.toMediaItem
import pip.PipHelper
import render.RenderersFactoryProvider
import servicelocator.ServiceLocator
import util.SystemCheck
import util.formatSize
import java.io.File
import java.net.URL
import kotlin.math.max
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An activity that plays media using [ExoPlayer]. */
open class PlayerActivity : BaseActivity(), View.OnClickListener, PlayerView.ControllerVisibilityListener {

    companion object {
        const val USE_NEW_VIDEO_PLAYER = "use_new_video_player"

        /**
         * Playlists handed from start to the activity, keyed by request id. It holds at most three
         * entries and lives only in memory, so a lookup for an evicted id, or one made after the
         * process is recreated, yields nothing and onCreate asks to finish.
         */
        private val playListParams = LruCache<Long, List<Playable>>(3)

        /**
         * Entry point for playback: the audio activity gets the first chance, then an analytics
         * event is sent, unplayable items are dropped, and either the video-player service or this
         * activity is launched through the given launcher, so the caller receives the result set
         * in finish.
         */
        fun start(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            playList: List<Playable>,
            startPos: Int = 0,
            startTime: Long = 0L,
            preferExtensionDecoders: Boolean = false,
            source: String? = null,
            from: String? = null,
            extras: Bundle = Bundle()
        ) {
            // If the audio activity accepts the list, it owns playback, and no video event or
            // launch follows.
            if (PlayerAudioActivity.tryStart(activity, launcher, playList, startTime, preferExtensionDecoders, source, from)) return
            emit(
                AnalyticsTracker, "video_player_show",
                eventParams = EventParams().apply {
                    put("from", from)
                }
            )

            // Nothing is launched unless at least one item can be turned into a MediaItem. The
            // items that cannot are left out of the list the activity gets, so its indices match
            // the player's, and start_pos counts only the items kept before it.
            val playableList = playList.filter { it.toMediaItem() != null }
            if (playableList.isEmpty()) {
                // 没有可用的播放资源，不播放
                return
            }

            // use new player
            if (GrayConfig.isEnabled(USE_NEW_VIDEO_PLAYER)) {
                // The service path receives the unfiltered list and the raw start index, and this
                // activity is not launched.
                startPlayVideoNew(activity, launcher, playList, startPos, startTime, from, extras)
                return
            }

            // Serves as the cache key; only this id travels in the intent, while the list itself
            // stays in playListParams.
            val requestId = System.nanoTime()

            val intent = Intent(activity, PlayerActivity::class.java).apply {
                putExtra(PARAM_PREFER_EXTENSION_DECODERS_EXTRA, preferExtensionDecoders)
                putExtra(PARAM_START_POSITION, startTime)
                putExtra(PARAM_SOURCE, source)
                putExtra(PARAM_FROM, from)
                // Shifts the index into the filtered list. Example: items [a ok, b unplayable, c
                // ok] with startPos 2: take(2) holds one unplayable item, so the activity gets
                // index 1, which is c in the filtered list.
                putExtra(PARAM_START_POS, startPos - playList.take(startPos).count { it.toMediaItem() == null })
                putExtra(PARAM_REQUEST_ID, requestId)
            }
            // Stored before the launch so the entry exists when onCreate reads it; onDestroy
            // removes it.
            playListParams.put(requestId, playableList)
            PipHelper.reset()
            launcher.launch(intent)
        }

        /**
         * Converts each item to a CloudFile whose id is its index in the list and passes the list
         * to the video-player service. When the service is not registered, nothing is launched and
         * no result reaches the launcher.
         */
        private fun startPlayVideoNew(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            playList: List<Playable>,
            startPos: Int = 0,
            startTime: Long = 0L,
            from: String? = null,
            extras: Bundle = Bundle(),
        ) {
            val service = ServiceLocator.getService("videoplayer-service") as VideoPlayerService?
            val isAllLocalSource = playList.all { it is LocalSourcePlayable }
            // Only a list made entirely of LocalSourcePlayable items takes the local route; a
            // single other item sends the whole list through playCloudVideos.
            if (isAllLocalSource) {
                val cloudFileList = playList.mapIndexed { index, item -> item.toLocalSourceCloudFile(index) }.toMutableList()
                service?.playLocalVideos(activity, launcher, cloudFileList, startPos, startTime, from, extras)
            } else {
                val cloudFileList = playList.mapIndexed { index, item -> item.toCloudFile(index) }.toMutableList()
                service?.playCloudVideos(activity, launcher, cloudFileList, startPos, startTime, from, extras)
            }
        }

        /**
         * Copies the playable's fields into a CloudFile, with null text becoming empty and null
         * numbers becoming 0. The URL serves as both download link and path, and the original
         * playable is kept on the result.
         */
        private fun Playable.toCloudFile(id: Int = 0): CloudFile {
            return CloudFile().apply {
                this.id = id.toLong()
                this.filename = this@toCloudFile.getResourceTitle().orEmpty()
                this.dlink = this@toCloudFile.getResourceUrl().orEmpty()
                this.path = this@toCloudFile.getResourceUrl().orEmpty()
                this.duration = this@toCloudFile.getResourceVideoDuration()?.toLong() ?: 0L
                setThumbUrl(this@toCloudFile.getResourceThumbnail())
                this.size = this@toCloudFile.getResourceVideoSize()?.toLong() ?: 0L
                // Only server-side resources carry a share md5.
                if (this@toCloudFile is ServerVideoRes) {
                    this.md5 = this@toCloudFile.shareInfo?.md5
                }
                this.serverVideoId = this@toCloudFile.getServerVideoId()?.toLong() ?: 0L
                this.isSeries = this@toCloudFile.isSeries()
                this.serverVideoType = this@toCloudFile.getServerVideoType()?.toInt() ?: 0
            }.apply {
                playable = this@toCloudFile
            }
        }

        /**
         * Local variant: the URL goes into localUrl and the thumbnail into localThumbnailUrl, and
         * no duration or server fields are set.
         */
        private fun Playable.toLocalSourceCloudFile(id: Int): CloudFile {
            return CloudFile().apply {
                this.id = id.toLong()
                this.filename = this@toLocalSourceCloudFile.getResourceTitle().orEmpty()
                this.localUrl = this@toLocalSourceCloudFile.getResourceUrl().orEmpty()
                this.size = this@toLocalSourceCloudFile.getResourceVideoSize()?.toLong() ?: 0L
                this.localThumbnailUrl = this@toLocalSourceCloudFile.getResourceThumbnail()
            }.apply {
                playable = this@toLocalSourceCloudFile
            }
        }

        /**
         * Flattens the event parameters into a JSON object of strings, writing null values as
         * empty strings, and forwards it to the tracker; immediately defaults to false.
         */
        private fun emit(
            tracker: AnalyticsTracker,
            eventName: String,
            immediately: Boolean = false,
            eventParams: EventParams,
        ) {
            val json = JsonObject()
            for ((key, value) in eventParams.toMap()) {
                json.addProperty(key, value?.toString() ?: "")
            }
            tracker.track(eventName, immediately, json)
        }
    }

    /**
     * Called by PlayerView for each playback error. While retries remain, it hides the error view
     * and schedules retryRunnable, returning an empty message; after MAX_RETRY_TIME retries it
     * restores the error view, saves the error for finish and onDestroy, and returns a readable
     * message.
     */
    inner class PlayerErrorMessageProvider : ErrorMessageProvider<PlaybackException> {

        override fun getErrorMessage(e: PlaybackException): Pair<Int, String> {
            // retryTime is only ever raised in this class, so the retry budget covers the whole
            // activity lifetime rather than each error separately.
            if (retryTime < MAX_RETRY_TIME) {
                retryTime += 1
                // Zero-size layout params hide the message area without touching its visibility.
                getPlayErrView()?.layoutParams = FrameLayout.LayoutParams(0, 0)
                (getPlayBtn() as? PlayImageButton)?.setEnableSetRes(false)
                mainHandler.postDelayed(retryRunnable, RETRY_DELAY)
                return Pair.create(0, "")
            }
            // The lazily built default params bring the hidden error view back to its normal size.
            getPlayErrView()?.layoutParams = getPlayErrViewLayoutParams()
            (getPlayBtn() as? PlayImageButton)?.setEnableSetRes(true)
            var errorString = getString(R.string.error_generic)
            val cause = e.cause
            // Only decoder initialization failures get a specific text; every other error keeps
            // the generic string.
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                errorString = if (cause.codecInfo == null) {
                    if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                        "Unable to query device decoders"
                    } else if (cause.secureDecoderRequired) {
                        "This device does not provide a secure decoder for " + cause.mimeType
                    } else {
                        "This device does not provide a decoder for " + cause.mimeType
                    }
                } else {
                    "Unable to instantiate decoder " + cause.codecInfo?.name
                }
            }
            this@PlayerActivity.err = e
            // The exception's own message is preferred for the result; the text built above is
            // used only when that message is null.
            this@PlayerActivity.errMsg = e.message ?: errorString
            return Pair.create(0, errorString)
        }
    }

    /**
     * Created lazily on first access, which also installs the layout as the content view.
     */
    private val binding: PlayerBinding by lazy {
        DataBindingUtil.setContentView(this, R.layout.activity_player)
    }
    /**
     * startAutoPlay, startItemIndex and startPosition hold where playback should resume; they are
     * filled from the intent, from saved state or from the last player, and are read by
     * initializePlayer.
     */
    private var startAutoPlay: Boolean = false
    private var startItemIndex = 0
    private var startPosition: Long = 0
    /**
     * Enabled only while in landscape full screen, so back first leaves full screen; once the
     * callback is disabled, back reaches the default handling.
     */
    private val onBackPressed: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setFullscreen(false)
        }
    }

    private var debugViewHelper: DebugTextViewHelper? = null
    /**
     * Last Tracks seen by onTracksChanged; it is reset to Tracks.EMPTY for each new player, so the
     * unsupported-track toasts fire once per track set.
     */
    private var lastSeenTracks: Tracks? = null
    /**
     * nanoTime taken in onCreate, used to measure the time until the first READY state.
     */
    private var pageStartTime = 0L
    /**
     * Mirrors media3's own error message height, centred, with media3's bottom margin.
     */
    private val playErrViewLayoutParams: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelOffset(androidx.media3.ui.R.dimen.exo_error_message_height)
        ).apply {
            gravity = Gravity.CENTER
            setMargins(0, 0, 0, resources.getDimensionPixelOffset(androidx.media3.ui.R.dimen.exo_error_message_margin_bottom))
        }
    }
    internal var player: ExoPlayer? = null
    /**
     * Media items derived from playList with the non-convertible items dropped; rebuilt on each
     * retry and emptied on release.
     */
    private var mediaItems: MutableList<MediaItem> = mutableListOf()
    /**
     * Counts automatic retries; compared with MAX_RETRY_TIME in the error provider.
     */
    private var retryTime = 0
    private val mainHandler by lazy { PlayerActivityMainHandler() }
    /**
     * Rebuilds the items and clicks the play button. The click runs PlayImageButton's listener,
     * which unfreezes the icon and hands the player to media3's play/pause logic, which prepares
     * an idle player again.
     */
    private val retryRunnable: Runnable by lazy {
        Runnable {
            mediaItems.clear()
            mediaItems.addAll(createMediaItems())
            getPlayBtn()?.performClick()
        }
    }

    /**
     * Chooses the HLS factory for the whole playlist when the first item looks like M3U8,
     * otherwise the default factory; both read through the same DefaultDataSource.
     */
    private suspend fun createMediaSourceFactory(): MediaSource.Factory {
        val factory = DefaultDataSource.Factory(this@PlayerActivity)
        return if (isM3U8()) HlsMediaSource.Factory(factory) else DefaultMediaSourceFactory(this@PlayerActivity).setDataSourceFactory(factory)
    }

    private fun setRenderersFactory(builder: ExoPlayer.Builder, preferExtensionDecoders: Boolean) {
        builder.setRenderersFactory(
            RenderersFactoryProvider.create(
                this,
                preferExtensionDecoders
            )
        )
    }

    fun getPlayer(): ExoPlayer? = player

    fun setPlayer(player: ExoPlayer?) {
        this.player = player
    }

    private var trackSelectionParameters: TrackSelectionParameters? = null
    var check: LPCheckUtil = LPCheckUtil()
    /**
     * Filled in onCreate from playListParams; PlayerEventListener and setViewingHistory index it
     * with the player's current item index.
     */
    var playList: List<Playable> = emptyList()
    /**
     * Guards against opening a second track selection dialog before the first is dismissed.
     */
    private var isShowingTrackSelectionDialog = false
    private val playerEventListener by lazy { PlayerEventListener() }
    private val orientationEventListener by lazy { PlayerActivityOrientationListener(this) }

    /**
     * True only between registering and unregistering the PiP receiver, so unregisterReceiver is
     * only called for a receiver that was registered.
     */
    private var mIsRegisterPipReceiver = false
    private var mPipReceiver: BroadcastReceiver? = null

    /**
     * Reused PiP params builder; enterPipModel and updatePicInPicActions both create it on demand.
     */
    private var mPipBuilder: PictureInPictureParams.Builder? = null
    /**
     * err and errMsg are set by the error provider once retries are exhausted; a non-blank errMsg
     * makes finish return code 0.
     */
    private var err: Throwable? = null
    /**
     * Ensures play_video_success is sent once; onDestroy sends play_video_failed when it is still
     * false.
     */
    private var isPlaySuccessReported = false
    private var errMsg: String = ""
    private var loadingAnimator: ObjectAnimator? = null
    /**
     * Wall-clock start for elapsed_playing_time, which therefore includes paused time.
     */
    private var startPlayTime: Long = 0L

    /**
     * Switches between the portrait layout and landscape full screen by adjusting views and
     * requesting an orientation. The current mode is read back from the configuration by
     * isFullscreen, so a call that matches the current orientation only resets the icon.
     */
    internal fun setFullscreen(fullScreen: Boolean) {
        // On API 26 exactly, nothing changes, not even the icon.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return
        }
        val fullScreenIcon = getFullscreenBtn()
        fullScreenIcon?.setImageResource(R.drawable.ic_fullscreen)

        if (isFullscreen() == fullScreen) {
            return
        }

        binding.playerLinear.visibility = if (fullScreen) View.VISIBLE else View.GONE

        val layoutParamsMargin = if (fullScreen) LARGE_MARGIN else SMALL_MARGIN
        val layoutParamsMarginStart = if (fullScreen) TOP_BAR_MARGIN_START_LARGE else TOP_BAR_MARGIN_START_SMALL
        val layoutParams = binding.topBarRoot.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = layoutParamsMarginStart
        binding.topBarRoot.layoutParams = layoutParams

        updateMargins(getPlayBtn(), layoutParamsMargin)
        updateMargins(getPlayProgress(), layoutParamsMargin)

        // Requesting a fixed orientation leads to the configuration change that isFullscreen reads
        // later.
        val newOrientation = if (fullScreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestedOrientation = newOrientation

        // The PiP button appears only in full screen and only on API 26 or later, where
        // PictureInPictureParams exists.
        binding.playerSmallWindow.visibility = if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.GONE

        onBackPressed.isEnabled = fullScreen
    }

    /**
     * Each of these getters looks the control up by its media3 id inside the player view and
     * returns null when the layout lacks it.
     */
    private fun getPlayProgress() = binding.playerView.findViewById<PlayTimeBar>(androidx.media3.ui.R.id.exo_progress)

    private fun getFullscreenBtn() = binding.playerView.findViewById<ImageView>(androidx.media3.ui.R.id.exo_fullscreen)

    private fun getPlayBtn() = binding.playerView.findViewById<ImageButton>(androidx.media3.ui.R.id.exo_play_pause)

    private fun getPlayErrView() = binding.playerView.findViewById<TextView>(androidx.media3.ui.R.id.exo_error_message)

    private fun getMinimalFullscreenBtn() = binding.playerView.findViewById<TextView>(androidx.media3.ui.R.id.exo_minimal_fullscreen)

    /**
     * OrientationEventListener reports nothing without a usable sensor, so it is enabled only when
     * canDetectOrientation is true; onDestroy disables it under the same check.
     */
    private fun enableAutoRotate() {
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        }
    }

    /**
     * Receiver for the PiP remote actions: it ignores other actions, toggles playback, then swaps
     * the button to the opposite action, so after a PLAY tap the window shows PAUSE.
     */
    private fun createPipBroadcastReceiver() = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ACTION_MEDIA_CONTROL != intent.action) {
                return
            }
            when (intent.getIntExtra(EXTRA_PIP_ACTION_TYPE, 0)) {
                PIP_ACTION_PLAY -> {
                    pauseOrPlay()
                    updatePicInPicActions(PIP_ACTION_PAUSE)
                }

                PIP_ACTION_PAUSE -> {
                    pauseOrPlay()
                    updatePicInPicActions(PIP_ACTION_PLAY)
                }
            }
        }
    }

    /**
     * Toggles playback; a finished player is rewound to 0 before play, so a tap restarts the item.
     */
    private fun pauseOrPlay() {
        val player = player ?: return
        if (player.isPlaying) {
            player.pause()
        } else {
            if (player.playbackState == Player.STATE_ENDED) {
                player.seekTo(0)
            } else if (player.isPlaying) {
                return
            }
            player.play()
        }
    }

    /**
     * Example: 90,500 ms since onCreate gives 90, as integer division truncates.
     */
    private fun getElapsedPlayingTime(): Long {
        return (System.currentTimeMillis() - startPlayTime).div(1000)
    }

    /**
     * Sets the PiP action to match the current playing state, derives the window ratio from the
     * player view's size through PipHelper, and uses the view's on-screen rectangle as the source
     * hint for the transition.
     */
    private fun enterPipModel() {
        mPipBuilder = mPipBuilder ?: PictureInPictureParams.Builder()
        val isPlaying = player?.isPlaying ?: false
        updatePicInPicActions(if (isPlaying) PIP_ACTION_PAUSE else PIP_ACTION_PLAY)
        // Calculate the dimensions of the video to be used in the PiP
        val aspectRatio = Rational(binding.playerView.width, binding.playerView.height)
        val ratio = PipHelper.adjustAspectRatio(aspectRatio)
        val sourceRectHint = Rect()
        binding.playerView.getGlobalVisibleRect(sourceRectHint)
        // Any failure is logged, and the activity stays in its normal mode.
        try {
            enterPictureInPictureMode(
                mPipBuilder!!.setSourceRectHint(sourceRectHint)
                    .setAspectRatio(ratio).build()
            )
        } catch (e: Throwable) {
            Logger.error(TAG, "enterPictureInPictureMode failed.", e)
        }
    }

    /**
     * Enters PiP directly when allowed; otherwise asks PipHelper to request the permission,
     * without entering PiP in this call.
     */
    private fun switchToPipModel() {
        if (PipHelper.hasPipPermission()) {
            enterPipModel()
        } else {
            PipHelper.requestPipPermission(this)
        }
    }

    /**
     * The player view sees keys first, so keys it handles never reach the activity's own handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return binding.playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    /**
     * Sets the result before finishing: code 0 with err_msg after an error, otherwise -1 with
     * elapsed_playing_time, after sending the played length and, outside private mode, saving
     * history for the current item.
     */
    override fun finish() {
        val intent = Intent()
        var code = -1
        // Either an error standing since the last READY state or an error message from the
        // provider counts as failure.
        if (playerEventListener.hasError || errMsg.isNotBlank()) {
            code = 0
            intent.putExtra("err_msg", errMsg)
        } else {
            emit(
                AnalyticsTracker, "smooth_playback_play_length",
                immediately = true,
                eventParams = EventParams().apply {
                    // The media duration in milliseconds, or 0 without a player.
                    put("time", player?.duration ?: 0L)
                }
            )
            intent.putExtra("elapsed_playing_time", getElapsedPlayingTime())
            if (BrowserWindowManager.getWindowMode() != BrowserModes.PRIVATE) {
                val currentPosition = player?.currentPosition
                val currentItemIndex = player?.currentMediaItemIndex ?: 0
                setViewingHistory(currentPosition, currentItemIndex, player?.duration ?: 0L)
            }
        }
        setResult(code, intent)
        super.finish()
    }

    /**
     * Overrides a base-class query and always answers false; the private isFullscreen below is the
     * one this class uses for layout.
     */
    override fun isFullScreen(): Boolean = false

    private fun isFullscreen(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Wires the views and listeners and restores the resume state, but does not build the player;
     * onStart does that.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        pageStartTime = System.nanoTime()
        // Set before super.onCreate and before the binding installs the content view.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar?.hide()
        super.onCreate(savedInstanceState)
        // Reads the list stored by start; a missing id (0 by default) or an evicted entry gives an
        // empty list, and the activity is asked to finish.
        this.playList = playListParams[getRequestId()] ?: emptyList()
        if (this.playList.isEmpty()) {
            finish()
        }
        WindowUtil.applyImmersive(window)

        startPlayTime = System.currentTimeMillis()

        // Reading binding here inflates the layout and installs it, so the media3 button exists
        // when replacePlayBtn swaps it.
        val root = binding.playerRoot
        replacePlayBtn()
        setContentView(root)
        // The debug text and track selection button appear only when SHOW_DEBUG_VIEW is set.
        binding.tvDebug.visibility = if (SHOW_DEBUG_VIEW) View.VISIBLE else View.GONE
        binding.selectTracksButton.visibility = if (SHOW_DEBUG_VIEW) View.VISIBLE else View.GONE
        // Hidden when the from extra equals DOWNLOAD.
        binding.playerDownloadVideo.isVisible = getFrom() != DOWNLOAD

        binding.selectTracksButton.setOnClickListener(this)
        binding.playerView.setControllerVisibilityListener(this)
        binding.playerView.setErrorMessageProvider(PlayerErrorMessageProvider())
        binding.playerView.requestFocus()
        // After recreation, the saved track parameters and position win over the intent's start
        // values.
        if (savedInstanceState != null) {
            trackSelectionParameters = savedInstanceState.getBundle(KEY_TRACK_SELECTION_PARAMETERS)?.let {
                TrackSelectionParameters.fromBundle(it)
            }
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            startItemIndex = savedInstanceState.getInt(KEY_ITEM_INDEX)
            startPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            trackSelectionParameters = TrackSelectionParameters.Builder( /* context= */this).build()
            clearStartPosition()
        }

        binding.playerBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // The media3 fullscreen button toggles the layout and also reports the new state to check.
        binding.playerView.setFullscreenButtonClickListener {
            setFullscreen(it)
            check.clickSwitchDirection(it)
        }
        // PiP controls are set up only on API 26 or later, and only where PipHelper reports PiP
        // support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PipHelper.isPipSupported(this)) {
            binding.playerSmallWindow.visibility = if (!isFullscreen()) View.GONE else View.VISIBLE
            binding.playerSmallWindow.setOnClickListener {
                switchToPipModel()
            }
            lifecycleScope.launch {
                // Keeps the PiP source rect hint following the player view's position while this
                // coroutine runs.
                trackPipAnimationHintView(binding.playerView)
            }
        }

        // Matches the back callback to the orientation the activity starts in.
        onBackPressed.isEnabled = isFullscreen()
        onBackPressedDispatcher.addCallback(this, onBackPressed)

        // Replay rewinds to the start and resumes; the button is hidden here and again on the next
        // state change.
        binding.playerToReplay.setOnClickListener {
            player?.let {
                it.seekTo(0)
                it.playWhenReady = true
                binding.playerToReplay.visibility = View.GONE
            }
        }
        binding.playerDownloadVideo.setOnClickListener {
            // The download runs on the IO dispatcher and shows its toast on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                downloadCurrentPlayable()
            }
        }

        enableAutoRotate()
        // The spinner starts at once; the first READY state or an error stops it.
        showLoadingAnimator()
    }

    internal fun showDownloadFinishToast() {
        CustomToast(
            this@PlayerActivity,
            ContextCompat.getString(this@PlayerActivity, R.string.download_start_hint),
            ContextCompat.getDrawable(this@PlayerActivity, R.drawable.ic_download_toast)
        ).show()
    }

    /**
     * The persistable overload repeats the playlist lookup and the empty check.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        this.playList = playListParams[getRequestId()] ?: emptyList()
        if (this.playList.isEmpty()) {
            finish()
        }
    }

    /**
     * Swaps media3's play/pause button for a PlayImageButton at the same index, with the same id
     * and layout params, so the controller layout keeps working. Its click runs media3's own
     * play/pause logic after cancelling any pending retry.
     */
    private fun replacePlayBtn() {
        val playBtn = getPlayBtn() ?: return
        val parent = playBtn.parent
        if (parent !is ViewGroup) return
        val orgIndex = parent.children.toList().indexOf(playBtn)
        if (orgIndex < 0) return
        parent.removeViewAt(orgIndex)
        val newBtn = PlayImageButton(this, null, 0).apply {
            id = androidx.media3.ui.R.id.exo_play_pause
            layoutParams = playBtn.layoutParams
            setOnClickListener {
                // A manual click cancels a scheduled retry, so the two do not both restart
                // playback.
                mainHandler.removeCallbacks(retryRunnable)
                setEnableSetRes(true)
                Util.handlePlayPauseButtonAction(player, getShowPlayButtonIfSuppressed())
            }
        }
        // The controller keeps its own reference to the old button; pointing that private field at
        // the new one lets the controller update the new icon. If reflection throws, the new
        // button still handles clicks, but the controller keeps updating the detached old one.
        try {
            val field = PlayerControlView::class.java.getDeclaredField("playPauseButton")
            field.isAccessible = true
            val controller = getController()
            if (controller != null) {
                field.set(controller, newBtn)
            }
        } catch (_: Throwable) {
            // do nothing
        }
        parent.addView(newBtn, orgIndex)
    }

    /**
     * Reads PlayerView's private controller field; returns null when the field is missing or is
     * not a PlayerControlView.
     */
    private fun getController(): PlayerControlView? {
        return try {
            val field = PlayerView::class.java.getDeclaredField("controller")
            field.isAccessible = true
            field.get(binding.playerView) as? PlayerControlView
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Reads the controller's private flag, passed on to handlePlayPauseButtonAction; false when it
     * cannot be read.
     */
    private fun getShowPlayButtonIfSuppressed(): Boolean {
        return try {
            val field = PlayerControlView::class.java.getDeclaredField("showPlayButtonIfSuppressed")
            field.isAccessible = true
            val controller = getController()
            if (controller != null) {
                return field.get(controller) as? Boolean ?: false
            }
            false
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Builds and prepares the player on each start, since onStop releases it; the view is resumed
     * after the player is attached.
     */
    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            initializePlayer()
            binding.playerView.onResume()
        }
    }

    /**
     * Reacts to player events for the activity: the spinner and replay button, the title, the PiP
     * action, history on READY, toasts for unsupported tracks, and the hasError flag read by
     * finish.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    inner class PlayerEventListener : Player.Listener {
        /**
         * True after an error other than falling behind a live window, until the next READY state.
         */
        var hasError: Boolean = false
            private set

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> showLoading()
                Player.STATE_READY -> {
                    hasError = false
                    // The first READY state reports how long start-up took.
                    reportPlaySuccess()
                    binding.linLoading.visibility = View.GONE
                    loadingAnimator?.cancel()
                }
                Player.STATE_ENDED -> {
                    binding.linLoading.visibility = View.GONE
                    loadingAnimator?.cancel()
                    // Playback end resets the PiP action to play, so the PiP button can restart it
                    // through pauseOrPlay.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PipHelper.isPipSupported(this@PlayerActivity)) {
                        updatePicInPicActions(PIP_ACTION_PLAY)
                    }
                }
            }
            binding.playerToReplay.visibility = if (playbackState == Player.STATE_ENDED) View.VISIBLE else View.GONE
            updateButtonVisibility()

            // playList and the player's items come from the same filtered list, so the player's
            // index picks the matching title; an out-of-range index leaves the title empty.
            val currentItemIndex = player?.currentMediaItemIndex ?: 0
            val resourceTitle = playList.getOrNull(currentItemIndex)?.getResourceTitle()?.let { formatTitle(it) }
            binding.tvTitle.text = resourceTitle

            if (currentItemIndex < 0) return
            if (BrowserWindowManager.getWindowMode() == BrowserModes.PRIVATE) return
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                }
                // History is written each time the state becomes READY, such as after buffering,
                // with the position at that moment.
                Player.STATE_READY -> {
                    val pos = player?.currentPosition ?: 0L
                    setViewingHistory(pos, currentItemIndex, player?.duration ?: 0L)
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            binding.linLoading.visibility = View.GONE
            loadingAnimator?.cancel()
            // A live stream that fell behind its window is restarted at the default live position
            // instead of showing an error.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                player?.seekToDefaultPosition()
                player?.prepare()
            } else {
                hasError = true
                updateButtonVisibility()
                showControls()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            updateButtonVisibility()
            // Identity check: the same Tracks object reported again does not repeat the toasts.
            if (tracks === lastSeenTracks) {
                return
            }
            if (tracks.containsType(C.TRACK_TYPE_VIDEO)
                && !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO,  /* allowExceedsCapabilities= */true)
            ) {
                showToast("Media includes video tracks, but none are playable by this device")
            }
            if (tracks.containsType(C.TRACK_TYPE_AUDIO)
                && !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO,  /* allowExceedsCapabilities= */true)
            ) {
                showToast("Media includes audio tracks, but none are playable by this device")
            }
            lastSeenTracks = tracks
        }
    }

    /**
     * The reported duration is in nanoseconds, from onCreate to the first READY state.
     */
    private fun reportPlaySuccess() {
        if (isPlaySuccessReported) return
        isPlaySuccessReported = true
        emit(
            AnalyticsTracker, "play_video_success",
            eventParams = EventParams().apply { put("duration", System.nanoTime() - pageStartTime) }
        )
    }

    /**
     * Skipped while in PiP; otherwise it also shows the top bar.
     */
    private fun showLoading() {
        if (isInPIPMode()) return
        binding.linLoading.visibility = View.VISIBLE
        showLoadingAnimator()
        binding.topBarRoot.visibility = View.VISIBLE
    }

    /**
     * Reports play_video_failed when no READY state was ever reached, with reason net_err without
     * network, else the stored error's class name, else still_loading. Cleanup runs inside
     * runCatching, so a failure there still reaches super.onDestroy.
     */
    override fun onDestroy() {
        kotlin.runCatching {
            if (!isPlaySuccessReported) {
                emit(AnalyticsTracker, "play_video_failed",
                    eventParams = EventParams().apply {
                        val reason = if (!SystemCheck.isNetworkAvailable()) "net_err" else err?.javaClass?.simpleName ?: "still_loading"
                        put("reason", reason)
                    }
                )
            }
            binding.linLoading.visibility = View.GONE
            loadingAnimator?.cancel()
            // Drops the cached playlist for this request.
            playListParams.remove(this.getRequestId())
            mainHandler.removeCallbacks(retryRunnable)
            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.disable()
            }
        }
        super.onDestroy()
    }

    /**
     * Defaults to 0 when the extra is missing.
     */
    private fun getRequestId(): Long = intent.getLongExtra(PARAM_REQUEST_ID, 0L)

    private fun getFrom(): String? = intent?.getStringExtra(PARAM_FROM)

    private fun getSource(): String? = intent?.getStringExtra(PARAM_SOURCE)

    /**
     * Index into the filtered playlist, as computed in start.
     */
    private fun getStartPos() = intent?.getIntExtra(PARAM_START_POS, 0) ?: 0

    private fun showLoadingAnimator() {
        // A new animator is created on every call; the previous one is cancelled first, so only
        // one spins at a time.
        loadingAnimator?.cancel()
        // One full turn from 0 to 360 degrees per ANIM_TIME_PER_CIRCLE, repeated until cancelled.
        loadingAnimator = (ObjectAnimator.ofFloat(binding.ivLoading, "rotation", 0F, 360F)).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = ANIM_TIME_PER_CIRCLE
        }
        loadingAnimator?.start()
    }

    /**
     * Publishes a single PiP action: PIP_ACTION_PLAY shows the play icon, any other type the pause
     * icon. Tapping it broadcasts ACTION_MEDIA_CONTROL to this package with the type as an extra.
     */
    private fun updatePicInPicActions(type: Int) {
        // No params are set while finishing or destroyed.
        if (isFinishing || isDestroyed) {
            return
        }

        if (mPipBuilder == null) {
            mPipBuilder = PictureInPictureParams.Builder()
        }

        val picInPicActions = java.util.ArrayList<RemoteAction>()
        val intent = Intent(ACTION_MEDIA_CONTROL)
        intent.putExtra(EXTRA_PIP_ACTION_TYPE, type)
        intent.setPackage(this.packageName)
        // The type doubles as the request code, so play and pause get separate PendingIntents
        // instead of one reusing the other's extras.
        val transientIntent = PendingIntent.getBroadcast(
            this, type, intent, PendingIntent.FLAG_IMMUTABLE
        )
        val icon = Icon.createWithResource(
            this,
            if (type == PIP_ACTION_PLAY) R.drawable.ic_pip_play else R.drawable.ic_pip_pause
        )
        // The activity title labels the action.
        val action = RemoteAction(icon, title, "", transientIntent)
        picInPicActions.add(action)
        try {
            setPictureInPictureParams(mPipBuilder!!.setActions(picInPicActions).build())
        } catch (e: Throwable) {
            Logger.error(TAG, "setPictureInPictureParams failed.", e)
        }
    }

    private fun isInPIPMode(): Boolean {
        return isInPictureInPictureMode
    }

    /**
     * Entering PiP hides the controller and spinner, stops auto-showing controls and registers the
     * non-exported media control receiver; leaving undoes the registration and drops the receiver,
     * so the next entry creates a new one.
     */
    private fun onPicInPicChange(isInPicInPic: Boolean) {
        if (isInPicInPic) {
            binding.playerView.hideController()
            binding.linLoading.visibility = View.GONE
            loadingAnimator?.cancel()
        }
        binding.playerView.setControllerAutoShow(!isInPicInPic)
        if (mPipReceiver == null) {
            mPipReceiver = createPipBroadcastReceiver()
        }
        if (isInPicInPic) {
            ContextCompat.registerReceiver(
                this,
                mPipReceiver,
                IntentFilter(ACTION_MEDIA_CONTROL),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            mIsRegisterPipReceiver = true
        } else {
            if (mIsRegisterPipReceiver) {
                unregisterReceiver(mPipReceiver)
                mIsRegisterPipReceiver = false
            }
            mPipReceiver = null
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        onPicInPicChange(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) {
            // Leaving PiP while only CREATED means the activity is stopped, as when the PiP window
            // is dismissed rather than expanded, so it finishes.
            if (lifecycle.currentState == Lifecycle.State.CREATED) {
                this@PlayerActivity.finish()
            }
        }
    }

    private fun showControls() {
        if (isInPIPMode()) return
        binding.topBarRoot.visibility = View.VISIBLE
    }

    private fun showToast(messageId: Int) {
        showToast(getString(messageId))
    }

    private fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    private suspend fun isM3U8(): Boolean {
        val inputFile = playList.firstOrNull() ?: return false
        var videoPath = inputFile.getResourceUrl().orEmpty()

        val file = if (videoPath.startsWith("content://")) {
            val uri = kotlin.runCatching { videoPath.toUri() }.getOrNull()
            File(this.filesDir, uri?.path.orEmpty())
        } else {
            File(videoPath)
        }
        // Either the declared MIME type or a check on the file is enough.
        return inputFile.getMimeType() == "application/x-mpegURL" || FileTypeChecker.isFileType(file, FileExt.M3U8)
    }

    /**
     * Pulls the latest state from a live player first; after onStop the player is gone, and the
     * values saved by releasePlayer are written instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        updateTrackSelectorParameters()
        updateStartPosition()
        outState.putBundle(KEY_TRACK_SELECTION_PARAMETERS, trackSelectionParameters?.toBundle())
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay)
        outState.putInt(KEY_ITEM_INDEX, startItemIndex)
        outState.putLong(KEY_POSITION, startPosition)
    }

    override fun onResume() {
        super.onResume()
        // Starts another build only when no player exists, such as when the build from onStart
        // found no media items.
        if (getPlayer() == null) {
            lifecycleScope.launch {
                initializePlayer()
                binding.playerView.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        binding.playerView.onPause()
        // The player is released while hidden; its resume state stays in the fields for the next
        // onStart.
        releasePlayer()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked: granted builds the player, denied shows a toast and
        // finishes.
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            lifecycleScope.launch {
                initializePlayer()
            }
        } else {
            showToast(R.string.permission_denied)
            finish()
        }
    }

    // PlayerView.ControllerVisibilityListener implementation

    override fun onVisibilityChanged(visibility: Int) {
        // The top bar follows the controller's visibility.
        binding.topBarRoot.visibility = visibility
    }

    // User controls

    override fun onClick(view: View) {
        if (view === binding.selectTracksButton) {
            // The dialog opens only when the player has tracks to choose and no dialog is showing;
            // its dismiss callback clears the guard.
            if (!isShowingTrackSelectionDialog
                && TrackSelectionDialog.willHaveContent(player)
            ) {
                isShowingTrackSelectionDialog = true
                val trackSelectionDialog = TrackSelectionDialog.createForPlayer(player) { _ ->
                    isShowingTrackSelectionDialog = false
                }
                trackSelectionDialog.show(supportFragmentManager,  /* tag= */null)
            }
        }
    }

    /**
     * Builds a player once when none exists: items from playList, the source factory chosen by
     * isM3U8, renderers per the intent flag, saved track parameters, the listener, audio focus and
     * the autoplay flag. Every call, even with an existing player, then seeks to the resume point,
     * sets the items and prepares.
     */
    suspend fun initializePlayer() {
        withContext(Dispatchers.Main) {
            if (getPlayer() == null) {
                mediaItems = createMediaItems().toMutableList()
                // With no playable items, no player is built and nothing is prepared.
                if (mediaItems.isEmpty()) {
                    return@withContext
                }
                lastSeenTracks = Tracks.EMPTY
                val builder = ExoPlayer.Builder( /* context= */this@PlayerActivity)
                builder.setMediaSourceFactory(createMediaSourceFactory())
                setRenderersFactory(
                    builder, intent.getBooleanExtra(PARAM_PREFER_EXTENSION_DECODERS_EXTRA, false)
                )

                val player = builder.build()
                trackSelectionParameters?.let { player.trackSelectionParameters = it }
                player.addListener(playerEventListener)
                player.addAnalyticsListener(EventLogger())
                // handleAudioFocus set to true lets ExoPlayer pause and resume on audio focus
                // changes.
                player.setAudioAttributes(AudioAttributes.DEFAULT,  /* handleAudioFocus= */true)
                player.playWhenReady = startAutoPlay
                setPlayer(player)
                binding.playerView.player = getPlayer()
                debugViewHelper = if (getPlayer() == null) {
                    null
                } else {
                    DebugTextViewHelper(getPlayer()!!, binding.tvDebug)
                }
                debugViewHelper?.start()
            }
            // Example: start_pos 0 with start time 0 gives INDEX_UNSET, so the items start from
            // the default position; start_pos 2 with 15000 ms seeks to item 2 at 15 s.
            val haveStartPosition = startItemIndex != C.INDEX_UNSET
            if (haveStartPosition) {
                player?.seekTo(startItemIndex, startPosition)
            }

            // With resetPosition false, setMediaItems keeps the index and position set by the seek
            // above.
            player?.setMediaItems(mediaItems, /* resetPosition= */!haveStartPosition)
            player?.prepare()
            updateButtonVisibility()
        }
    }

    /**
     * Resets the resume state from the intent; autoplay is always on for a fresh start.
     */
    fun clearStartPosition() {
        startAutoPlay = true
        // Playback starts at item start_pos, at the given start time within it.
        startItemIndex = if (intent.getLongExtra(PARAM_START_POSITION, 0) != 0L || getStartPos() != 0) getStartPos() else C.INDEX_UNSET
        startPosition = intent.getLongExtra(PARAM_START_POSITION, 0)
    }

    private fun createMediaItems(): List<MediaItem> {
        return playList.mapNotNull { item ->
            item.toMediaItem()
        }
    }

    /**
     * Saves track parameters and the resume position from the player before releasing it, so the
     * next initializePlayer continues where this one stopped; ad views are cleared even without a
     * player.
     */
    fun releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters()
            updateStartPosition()
            debugViewHelper?.stop()
            debugViewHelper = null
            player?.release()
            player = null
            binding.playerView.player = null
            mediaItems = mutableListOf()
        }
        binding.playerView.adViewGroup?.removeAllViews()
    }

    private fun updateTrackSelectorParameters() {
        trackSelectionParameters = player?.trackSelectionParameters
    }

    private fun updateStartPosition() {
        player?.run {
            startAutoPlay = playWhenReady
            startItemIndex = currentMediaItemIndex
            // Negative positions are clamped to 0.
            startPosition = max(0L, contentPosition)
        }
    }

    /**
     * Only the enabled state of the track button changes here: usable when a player exists and has
     * tracks to choose.
     */
    private fun updateButtonVisibility() {
        binding.selectTracksButton.isEnabled = player != null && TrackSelectionDialog.willHaveContent(player)
    }

    @JvmName("playErrViewLayoutParamsOrDefault")
    private fun getPlayErrViewLayoutParams(): FrameLayout.LayoutParams {
        return playErrViewLayoutParams
    }

    /**
     * Sets equal start and end margins on the view.
     */
    private fun updateMargins(view: View?, layoutParamsMargin: Int) {
        view?.run {
            layoutParams = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                marginStart = layoutParamsMargin
                marginEnd = layoutParamsMargin
            }
        }
    }

    /**
     * Both callers pass the playback position in milliseconds as elapsedPlayingTime; duration
     * arrives in milliseconds and is stored in seconds. Example: duration 120000 and position
     * 30000 store 120 s and a progress of 25.
     */
    private fun setViewingHistory(elapsedPlayingTime: Long?, currentMediaItemIndex: Int, duration: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The player may only be read on the main thread, so the server fields come from the
            // item at currentMediaItemIndex too.
            val inputFile = playList.getOrNull(currentMediaItemIndex) ?: return@launch
            val service = ServiceLocator.getService("history-service") as HistoryService? ?: return@launch
            service.addHistory(
                inputFile.getResourceTitle(),
                inputFile.getResourceUrl(),
                inputFile.getResourceUrl().processVideoUrl(),
                inputFile.getResourceThumbnail(),
                inputFile.getResourceVideoSize()?.let { formatSize(it.toLong()) },
                duration / 1000,
                elapsedPlayingTime,
                (duration / 1000).setWatchProgress(elapsedPlayingTime ?: 0L),
                inputFile.getServerVideoId(),
                inputFile.isSeries(),
                inputFile.getServerVideoType()
            )
        }
    }

    private fun String?.processVideoUrl(): String {
        if (this == null) return ""
        if (!startsWith("http://") && !startsWith("https://")) {
            return this
        }
        // A string that starts like a URL but does not parse gives an empty string.
        val urlStr = kotlin.runCatching { URL(this) }.getOrNull() ?: return ""
        if (!urlStr.path.contains("/share/streaming")) return this

        // 删除URL参数中的时间戳和签名
        val query = urlStr.query?.split("&")
            ?.filter { param -> !param.startsWith("timestamp=") && !param.startsWith("sign=") }
            ?.joinToString("&")

        // Only protocol, host, path and the kept parameters are rebuilt, so a port or fragment
        // does not appear in the result; when no parameter is left, no question mark is added.
        return "${urlStr.protocol}://" + urlStr.host + urlStr.path + (query?.let { if (it.isEmpty()) "" else "?$it" } ?: "")
    }

    /** Receiver is the duration in seconds, [position] the playback position in milliseconds. */
    private fun Long.setWatchProgress(position: Long): Int {
        // A zero duration gives 0 instead of dividing by zero. Example: 7 s and 3500 ms: the
        // position truncates to 3 s, 3/7*100 is 42.86, rounded to 43.
        return if (this == 0L) {
            0
        } else {
            round((position / 1000).toFloat() / this * 100).toInt()
        }
    }

    /**
     * Play/pause button whose icon can be frozen: while enableSetRes is false, setImageDrawable
     * calls are dropped, so the icon stays as it is.
     */
    inner class PlayImageButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : AppCompatImageButton(context, attrs, defStyleAttr) {

        /**
         * Cleared by the error provider during retries; set again by the error provider once
         * retries run out, and by the click listener.
         */
        private var enableSetRes: Boolean = true

        override fun setImageDrawable(drawable: Drawable?) {
            if (!enableSetRes) {
                return
            }
            super.setImageDrawable(drawable)
        }

        fun getEnableSetRes(): Boolean {
            return enableSetRes
        }

        fun setEnableSetRes(flag: Boolean) {
            this.enableSetRes = flag
        }
    }
}

/*
 * Drives video playback for a preview screen. Video info arrives from a play controller, a
 * starting resolution is chosen, and one of two player views is built through messages posted to a
 * main-looper handler: view id 102 plays the original file and view id 115 plays resolution
 * streams. Player callbacks for prepare, buffering, errors, audio focus and completion update
 * per-view flags, the PlayerView UI and statistics. Resolution state lives in the host's task
 * container, and getActiveResolution reads the switching task while a switch runs and the current
 * task otherwise. initComponents creates the handler, so it has to run before startPlay or any
 * retry path that posts messages.
 */
package com.jaldevel.drive.ui.preview.video.presenter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaldevel.drive.base.storage.config.ConfigPreLoadVideo;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Thumbs;
import com.jaldevel.drive.preview.video.model.PreloadM3U8;
import com.jaldevel.drive.preview.video.source.IVideoSource;
import com.jaldevel.drive.ui.preview.video.VideoPlayerActivity;
import com.jaldevel.drive.ui.preview.video.source.VideoSourceInfo;
import com.jaldevel.drive.ui.preview.video.source.VideoSourceProvider;
import com.jaldevel.library.P2P;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsavio.united.record.model.RecordReport;
import com.media.vast.IPlayer;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.media.vast.utils.media.SwitchSourceInfo;
import com.lanrelia.verse.account.model.PrivilegeConfig;
import com.lanrelia.verse.account.model.VipInfo;

import account.AccountInfo2;
import appcontext.ContextProvider;
import commonres.StringResources;
import config.ConfigKeyHolder;
import config.ConfigStore;
import config.ConfigStoreEditor;
import controlbar.ControlBarView;
import featureswitch.FeatureSwitch;
import history.HistoryService;
import httpheader.HttpHeaderBuilder;
import io.JsonUtils;
import io.UrlUtils;
import job.BaseJob;
import jobexecutor.JobExecutor;
import language.LanguageUtil;
import logging.Logger;
import monitor.PlaybackMonitor;
import monitorimpl.PlaybackMonitorImpl;
import network.NetworkMonitor;
import network.NetworkUtil;
import networktype.NetworkTypeChecker;
import p2p.P2pManager;
import playcontrol.DefaultPlayController;
import playcontrol.PlayController;
import playcontrol.VideoInfoCallback;
import player.PlayerHost;
import player.PlayerView;
import player.VastPlayer;
import player.VastViewListener;
import playerbridge.PlayerBridge;
import playerconfig.FeatureFlag;
import playerconfig.PlayUrlSetter;
import playerconfig.PlayerConfig;
import playerui.ControlBarFactory;
import playerui.PlayerPresenter;
import playrecord.PlayEventDispatcher;
import playrecord.PlayRecord;
import playtimer.PlayTimer;
import privilege.PrivilegeChecker;
import resolutionname.ResolutionNames;
import resolutiontask.Resolution1080Task;
import resolutiontask.Resolution360Task;
import resolutiontask.Resolution480Task;
import resolutiontask.Resolution720Task;
import resolutiontask.ResolutionFluentTask;
import resolutiontask.ResolutionTask;
import servicelocator.ServiceLocator;
import soundtrack.SoundTrackParser;
import stats.StatsReporter;
import stats.StatsUtil;
import subtitle.SubtitleMatcher;
import systemcheck.SystemCheck;
import textformat.TimeFormatter;
import textformat.UrlChecker;
import toast.ToastHelper;
import urlparam.UrlParamUtil;
import userconfig.UserConfig;
import videoconst.VideoConstants;
import videoinfo.PreloadCache;
import videoinfo.VideoInfo;
import videores.ResourceIds;
import videostats.VideoStatsReporter;
import vip.AccountService;
import vip.VipDialogManager;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public class VideoPlayerPresenter implements PlayerPresenter, VideoInfoCallback, VastViewListener {
    private static final String TAG = "VideoPlayerPresenter";
    /**
     * Created lazily by getControlBar from the context cast to an Activity; code that uses it
     * calls getControlBar first.
     */
    public ControlBarView controlView;
    public FrameLayout containerLayout;
    /**
     * Player for the original file, created with view id 102 by the handler's 10003 message and
     * released in onDestroy.
     */
    public VastPlayer originalVastView;
    /**
     * Player for resolution streams, created or reused with view id 115 by createVastView; a
     * resolution change switches its source in place.
     */
    public VastPlayer newVastView;
    public P2pManager p2pHelper;
    public NetworkMonitor networkMonitor;
    /**
     * Created by initComponents on the host's main looper; every start, retry and rebuild request
     * is a message sent here.
     */
    public PresenterHandler eventHandler;
    public String localPlayPath;
    public PlayController playController;
    public String currentPlayUrl;
    /**
     * Id of the view on screen; getActiveVastView matches the two players against it. It stays 0,
     * so no view is active, until replaceVastViewInLayout or a switch to the original view sets
     * it.
     */
    public int currentViewId;
    /**
     * Set by onP2pUsed. canRetryWithoutP2p needs this to equal currentViewId and usedP2p to be
     * true, and retryWithoutP2p clears both so a view is retried without P2P only once.
     */
    public int usedP2pViewId;
    public boolean usedP2p;
    /**
     * One buffering flag per source, set by onBufferingStatus when the reporting view starts
     * (true) or stops (false) buffering, and read to drive the loading UI and the percentage text.
     */
    public boolean originalBuffering;
    public boolean originalRetrying;
    public boolean fluentBuffering;
    public boolean p360Buffering;
    public boolean p480Buffering;
    public boolean p720Buffering;
    public boolean p1080Buffering;
    /**
     * True from the moment changeResolution accepts a request until onResolutionSwitched, an error
     * handler or the VIP path clears it; while true, further change requests and hard-decode
     * retries are ignored and new views are added hidden.
     */
    public boolean changingResolution;
    /**
     * Set before a software-decode rebuild is posted and cleared by onDecodeModeState, so repeated
     * hard-decode errors during the rebuild are ignored.
     */
    public boolean hardDecodeRetrying;
    /**
     * Read only by the start message: while false, an online start sets start state -1 and posts
     * the last-position hint.
     */
    public boolean playRequested;
    /**
     * When set by markUserStopped, the network listener no longer shows the mobile-data warning.
     */
    public boolean userStopped;
    public VideoInfo videoInfo;
    /**
     * Set on a transient audio-focus loss while playing, so the next focus gain resumes playback
     * once.
     */
    public boolean resumeOnFocus;
    public PlayRecord playRecord;
    /**
     * Seconds to start from; startPlay moves a non-zero value into playRecord and clears it.
     */
    public int pendingSeekSeconds;
    public final PlayTimer playTimer;
    public String playType;
    /**
     * Whole seconds played per source, added by recordPlayDuration on each tick and reported then
     * zeroed by reportAndResetStats.
     */
    public int originalPlaySeconds;
    public int smoothPlaySeconds;
    public int p360PlaySeconds;
    public int p480PlaySeconds;
    public int p720PlaySeconds;
    public int p1080PlaySeconds;
    /**
     * Seconds played while the active view's duration exceeds 600000 ms, that is, videos longer
     * than ten minutes.
     */
    public int longPlaySeconds;
    /**
     * Baseline for the next tick; recordPlayDuration and onPlayTick measure elapsed time from it
     * on the elapsed-realtime clock.
     */
    public long lastTickTime;
    /**
     * Set once by initComponents when still 0; reportAndResetStats reports the time since then and
     * sets it back to 0.
     */
    public long playStartTime;
    public VideoConstants.P2pMode p2pMode;
    public VideoConstants.Resolution currentResolution;
    /**
     * When true, the URL builders tag stream URLs with trans=h264:1 through addPlayModelParam.
     * checkAv1Support sets it at construction, and an AV1 playback error sets it to true.
     */
    public boolean shouldReplaceUrl;
    /**
     * Chosen decode model; getDecodeMode maps MODEL_AV1 to software decoding and any other value
     * to hardware decoding for views built without an explicit decode mode.
     */
    public VideoConstants.DecodeModelType decodeModel;
    /**
     * Start position in milliseconds, set by setStartPositionMs and written into play history with
     * its percentage.
     */
    public long startPositionMs;
    /**
     * Single thread, so history records queued by recordPlayHistory are written one at a time in
     * call order; onDestroy shuts it down.
     */
    public ExecutorService executor;
    public final AccountService accountService;
    /**
     * Posted by scheduleToastTask 5 s after buffering starts with loading shown, and removed by
     * cancelTimeoutTask when buffering ends or the view prepares.
     */
    public final Runnable toastRunnable;
    public Context context;
    public IVideoSource videoSource;
    public VideoSourceProvider videoSourceProvider;
    public PlayerHost playerHost;
    public PlayerView viewCallback;
    public VideoStatsReporter statsReporter;
    /**
     * Built from the preload_video_config string; its enableCacheVideoWhenPlay flag turns every
     * preloaded-playlist lookup on or off.
     */
    public ConfigPreLoadVideo preloadConfig;
    public PlaybackMonitor playbackMonitor;
    /**
     * May be null; toastRunnable and cancelTimeoutTask check it before dispatching.
     */
    public final PlayEventDispatcher eventDispatcher;

    public VideoPlayerPresenter(Context context, PlayerHost playerHost, PlayerView playerView,
                                IVideoSource videoSource, VideoSourceProvider videoSourceProvider,
                                PlayEventDispatcher eventDispatcher) {
        currentViewId = 0;
        usedP2pViewId = 0;
        usedP2p = false;
        originalBuffering = false;
        originalRetrying = false;
        fluentBuffering = false;
        p360Buffering = false;
        p480Buffering = false;
        p720Buffering = false;
        p1080Buffering = false;
        changingResolution = false;
        hardDecodeRetrying = false;
        playRequested = false;
        userStopped = false;
        videoInfo = null;
        resumeOnFocus = false;
        playRecord = new PlayRecord();
        pendingSeekSeconds = 0;
        playTimer = new PlayTimer();
        playType = "online_video";
        originalPlaySeconds = 0;
        smoothPlaySeconds = 0;
        p360PlaySeconds = 0;
        p480PlaySeconds = 0;
        p720PlaySeconds = 0;
        p1080PlaySeconds = 0;
        longPlaySeconds = 0;
        // Baseline taken at construction, so a tick before onPlayStarted counts from the
        // presenter's creation.
        lastTickTime = SystemClock.elapsedRealtime();
        playStartTime = 0L;
        p2pMode = null;
        currentResolution = null;
        shouldReplaceUrl = false;
        decodeModel = VideoConstants.DecodeModelType.MODEL_264;
        startPositionMs = 0L;
        executor = Executors.newSingleThreadExecutor();
        accountService = (AccountService) ServiceLocator.getService("account-service");
        // The value dispatched is 34 when the first flag is enabled and 25 otherwise; it becomes
        // 35 only for a fluent-enabled, Wi-Fi, non-VIP session whose second flag is still enabled,
        // and that flag is then marked shown so the 35 case is used once.
        toastRunnable = new Runnable() {

            @Override
            public void run() {
                if (VideoPlayerPresenter.this.eventDispatcher != null) {
                    String enableKey = "fluent_toast_show_time";
                    FeatureFlag feature = new FeatureFlag(2, 6);
                    // The key is checked with a default of true here and false in the second check
                    // below.
                    int delay = feature.isEnabled(enableKey, true) ? 34 : 25;
                    if (PlayerConfig.isFluentEnabled()
                            && NetworkTypeChecker.isWifi(VideoPlayerPresenter.this.playerHost.getHostContext())
                            && !PrivilegeChecker.isVipUser()) {
                        FeatureFlag feature2 = new FeatureFlag(3, Integer.MAX_VALUE);
                        if (feature2.isEnabled(enableKey, false)) {
                            new FeatureFlag(3, Integer.MAX_VALUE).markShown(enableKey);
                            delay = 35;
                        }
                    }
                    VideoPlayerPresenter.this.eventDispatcher.dispatchEvent(delay);
                }
            }
        };
        this.context = context;
        this.videoSource = videoSource;
        this.videoSourceProvider = videoSourceProvider;
        this.playerHost = playerHost;
        viewCallback = playerView;
        statsReporter = playerHost.getStatsReporter();
        preloadConfig = new ConfigPreLoadVideo(
                ConfigKeyHolder.INSTANCE.getString("preload_video_config"));
        playbackMonitor = new PlaybackMonitorImpl();
        this.eventDispatcher = eventDispatcher;
        // Runs last because isLocalPlay reads playerHost, which is only assigned a few lines
        // above.
        checkAv1Support();
    }

    @Override
    public VideoStatsReporter getStatsReporter() {
        return statsReporter;
    }

    /**
     * Returns the host's privilege flag unchanged, boxed, so it may be null if the host returns
     * null.
     */
    public Boolean isAutoPlay() {
        return playerHost.getPrivilegeFlag();
    }

    /**
     * Compares each player's view id with currentViewId; returns null when neither matches, for
     * example before any view is placed, while currentViewId is still 0.
     */
    public VastView getActiveVastView() {
        View origin = originalVastView;
        if (origin != null && origin.getId() == currentViewId) {
            return originalVastView;
        }
        View resolutionView = newVastView;
        if (resolutionView != null && resolutionView.getId() == currentViewId) {
            return newVastView;
        }
        return null;
    }

    /**
     * For view 115, ready means the resolution in use equals the task container's active
     * resolution; for any other id, the id has to be the one on screen. Either way the given
     * buffering flag is returned. Example: currentResolution 720P while the switching task holds
     * 1080P gives false, so no percentage is shown.
     */
    public final boolean isCurrentVastReady(int viewId, boolean isBuffering) {
        if (viewId == 115) {
            if (currentResolution != getActiveResolution()) {
                return false;
            }
            return isBuffering;
        }
        if (currentViewId != viewId) {
            return false;
        }
        return isBuffering;
    }

    /**
     * The P2P helper, container and start time are kept when already set, so repeated calls do not
     * reset them, but the handler and network monitor are created anew on every call.
     */
    public void initComponents() {
        if (p2pHelper == null) {
            p2pHelper = new P2pManager();
        }
        if (containerLayout == null) {
            containerLayout = viewCallback.getContainerLayout();
        }
        if (0L == playStartTime) {
            playStartTime = SystemClock.elapsedRealtime();
        }
        createEventHandler();
        createNetworkMonitor();
    }

    public final void createEventHandler() {
        // Bound to the host's main looper, so handleMessage and the view work it does run on the
        // UI thread.
        eventHandler = new PresenterHandler(playerHost.getHostContext().getMainLooper(), this);
    }

    public final void createNetworkMonitor() {
        // The monitor reports mobile-data changes to the inner listener, which may show a data
        // warning; onDestroy releases it.
        networkMonitor = new NetworkMonitor(
                new NetworkChanageListenerImpl(),
                context
        );
    }

    @Override
    public void onPlayPressed() {
        viewCallback.onPlayClicked();
    }

    /**
     * Entry point after the play controller loads video info. It stores the info, picks the
     * starting resolution, reports stats and, unless there is no network, calls startPlay.
     */
    @Override
    public void onGetVideoInfoFinish(VideoInfo videoInfo) {
        Logger.info(TAG, "onGetVideoInfoFinish");
        StatsReporter.getInstance().report("vast_get_video_info_success");
        statsReporter.recordTime("get_video_info_end",
                System.currentTimeMillis());
        // Original size, duration and dimensions are recorded here only when preload caching is
        // off.
        if (!isPreloadCacheEnabled()) {
            recordOriginalVideoInfo();
        }
        // Returns before storing videoInfo when the view is gone, so a late callback after destroy
        // changes nothing.
        if (viewCallback == null || viewCallback.isDestroyed()) {
            return;
        }
        // Operation types are applied even when videoInfo is null.
        playerHost.applyOperationTypes(videoSourceProvider.getVideoOperationTypes(videoInfo),
                videoSourceProvider, videoInfo);
        if (videoInfo != null) {
            this.videoInfo = videoInfo;
            viewCallback.setOnline(videoInfo.isOnline());
            viewCallback.onVideoInfoReady(videoInfo);
            playerHost.setFileName(videoInfo.getFileName());
            playRecord.setDuration(videoInfo.getDurationSec());
            localPlayPath = videoInfo.getLocalPath();
            p2pMode = videoInfo.getP2pMode();
            // The resolution view may already exist from an earlier source, so it is given the new
            // file id.
            if (newVastView != null) {
                newVastView.setFsid(videoInfo.getFsid());
            }
            // True skips the availability check, so a remembered resolution is used if the user
            // may watch it.
            VideoConstants.Resolution defaultResolution = getDefaultResolution(true);
            currentResolution = defaultResolution;
            viewCallback.setResolution(defaultResolution);
            Logger.info(TAG, "清晰度" + currentResolution);
            playType = videoInfo.isOnline() ? "online_video" : "offline_video";
            StatsReporter.getInstance().report("vast_video_play_count",
                    videoInfo.isOnline() && currentResolution != null
                            ? currentResolution.toString() : p2pMode != null ? p2pMode.toString() : "", playType);
            JSONObject info = new JSONObject();
            JsonUtils.put(info, "sever_path", videoInfo.getPlayUk());
            JsonUtils.put(info, "file_name", videoInfo.getFileName());
            // Size is sent in whole MiB, truncated: 5,000,000 bytes gives 4.
            JsonUtils.put(info, "file_size", videoInfo.getFileSize() / 1048576L);
            JsonUtils.put(info, "share_link", getShareLink());
            statsReporter.reportFileInfo("netdisk_video_play_file_info", info.toString());
        }
        // Online play without a cached local playlist needs the network, so the resolution is
        // re-picked with the availability check and the network state decides what the user sees.
        if ((videoInfo != null) && (videoInfo.isOnline()) && (!hasCachedM3u8(videoInfo))) {
            if (!NetworkUtil.isNetworkAvailable(
                    (ContextProvider.getContext()))) {
                VideoConstants.Resolution defaultResolution = getDefaultResolution(false);
                currentResolution = defaultResolution;
                viewCallback.setResolution(defaultResolution);
                viewCallback.showNetworkError();
                // With no network an error is shown and startPlay is skipped; the user restarts
                // through another path.
                return;
            } else if (!NetworkUtil.isWifiConnected(ContextProvider.getContext())) {
                VideoConstants.Resolution defaultResolution = getDefaultResolution(false);
                currentResolution = defaultResolution;
                viewCallback.setResolution(defaultResolution);
                // On mobile data a warning is shown, but playback still starts below.
                viewCallback.showDataWarning();
            }
        }
        startPlay();
    }

    /**
     * When remembering is enabled, the stored resolution name is parsed and used if it passes the
     * availability check (skipped when the argument is true) and isResolutionAllowed. Otherwise,
     * or when nothing is stored, 480P is used. A missing or unparseable stored value parses to
     * null, which isResolutionAllowed rejects, giving 480P.
     */
    public final VideoConstants.Resolution getDefaultResolution(boolean availableIfNeeded) {
        VideoConstants.Resolution defaultResolution;
        if (PlayerConfig.isResolutionRemember()) {
            VideoConstants.Resolution lastResolution = VideoConstants.parseResolution(
                    ConfigStore.getStore().getString("last_change_video_resolution")
            );
            boolean shouldUseLast = availableIfNeeded
                    ? true
                    : VideoConstants.isResolutionAvailable(lastResolution, getResolutionUi());
            defaultResolution = shouldUseLast && isResolutionAllowed(lastResolution)
                    ? lastResolution
                    : VideoConstants.Resolution.RESOLUTION_480P;
        } else {
            defaultResolution = VideoConstants.Resolution.RESOLUTION_480P;
        }
        return defaultResolution;
    }

    /**
     * Before video info exists the UI is treated as 480P.
     */
    public VideoConstants.ResolutionUi getResolutionUi() {
        return videoInfo != null ? videoInfo.getResolutionUi() : VideoConstants.ResolutionUi.MAST_RESOLUTION_UI_480P;
    }

    /**
     * Does nothing without a stats reporter; otherwise it clears earlier original info and records
     * size, duration, width and height read from the video source.
     */
    public final void recordOriginalVideoInfo() {
        if (statsReporter == null) {
            return;
        }
        statsReporter.resetOriginalInfo();
        statsReporter.putOriginalInfo(
                "original_video_size", String.valueOf(videoSource.getSize())
        );
        statsReporter.putOriginalInfo(
                "original_video_duration", String.valueOf(videoSource.getDuration())
        );
        statsReporter.putOriginalInfo(
                "original_video_width", String.valueOf(videoSource.getWidth())
        );
        statsReporter.putOriginalInfo(
                "original_video_height", String.valueOf(videoSource.getHeight())
        );
    }

    /**
     * Resets the info to play from the online smooth path with no local playlist, then, when
     * preload caching is on, queues a job that looks the playlist up by MD5 and resolution and
     * fills the local path if found. videoInfo is dereferenced at once, so callers check
     * hasVideoInfo first.
     */
    public void checkM3u8Available(final VideoConstants.Resolution resolution) {
        final List resolutionUi = videoSource.getOnlinePlayDefaultResolutionUI(context);
        Logger.info(TAG, "checkIsM3u8Available resolution:" + resolution + " resolutionUI:" + resolutionUi);
        // These resets run at once on the caller's thread, so a stale local playlist from an
        // earlier resolution is never used while the lookup is pending.
        videoInfo.setSmoothPath(videoSource.getOnlineSmoothPath(context));
        videoInfo.setOnlinePlayUrl(videoSource.getOnlineSmoothPath(context));
        videoInfo.setLocalM3u8Path("");
        videoInfo.setHasLocalM3u8(false);
        if (!isPreloadCacheEnabled()) {
            return;
        }
        // The job runs later on the shared job executor and writes to videoInfo from there; reads
        // made before it finishes still see the reset values.
        JobExecutor.INSTANCE.submit(new BaseJob("CheckIsM3U8AvailableJob") {
            @Override
            public void run() {
                String videoMd5 = videoSource.getVideoMd5(context);
                Logger.info(TAG, "checkIsM3u8Available resolution:" + resolution + " resolutionUI:"
                        + resolutionUi + ",videoMd5=" + videoMd5);
                PreloadM3U8 preloadM3U8 = PreloadCache.findPreload(context, videoMd5, resolution);
                String message;
                if (preloadM3U8 == null) {
                    message = "checkIsM3u8Available no valid m3u8 cache";
                } else {
                    String localM3U8Path = preloadM3U8.getLocalM3U8Path();
                    videoInfo.setPreloadM3u8(preloadM3U8);
                    videoInfo.setLocalM3u8Path(localM3U8Path);
                    // A preload entry whose path is empty still sets the preload object but leaves
                    // hasLocalM3u8 false.
                    videoInfo.setHasLocalM3u8(!TextUtils.isEmpty(localM3U8Path));
                    message = "checkIsM3u8Available read preload cache:" + localM3U8Path;
                }
                Logger.info(TAG, message);
            }
        });
    }

    /**
     * True only when offline with a resolution chosen and a local playlist already recorded. Being
     * online always gives false. Without a recorded playlist, a lookup is queued for a later pass.
     */
    public final boolean hasCachedM3u8(VideoInfo videoInfo) {
        if (videoInfo != null && currentResolution != null
                && !NetworkUtil.isOnline(
                ContextProvider.getContext())) {
            if (hasVideoInfo() && !videoInfo.hasLocalM3u8()) {
                checkM3u8Available(currentResolution);
            }
            return videoInfo.hasLocalM3u8() && !TextUtils.isEmpty(videoInfo.getLocalM3u8Path());
        }
        return false;
    }

    /**
     * Logs and reports every failure with its code and source identifiers. UNKNOW_ERROR and
     * UN_LOGIN show nothing; every other type shows an error with the code.
     */
    @Override
    public void onVideoInfoError(VideoConstants.ErrorState errState, VideoConstants.ErrorType errType, int code,
                                 String error) {
        Logger.info(TAG, "onGetVideoInfoError error:" + errType + "   msg:" + error);
        StatsReporter.getInstance().report("vast_get_video_info_failed", errState.name(), errType.name());
        statsReporter.reportPlayError("netdisk_get_media_info_play_error",
                isShareVideo(), videoSource.getServerPath(), videoSource.getFsId(), code);
        statsReporter.recordTime("get_video_info_end", System.currentTimeMillis());
        switch (errType) {
            case UNKNOW_ERROR:
            case UN_LOGIN:
                break;
            default:
                viewCallback.showError(errType, code);
                break;
        }
    }

    /**
     * Stats are recorded first so a start is counted even when the host or provider is missing and
     * the method returns early.
     */
    @Override
    public void onVideoInfoStart(String fsid) {
        Logger.info(TAG, "onGetVideoInfoStart");
        StatsReporter.getInstance().report("vast_get_video_info_start");
        statsReporter.recordTime("get_video_info_start", System.currentTimeMillis());
        if (playerHost == null || videoSourceProvider == null) {
            return;
        }
        // Clears the previous play record before the loading UI for the new file is shown.
        playRecord.reset();
        viewCallback.onVideoInfoLoading();
        viewCallback.showInfoPanel();
    }

    public final boolean isShareVideo() {
        VideoSourceProvider provider = videoSourceProvider;
        if (provider != null) {
            return provider.isShareVideo();
        }
        return false;
    }

    /**
     * Starts the play timer and cancels any pending buffering toast. A prepared original view
     * during a resolution change takes over from the current view at its position; otherwise the
     * UI is told the view is prepared. A prepared view 115 ends the switch tasks.
     */
    @Override
    public void onVastViewPrepared(int viewId) {
        Logger.info(TAG, "onVastViewPrepared viewId: " + viewId);
        playTimer.begin();
        cancelTimeoutTask();
        switch (viewId) {
            case 102: {
                Logger.info(TAG, "onVastViewPrepared---- ORIGIN_VIEW");
                if (originalVastView != null && changingResolution) {
                    // Position defaults to 0 when no view is active, so the original view then
                    // starts from the beginning.
                    long position = 0L;
                    VastView active = getActiveVastView();
                    if (active != null) {
                        active.pause();
                        position = active.getCurrentPosition();
                        if (viewCallback != null) {
                            viewCallback.onPaused();
                        }
                    }
                    // The seek is set before the view is made current so playback resumes where
                    // the old view stopped.
                    originalVastView.seekTo(position);
                    // Called while currentViewId still names the old view, because
                    // removeVastViewFromLayout returns early when the given view is already
                    // current.
                    removeVastViewFromLayout(originalVastView);
                    originalVastView.setVisibility(View.VISIBLE);
                    currentViewId = originalVastView.getId();
                    originalVastView.play();
                    Logger.info(TAG, "mOriginVastView play");
                    resetControlBar();
                    changingResolution = false;
                    // From here the original view counts as the active source, and the flag above
                    // lets new change requests through.
                    currentResolution = VideoConstants.Resolution.RESOLUTION_ORIGIN;
                    if (viewCallback != null) {
                        viewCallback.onPlaying();
                    }
                    setCurrentVastViewPlay(true);
                } else {
                    if (viewCallback != null) {
                        viewCallback.onPrepared();
                    }
                }
                break;
            }
            case 115: {
                Logger.info(TAG, "onVastViewPrepared---newResolution");
                statsReporter.recordTime("new_vast_prepared",
                        System.currentTimeMillis());
                // The new resolution view is prepared, so the host's switch tasks are cancelled
                // and released, and onPrepared is sent.
                cancelSwitchTasks();
                break;
            }
        }
    }

    @Override
    public void onSeekComplete(int viewId) {
        Logger.info(TAG, "onVastViewSeekComplete viewId: " + viewId);
        // Only the two known views forward seek completion to the UI.
        if (viewId == 102 || viewId == 115) {
            viewCallback.onSeekCompleted();
        }
    }

    /**
     * Any decode-mode result ends a pending hard-decode retry, so the next hard-decode error may
     * trigger a new one.
     */
    @Override
    public void onDecodeModeState(int viewId, int retCode, int playMode) {
        Logger.info(TAG, "onVastViewDecodeModeState result= " + retCode + " mode= " + playMode);
        if (hardDecodeRetrying) {
            hardDecodeRetrying = false;
        }
    }

    /**
     * Each progress callback records the duration once, through onPlayTick, which then resets
     * lastTickTime.
     */
    @Override
    public void onPlayProgress(int position) {
        // The baseline is set at construction, so this normally holds; the reset here follows the
        // one onPlayTick already makes.
        if (lastTickTime > 0L) {
            onPlayTick();
            lastTickTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onVideoEvent(int viewId, int event, int extra1, String extra2) {

    }

    /**
     * State 1 counts as P2P in use; any other value clears usedP2p. The play-count event is
     * reported for every callback whatever the state; for view 115 a per-resolution count follows,
     * with fluent and origin skipped.
     */
    @Override
    public void onP2pUsed(int viewId, int p2pState) {
        Logger.info(TAG, "onVastViewUsedP2pListener viewId= " + viewId + " isUsed" + p2pState);
        usedP2pViewId = viewId;
        usedP2p = p2pState == 1;
        StatsReporter.getInstance().report("vast_video_p2p_play_count");
        if (usedP2pViewId == 102) {
            StatsReporter.getInstance().report("vast_video_p2p_original_play_count");
        } else if (usedP2pViewId == 115) {
            VideoConstants.Resolution activeResolution = getActiveResolution();
            if (activeResolution != null) {
                switch (activeResolution) {
                    case RESOLUTION_360P:
                        StatsReporter.getInstance().report("vast_video_p2p_360P_play_count");
                        break;
                    case RESOLUTION_480P:
                        StatsReporter.getInstance().report("vast_video_p2p_480P_play_count");
                        break;
                    case RESOLUTION_720P:
                        StatsReporter.getInstance().report("vast_video_p2p_720P_play_count");
                        break;
                    case RESOLUTION_1080P:
                        StatsReporter.getInstance().report("vast_video_p2p_1080P_play_count");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles a player error in order: an AV1 decoding failure rebuilds the view with H.264;
     * errors from view 115 go to handleResolutionVastViewError with per-resolution event names;
     * errors from the original view retry or end playback; errors from any other view are ignored.
     */
    @Override
    public void onVastViewError(int viewId, int error) {
        String model = Build.MODEL;
        Logger.info(TAG, "onVastViewError viewId: " + viewId + " error " + error + ", devise_model=" + model);
        StatsReporter.getInstance().report("vast_video_play_error", playType);
        if (error == -2101003 || error == -20040003) {
            // AV1 playback failed: fall back to H.264
            shouldReplaceUrl = true;
            switchDecodeModel(VideoConstants.DecodeModelType.MODEL_264);
            StatsUtil.reportEvent("video_av1_play_failed", "" + error, model);
            return;
        }
        if (viewId != 102) {
            if (viewId != 115) {
                return;
            }
            // Fluent, origin and an unknown resolution fall to the default branch and return
            // without retry or error UI.
            VideoConstants.Resolution activeResolution = getActiveResolution();
            if (activeResolution != null) {
                VideoConstants.Resolution resolution;
                String p2pErrorEvent;
                String noP2pErrorEvent;
                switch (activeResolution) {
                    case RESOLUTION_360P:
                        resolution = VideoConstants.Resolution.RESOLUTION_360P;
                        p2pErrorEvent = "vast_video_360P_p2p_play_error";
                        noP2pErrorEvent = "vast_video_360P_not_p2p_play_error";
                        break;
                    case RESOLUTION_480P:
                        resolution = VideoConstants.Resolution.RESOLUTION_480P;
                        p2pErrorEvent = "vast_video_480P_p2p_play_error";
                        noP2pErrorEvent = "vast_video_480P_not_p2p_play_error";
                        break;
                    case RESOLUTION_720P:
                        resolution = VideoConstants.Resolution.RESOLUTION_720P;
                        p2pErrorEvent = "vast_video_720P_p2p_play_error";
                        noP2pErrorEvent = "vast_video_720P_not_p2p_play_error";
                        break;
                    case RESOLUTION_1080P:
                        resolution = VideoConstants.Resolution.RESOLUTION_1080P;
                        p2pErrorEvent = "vast_video_1080P_p2p_play_error";
                        noP2pErrorEvent = "vast_video_1080P_not_p2p_play_error";
                        break;
                    default:
                        return;
                }
                handleResolutionVastViewError(error, resolution, p2pErrorEvent, noP2pErrorEvent);
            }
            return;
        }
        // The original view follows a fixed order: a pending retry flag is cleared and the current
        // view told to play; otherwise a P2P-backed view is retried once without P2P; otherwise
        // the error UI is shown and the retry flags cleared.
        if (usedP2p) {
            StatsReporter.getInstance().report("vast_video_original_p2p_play_error");
        } else {
            StatsReporter.getInstance().report("vast_video_original_not_p2p_play_error");
        }
        if (originalRetrying) {
            originalRetrying = false;
            setCurrentVastViewPlay(true);
        } else if (canRetryWithoutP2p()) {
            retryWithoutP2p(error);
            StatsReporter.getInstance().report("vast_video_retry_play_without_p2p");
        } else {
            handleVideoPlayError(error);
            hardDecodeRetrying = false;
            originalRetrying = false;
        }
    }

    /**
     * Reports the error under the P2P or non-P2P event name, then picks one action. During a
     * resolution change the change is abandoned with state 12 and the current view resumes. A view
     * that used P2P is retried without it. Error -1200001 refreshes the playlist lookup and
     * replays. Anything else shows the error UI.
     */
    public final void handleResolutionVastViewError(int error, VideoConstants.Resolution resolution,
                                                    String p2pErrorEvent, String noP2pErrorEvent) {
        Logger.info(TAG, "resolutionVastViewError error:" + error + " resolution:" + resolution);
        if (usedP2p) {
            StatsReporter.getInstance().report(p2pErrorEvent);
        } else {
            StatsReporter.getInstance().report(noP2pErrorEvent);
        }
        if (changingResolution) {
            changingResolution = false;
            if (viewCallback != null) {
                // State 12 is the same code onResolutionSwitched sends when a switch fails; 10 is
                // sent when a change starts and 11 on success.
                viewCallback.onResolutionChangeState(resolution, 12);
            }
            setCurrentVastViewPlay(true);
        } else if (canRetryWithoutP2p()) {
            retryWithoutP2p(error);
            StatsReporter.getInstance().report("vast_video_retry_play_without_p2p");
        } else if (error == -1200001) {
            refreshAndReplay(resolution);
        } else {
            handleVideoPlayError(error);
            hardDecodeRetrying = false;
            changingResolution = false;
        }
    }

    @Override
    public void onPlayErrorStats(int viewId, String errorCategory) {
        Logger.info(TAG, "onPlayErrorStats viewId: " + viewId + ", statsResult=" + errorCategory);
    }

    /**
     * Rebuilds the current view with software decoding at the saved position. Ignored while a
     * retry or resolution change is running, so one failure does not queue several rebuilds.
     */
    @Override
    public void onHardDecodeError(int viewId, int error) {
        Logger.info(TAG, "onVastViewHardDecodeError");
        if (originalRetrying || hardDecodeRetrying || changingResolution) {
            return;
        }
        Message message = eventHandler.obtainMessage();
        // Offline play rebuilds the original view (10003) only when it is on screen; online play
        // rebuilds view 115 for the active resolution. If neither case applies, what keeps its
        // default 0, which falls to the handler's default branch.
        if (!isOnlinePlay()) {
            if (currentViewId == 102) {
                message.what = 10003;
            }
        } else if (currentViewId == 115) {
            VideoConstants.Resolution activeResolution = getActiveResolution();
            if (activeResolution != null) {
                switch (activeResolution) {
                    case RESOLUTION_360P:
                        message.what = 10010;
                        break;
                    case RESOLUTION_480P:
                        message.what = 10011;
                        break;
                    case RESOLUTION_720P:
                        message.what = 10012;
                        break;
                    case RESOLUTION_1080P:
                        message.what = 10013;
                        break;
                    case RESOLUTION_FLUENT:
                        message.what = 10009;
                        break;
                    default:
                        break;
                }
            }
        }
        // A position is added only when one has been recorded, so createVastView and the 10003
        // message seek only when it is above 0.
        Bundle bundle = new Bundle();
        if (playRecord.getPosition() > 0) {
            bundle.putInt("msg_key_play_position", playRecord.getPosition());
        }
        // The explicit software mode overrides getDecodeMode when the view is rebuilt.
        bundle.putInt(
                "msg_key_decode_mode", ISettingConstant.DecodeMode.DECODE_SW.valueOf()
        );
        message.setData(bundle);
        if (viewCallback != null) {
            viewCallback.showLoading();
        }
        // Set before sending so callbacks that arrive before the rebuild hit the guard at the top.
        hardDecodeRetrying = true;
        eventHandler.sendMessage(message);
    }

    /**
     * The parameter currentViewId names the reporting view and shadows the field, which
     * this.currentViewId reads; the local currentResolution likewise shadows the field. Cache
     * state 0 means buffering started; anything else means it ended.
     */
    @Override
    public void onBufferingStatus(int currentViewId, int cacheState, int level) {
        Logger.info(TAG, "onVastViewBufferingStatus viewId: " + currentViewId + " status:" + cacheState);
        boolean isBuffering = cacheState == 0;
        switch (currentViewId) {
            case 102:
                originalBuffering = isBuffering;
                break;
            case 115:
                VideoConstants.Resolution currentResolution = getActiveResolution();
                if (currentResolution != null) {
                    switch (currentResolution) {
                        case RESOLUTION_360P:
                            p360Buffering = isBuffering;
                            break;
                        case RESOLUTION_480P:
                            p480Buffering = isBuffering;
                            break;
                        case RESOLUTION_720P:
                            p720Buffering = isBuffering;
                            break;
                        case RESOLUTION_1080P:
                            p1080Buffering = isBuffering;
                            break;
                        case RESOLUTION_FLUENT:
                            fluentBuffering = isBuffering;
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // The loading UI follows the flag of the source on screen, not necessarily the reporting
        // view. After a switch to the original view the resolution is ORIGIN, so only the first
        // check applies.
        if (this.currentViewId == 102) {
            updateBufferingUi(originalBuffering);
        }
        if (this.currentResolution == VideoConstants.Resolution.RESOLUTION_1080P) {
            updateBufferingUi(p1080Buffering);
        }
        if (this.currentResolution == VideoConstants.Resolution.RESOLUTION_720P) {
            updateBufferingUi(p720Buffering);
        }
        if (this.currentResolution == VideoConstants.Resolution.RESOLUTION_480P) {
            updateBufferingUi(p480Buffering);
        }
        if (this.currentResolution == VideoConstants.Resolution.RESOLUTION_360P) {
            updateBufferingUi(p360Buffering);
        }
        if (this.currentResolution == VideoConstants.Resolution.RESOLUTION_FLUENT) {
            updateBufferingUi(fluentBuffering);
        }
        // When buffering starts while loading is shown, the toast is scheduled 5 s later; when
        // buffering ends, the pending toast is removed.
        if (cacheState == 0) {
            if (viewCallback != null && viewCallback.isLoadingShown()) {
                scheduleToastTask();
            }
            return;
        }
        cancelTimeoutTask();
    }

    @Override
    public void recordTimeStamp(String action, long time) {
        statsReporter.recordTime(action, time);
    }

    /**
     * Converts seconds to milliseconds as a long, so 90 gives 90000 without int overflow.
     */
    public void setStartPositionMs(int startPositionSec) {
        startPositionMs = startPositionSec * 1000L;
    }

    /**
     * Does nothing without an active view; otherwise the stats listener is added to that view
     * before the rate is set.
     */
    @Override
    public void setPlaySpeed(float speed, int quality, IPlayer.IPlaySpeedStatsListener listener) {
        VastView activeVastView = getActiveVastView();
        if (activeVastView == null) {
            return;
        }
        activeVastView.addListener(listener);
        activeVastView.setPlayRate(speed);
    }

    /**
     * Re-applies operation types for the current info; skipped when the view is destroyed or the
     * provider or info is missing.
     */
    public void updateOperationTypes() {
        if (viewCallback == null || viewCallback.isDestroyed() || videoSourceProvider == null
                || videoInfo == null) {
            return;
        }
        playerHost.applyOperationTypes(videoSourceProvider.getVideoOperationTypes(videoInfo),
                videoSourceProvider, videoInfo);
    }

    /**
     * Seeks the active view, converting seconds to milliseconds; without an active view the
     * request is dropped.
     */
    public void seekTo(int positionSec) {
        Logger.info(TAG, "seek second is " + positionSec);
        VastView activeVastView = getActiveVastView();
        if (activeVastView != null) {
            activeVastView.seekTo(positionSec * 1000L);
        }
    }

    /**
     * Returns when the given view is already current. Otherwise the active view is stopped if
     * paused or playing and removed from the container.
     */
    public void removeVastViewFromLayout(VastView vastView) {
        if (containerLayout == null || vastView == null || currentViewId == vastView.getId()) {
            return;
        }
        VastView active = getActiveVastView();
        if (active != null && (active.isPaused() || active.isPlaying())) {
            active.stop();
            recordStat("add_to_layout_vast_view_stop_time", String.valueOf(System.currentTimeMillis()));
        }
        containerLayout.removeView(active);
    }

    /**
     * A transient loss sets resumeOnFocus so that regaining focus resumes playback once. A
     * permanent loss pauses and clears it.
     */
    @Override
    public void onFocusChange(int viewId, int focusState) {
        Logger.info(TAG, "focusChange=" + focusState);
        VastView activeVastView = getActiveVastView();
        // Focus events from a view that is not on screen are ignored.
        if (viewId != currentViewId || activeVastView == null) {
            return;
        }
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeOnFocus && activeVastView.isPaused()) {
                    activeVastView.play();
                    if (viewCallback != null) {
                        viewCallback.onPlaying();
                    }
                }
                resumeOnFocus = false;
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss while paused leaves resumeOnFocus false, so regaining focus
                // does not start playback the user had paused.
                if (!isPlaying()) {
                    return;
                }
                resumeOnFocus = true;
                pauseForFocus();
                return;
            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnFocus = false;
                if (!isPlaying()) {
                    return;
                }
                pauseForFocus();
                return;
            default:
                return;
        }
    }

    /**
     * Adds the time since the last tick to the per-source counters, reports the same interval as
     * one play duration, then moves the baseline. Example: a tick 4 s after the last adds 4 to the
     * active counter and reports "4000".
     */
    @Override
    public void onPlayTick() {
        recordPlayDuration();
        StatsReporter.getInstance().reportDuration("vast_video_play_once_duration", true,
                String.valueOf(SystemClock.elapsedRealtime() - lastTickTime));
        lastTickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Resets the baseline so time spent before playback started is not counted.
     */
    @Override
    public void onPlayStarted(int viewId) {
        lastTickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPlayerSettingChanged(Boolean isNeedReload) {
        viewCallback.onSettingChanged(isNeedReload);
    }

    /**
     * Stats are reported first, while the counters still hold this session's values. Both players
     * are stopped and destroyed and the fields set to null by releaseVastView. The executor is
     * shut down, which still lets queued history writes finish.
     */
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        reportAndResetStats();
        NetworkMonitor monitor = networkMonitor;
        if (monitor != null) {
            monitor.release(context);
            networkMonitor = null;
        }
        originalVastView = releaseVastView(originalVastView);
        newVastView = releaseVastView(newVastView);
        executor.shutdown();
    }

    /**
     * Plays or pauses whichever player is on screen; with none on screen, nothing happens.
     */
    public void setCurrentVastViewPlay(boolean play) {
        if (originalVastView != null && originalVastView.getId() == currentViewId) {
            setVastViewPlaying(play, originalVastView);
        } else if (newVastView != null && newVastView.getId() == currentViewId) {
            setVastViewPlaying(play, newVastView);
        }
    }

    public final void setVastViewPlaying(boolean shouldPlay, VastPlayer player) {
        if (shouldPlay) {
            player.playVast();
        } else {
            player.pauseVast();
        }
    }

    /**
     * Stops and destroys the player, then returns null in every case, so callers assign the result
     * back to clear their field.
     */
    public final VastPlayer releaseVastView(VastPlayer vastPlayer) {
        if (vastPlayer != null) {
            vastPlayer.stop();
            vastPlayer.destroyPlayer();
            vastPlayer = null;
        }
        return vastPlayer;
    }

    /**
     * Ends any pending switch in the host's task container and releases it, then tells the UI the
     * view is prepared.
     */
    public final void cancelSwitchTasks() {
        ResolutionTaskContainer taskContainer = playerHost.getTaskContainer();
        if (taskContainer != null) {
            taskContainer.cancelSwitch();
            taskContainer.release();
        }
        if (viewCallback != null) {
            viewCallback.onPrepared();
        }
    }

    /**
     * Builds or reuses a player view for one resolution and starts it. This runs in a fixed order.
     * First a resolution task is registered so getActiveResolution can see it. A lookup for a
     * preloaded cache is queued in the background. Then the view is prepared, its decode mode,
     * headers and P2P settings are set, the play URL is built, and the view is put on screen.
     * Playback starts 100 ms later. Returns null, leaving the field cleared, when videoSourceName
     * is null or no path can be built; in the latter case the view's player is released first.
     */
    public final VastPlayer createVastView(Bundle extras, boolean hasSavedPosition, VideoInfo videoSourceName,
                                           VastPlayer vastView, int viewId,
                                           final VideoConstants.Resolution resolution) {
        ResolutionTask task;
        // Origin and any other value get no task, so nothing is registered for them.
        switch (resolution) {
            case RESOLUTION_360P:
                task = new Resolution360Task();
                break;
            case RESOLUTION_480P:
                task = new Resolution480Task();
                break;
            case RESOLUTION_720P:
                task = new Resolution720Task();
                break;
            case RESOLUTION_1080P:
                task = new Resolution1080Task();
                break;
            case RESOLUTION_FLUENT:
                task = new ResolutionFluentTask();
                break;
            default:
                task = null;
                break;
        }
        ResolutionTaskContainer taskContainer = playerHost.getTaskContainer();
        if (taskContainer != null && task != null) {
            taskContainer.addTask(task);
        }
        if (videoSourceName == null) {
            viewCallback.showError(VideoConstants.ErrorType.NO_NETWORK, -1000);
            return null;
        }
        // An existing view is stopped and reused rather than recreated; a new one is created with
        // the given id and this presenter as its listener.
        if (vastView == null) {
            recordStat("create_vast_view_time", String.valueOf(System.currentTimeMillis()));
            vastView = new VastPlayer(context);
            vastView.init(viewId, this);
        } else {
            vastView.stop();
            recordStat("vast_view_stop_time", String.valueOf(System.currentTimeMillis()));
        }
        // The job and the delayed start need an effectively final reference to the view.
        final VastPlayer finalVastView = vastView;
        if (isPreloadCacheEnabled()) {
            // The cache path is set from the job's thread, so it may reach the view after prepare
            // below has run.
            JobExecutor.INSTANCE.submit(new BaseJob("SelectPreloadM3U8Job") {
                @Override
                public void run() {
                    PreloadM3U8 preloadM3U8;
                    switch (resolution) {
                        case RESOLUTION_360P:
                            preloadM3U8 = PreloadCache.findPreload(context, getVideoMd5(),
                                    VideoConstants.Resolution.RESOLUTION_360P);
                            break;
                        case RESOLUTION_480P:
                            preloadM3U8 = PreloadCache.findPreload(context, getVideoMd5(),
                                    VideoConstants.Resolution.RESOLUTION_480P);
                            break;
                        case RESOLUTION_720P:
                            preloadM3U8 = PreloadCache.findPreload(context, getVideoMd5(),
                                    VideoConstants.Resolution.RESOLUTION_720P);
                            break;
                        case RESOLUTION_1080P:
                            preloadM3U8 = PreloadCache.findPreload(context, getVideoMd5(),
                                    VideoConstants.Resolution.RESOLUTION_1080P);
                            break;
                        case RESOLUTION_FLUENT:
                            preloadM3U8 = PreloadCache.findPreload(context, getVideoMd5(),
                                    VideoConstants.Resolution.RESOLUTION_FLUENT);
                            break;
                        default:
                            preloadM3U8 = null;
                            break;
                    }
                    if (preloadM3U8 != null) {
                        finalVastView.setPlayCachePath(preloadM3U8.getCacheRootPath(), preloadM3U8.getCacheKey());
                        Logger.info(TAG,
                                "setPlayCachePath start play cache:" + preloadM3U8.getCacheKey() + "   ,   "
                                        + preloadM3U8.getCacheRootPath());
                    }
                }
            });
        }
        vastView.setFsid(videoSourceName.getFsid());
        vastView.prepare();
        vastView.setEnableCustomHls(true);
        vastView.setMediaSource(ISettingConstant.MediaSourceEnum.NETDISK_SOURCE);
        // A position from the message seeks this view and marks the position as handled, so the
        // saved-position seek further down is skipped.
        if (extras != null && extras.getInt("msg_key_play_position", 0) > 0) {
            seekVastView(extras.getInt("msg_key_play_position"), vastView);
            hasSavedPosition = true;
        }
        // A decode mode passed in the message, such as the software-decode request sent by
        // onHardDecodeError, is applied. Without one, getDecodeMode is applied: software decoding
        // for AV1, hardware decoding otherwise.
        if (extras != null && extras.containsKey("msg_key_decode_mode")) {
            int decodeMode = extras.getInt(
                    "msg_key_decode_mode", ISettingConstant.DecodeMode.DECODE_HW.valueOf()
            );
            vastView.setDecodeMode(ISettingConstant.DecodeMode.getEnum(decodeMode));
            Logger.info(TAG, "set decode mode " + decodeMode);
        } else {
            ISettingConstant.DecodeMode mode = getDecodeMode();
            Logger.info(TAG, "setDecodeMode " + mode.name());
            vastView.setDecodeMode(mode);
        }
        if (resolution == VideoConstants.Resolution.RESOLUTION_720P && isSmoothEnabled()) {
            vastView.setEnableCustomHls(false);
        }
        // Online sources get the auth headers; P2P is set up unless the message asks for a retry
        // without it.
        if (videoSourceName.isOnline()) {
            setHttpHeaders(vastView);
            if (extras != null && extras.getBoolean("msg_key_not_use_p2p", false)) {
                Logger.info(TAG, "not use p2p ");
            } else {
                setP2pParams(vastView);
            }
            String adToken = videoSourceName.getAdToken();
            if (resolution == VideoConstants.Resolution.RESOLUTION_720P && isSmoothEnabled()) {
                String url;
                Logger.info(TAG, "720分辨率中符合条件的用dlink播");
                url = videoSourceName.getDlink();
                if (!TextUtils.isEmpty(adToken) && !TextUtils.isEmpty(url) && !url.contains("adToken=")) {
                    url = url + (url.contains("?") ? "&" : "?") + "adToken=" + Uri.encode(adToken, "utf-8");
                }
                url = addUrlParam(appendBotUk(shouldReplaceUrl ? addPlayModelParam(url) : url),
                        "resolution", VideoConstants.getResolutionName(resolution).toLowerCase());
                PlayUrlSetter.setPlayUrl(vastView, url);
                recordStat("set_file_path_time", String.valueOf(System.currentTimeMillis()));
                recordStat("set_file_path", url);
                Logger.info(TAG, "origin url: " + url);
            } else {
                // The local path is rewritten for the resolution; a cached local playlist replaces
                // it when preload caching is on. An empty result releases the view and returns
                // null.
                String url = getResolutionUrl(videoSourceName.getLocalPath(), resolution);
                if (videoSourceName.hasLocalM3u8() && isPreloadCacheEnabled()) {
                    url = videoSourceName.getLocalM3u8Path();
                    Logger.info(TAG, "命中本地m3u8, url: " + url);
                }
                String onlineUrl = getResolutionUrl(videoSourceName.getOnlinePlayUrl(), resolution);
                if (TextUtils.isEmpty(url)) {
                    return releaseVastView(vastView);
                }
                // Online URL: the ad token is appended, or, when shouldReplaceUrl is set, the
                // resolution-rewritten online URL is tagged with trans=h264:1 instead, and the ad
                // token is not added. bot_uk and the lower-case resolution name follow.
                if (UrlChecker.isOnlineUrl(url)) {
                    String tokenUrl = appendAdToken(url, adToken);
                    url = addUrlParam(appendBotUk(shouldReplaceUrl ? addPlayModelParam(onlineUrl) : tokenUrl),
                            "resolution", VideoConstants.getResolutionName(resolution).toLowerCase());
                    Logger.info(TAG, "在线播放地址 : " + url);
                } else {
                    // Local playlist: the view plays the local file, while the tagged online URL
                    // is passed separately through setOnlineUrl.
                    Logger.info(TAG, "命中了本地缓存的m3u8文件, 把在线的m3u8地址也传给sdk : " + onlineUrl);
                    if (shouldReplaceUrl) {
                        onlineUrl = addPlayModelParam(onlineUrl);
                    }
                    onlineUrl = addUrlParam(appendBotUk(onlineUrl),
                            "resolution", VideoConstants.getResolutionName(resolution).toLowerCase());
                    vastView.setOnlineUrl(onlineUrl);
                    recordStat("set_update_url_time", String.valueOf(System.currentTimeMillis()));
                    recordStat("set_update_url", onlineUrl);
                }
                recordStat("set_file_path_time", String.valueOf(System.currentTimeMillis()));
                recordStat("set_file_path", url);
                // With multi-soundtrack enabled, an online URL gets trans=dash:1, or an existing
                // trans value gets ";dash:1" appended: other parameters are copied, trans is
                // skipped by copyQueryParam, and the combined trans is added last. The check is a
                // substring test on the whole URL.
                if (UrlChecker.isOnlineUrl(url) &&
                        FeatureSwitch.INSTANCE.isEnabled("video_enable_multi_soundtrack")) {
                    if (!url.contains("trans")) {
                        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                        uriBuilder.appendQueryParameter("trans", "dash:1");
                        url = uriBuilder.toString();
                    } else {
                        Uri uri = Uri.parse(url);
                        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                        uriBuilder.clearQuery();
                        String trans = uri.getQueryParameter("trans") + ";dash:1";
                        uri.getQueryParameterNames().forEach(
                                param -> VideoPlayerPresenter.copyQueryParam(uriBuilder, uri, param));
                        uriBuilder.appendQueryParameter("trans", trans);
                        url = uriBuilder.toString();
                    }
                }
                Logger.info(TAG, "视频sdk在线播放地址 online：" + url);
                currentPlayUrl = url;
                PlayUrlSetter.setPlayUrl(vastView, url);
                // Subtitles come from the online URL when a local playlist is playing, and from
                // the play URL otherwise.
                String subLocalPath =
                        videoSourceName.hasLocalM3u8() && isPreloadCacheEnabled() ? onlineUrl : url;
                String subtitleUrl = getInsideSubtitleUrl(subLocalPath, videoSource.getTypeParam());
                playerHost.getSubtitleHelper().resetSubtitle(false);
                vastView.setPaninsideSubtitleOption(true, subtitleUrl);
                playerHost.getSubtitleHelper().setSubtitleUrl(subtitleUrl);
                // A failure to register the subtitle-list listener is logged and does not stop
                // playback setup.
                try {
                    vastView.addListener((IPlayer.IChangeSubtitleListListener) (player, width,
                                                                                height, msg) ->
                            onSubtitleListLoaded(finalVastView, player, width, height, msg)
                    );
                } catch (Exception exception) {
                    Logger.error(TAG, "获取视频字幕列表失败：", exception);
                }
            }
            // Sound-track listeners are registered for online sources only and pass results to the
            // host.
            vastView.addListener((IPlayer.IGetAudioTrackSuccess) (player, msg) -> onSoundTrackLoaded(player, msg));
            vastView.addListener((IPlayer.ISwitchAudioSuccess) player -> onSoundTrackSwitched(player));
            vastView.addListener((IPlayer.ISwitchError) (player, what, errCode) ->
                    onSoundTrackSwitchFailed(player, what, errCode));
        }
        // During a resolution change the view is added hidden without autoplay and does not become
        // current. Otherwise it replaces the layout, becomes current, resets the control bar, and
        // seeks to the saved position unless a message position was applied.
        if (changingResolution) {
            vastView.setAutoPlay(false);
            addViewToLayout(vastView);
        } else {
            vastView.setAutoPlay(true);
            replaceVastViewInLayout(vastView);
            resetControlBar();
            if (!hasSavedPosition) {
                seekToSavedPositionOn(vastView);
            }
        }
        bindVastView(vastView);
        Logger.info(TAG, "准备完毕，开始播放");
        recordStat("fsid", videoSourceName.getFsid());
        recordStat("vast_view_type", String.valueOf(viewId));
        recordVastViewStart();
        // Starts the view 100 ms later through startVastView, which also seeks the active view to
        // the saved position.
        vastView.postDelayed(() -> startVastView(finalVastView), 100L);
        addSubtitleSwitch(vastView);
        return vastView;
    }

    /**
     * Adds a view hidden on top of the current one without changing currentViewId, so it can
     * prepare in the background. Skipped when the container is missing or the view is already
     * current.
     */
    public void addViewToLayout(VastView vastView) {
        if (containerLayout == null || vastView == null || currentViewId == vastView.getId()) {
            return;
        }
        Logger.info(TAG, "add view id is " + vastView.getId());
        // Android throws when adding a view that already has a parent, so it is detached first.
        ViewGroup viewParent = ((ViewGroup) vastView.getParent());
        if (viewParent != null) {
            viewParent.removeView(vastView);
        }
        // -1, -1 is MATCH_PARENT in both directions, centred.
        vastView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        vastView.setVisibility(View.INVISIBLE);
        containerLayout.addView(vastView);
        String viewType = "other_vast";
        switch (vastView.getId()) {
            case 102:
                viewType = "origin_vast";
                break;
            case 115:
                viewType = "new_vast";
                break;
        }
        statsReporter.recordTime(viewType + "_add_to_layout",
                System.currentTimeMillis());
    }

    /**
     * Runs from the delayed post; the seek acts on the active view, so it reaches this view only
     * if it is on screen.
     */
    private void startVastView(VastPlayer videoVastView) {
        if (videoVastView != null) {
            videoVastView.start();
            seekToSavedPosition();
            Logger.info(TAG, "videoVastView start");
        }
    }

    /**
     * Records the start time, then calls start and stop on the stats reporter back to back.
     */
    public final void recordVastViewStart() {
        recordStat("start_vast_view_time", String.valueOf(System.currentTimeMillis()));
        statsReporter.start();
        statsReporter.stop();
    }

    /**
     * Seeks the active view only for a positive saved position; 0 or -1 clears the saved seek
     * instead. Example: 75 seeks to 75 s, 0 clears.
     */
    public final void seekToSavedPosition() {
        int seekPosition = playRecord.getSeekPosition();
        if (seekPosition != -1 && seekPosition > 0) {
            Logger.info(TAG, "seek to: " + seekPosition);
            seekTo(seekPosition);
        } else {
            playRecord.clearSeek();
        }
    }

    /**
     * Same rule as seekToSavedPosition, but applied to the given view rather than the active one.
     */
    public final void seekToSavedPositionOn(VastView vastView) {
        int position = playRecord.getSeekPosition();
        if (position != -1 && position > 0) {
            Logger.info(TAG, "seek to: " + position);
            seekVastView(position, vastView);
        } else {
            playRecord.clearSeek();
        }
    }

    /**
     * Always builds with id 115 and stores the result, which is null when creation fails.
     */
    public final void initNewVastView(Bundle extras, boolean hasSavedPosition, VideoInfo videoSourceName,
                                      VideoConstants.Resolution resolution) {
        newVastView = createVastView(extras, hasSavedPosition, videoSourceName, newVastView,
                115, resolution);
    }

    /**
     * Stops the active view if it is paused or playing, clears the container so only the new view
     * remains, and makes it current. Skipped when it is already current.
     */
    public final void replaceVastViewInLayout(VastView vastView) {
        if (containerLayout == null || vastView == null || currentViewId == vastView.getId()) {
            return;
        }
        VastView active = getActiveVastView();
        if (active != null && (active.isPaused() || active.isPlaying())) {
            active.stop();
            recordStat("add_to_layout_vast_view_stop_time", String.valueOf(System.currentTimeMillis()));
        }
        Logger.info(TAG, "add view id is " + vastView.getId());
        containerLayout.removeAllViews();
        vastView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        containerLayout.addView(vastView);
        currentViewId = vastView.getId();
    }

    /**
     * Builds the header string from an ndus cookie and appends CRLF only when the result is
     * non-empty; the user agent comes from the user config.
     */
    public final void setHttpHeaders(VastView vastView) {
        if (vastView == null) {
            return;
        }
        String ndus = AccountInfo2.INSTANCE.getNdus();
        String httpNdusCookie = "Cookie: ndus=" + ndus;
        HttpHeaderBuilder httpHeaderBuilder = new HttpHeaderBuilder(ndus);
        String headers = httpHeaderBuilder.build(httpHeaderBuilder.parse(httpNdusCookie));
        vastView.setCustomHttpHeader(!TextUtils.isEmpty(headers) ? headers + "\r\n" : headers);
        vastView.setUserAgent(UserConfig.INSTANCE.getUserAgent());
    }

    /**
     * Sets P2P parameters for one view. They are set only when the helper's port parses to a
     * positive number: an unparseable port leaves -1 and falls to the no-P2P branch. The helper is
     * started first if not ready.
     */
    public final void setP2pParams(VastView vastView) {
        if (vastView == null) {
            return;
        }
        if (!hasVideoInfo()) {
            return;
        }
        String[] uks = getUkAndPuk();
        int port = -1;
        String host;
        String fsid;
        String path;
        int pid;
        String p2pSetParamNum;
        if (hasVideoInfo() && (videoInfo.isOnline() || videoSource.isOfflineSmoothDownloadBySDK(context))
                && p2pHelper != null) {
            if (!p2pHelper.isReady()) {
                Logger.info(TAG, "init p2p now then video player can use p2p");
                p2pHelper.start(ContextProvider.getContext());
            }
            try {
                port = Integer.parseInt(p2pHelper.getPort());
            } catch (Exception ignored) {
            }
            // The player reaches the P2P service through this loopback host and port.
            host = "127.0.0.1:" + p2pHelper.getPort();
            fsid = getFsid();
            path = Uri.encode(getPlayUk());
            pid = videoInfo.getPid();
            Logger.info(TAG, "p2p ip port: " + host);
        } else {
            host = null;
            fsid = null;
            path = null;
            pid = 0;
        }
        // View 102 may use original-file P2P, and 103 or 115 smooth P2P; the 720P exceptions
        // depend on isSmoothEnabled.
        int vastId = vastView.getId();
        boolean originUse = vastId == 103 || vastId == 115;
        boolean originP2pUse = vastId == 102
                || ((getActiveResolution() == VideoConstants.Resolution.RESOLUTION_720P) && isSmoothEnabled());
        boolean smoothP2pUse = originUse &&
                (getActiveResolution() != VideoConstants.Resolution.RESOLUTION_720P || !isSmoothEnabled());
        boolean privilegeVideoOriginalP2pPlayEnabled =
                FeatureSwitch.INSTANCE.isEnabled("privilege_video_original_p2p_play_enabled");
        boolean privilegeVideoSmoothP2pPlayEnabled =
                FeatureSwitch.INSTANCE.isEnabled("privilege_video_smooth_p2p_play_enabled");
        Logger.info(TAG, "setP2pParams privilegeVideoOriginalP2pPlayEnabled: " +
                privilegeVideoOriginalP2pPlayEnabled);
        Logger.info(TAG, "setP2pParams privilegeVideoSmoothP2pPlayEnabled: " +
                privilegeVideoSmoothP2pPlayEnabled);
        Logger.info(TAG, "setP2pParams isOfflineSmoothDownloadBySDK: " +
                videoSource.isOfflineSmoothDownloadBySDK(context));
        // Original P2P needs its feature flag. Smooth P2P needs video info and either SDK offline
        // download or its own flag.
        if (originP2pUse && (port > 0) && privilegeVideoOriginalP2pPlayEnabled) {
            String p2pVersion = UserConfig.INSTANCE.getP2pVersion();
            String p2pSdkVersion = P2P.getInstance().getSdkVersion();
            Logger.info(TAG, "origin setP2pParams, path:" + path);
            Logger.info(TAG, "origin setP2pParams, fsid:" + fsid);
            Logger.info(TAG, "origin setP2pParams, uk:" + uks[0]);
            Logger.info(TAG, "smooriginoth setP2pParams, puk:" + uks[1]);
            vastView.setP2pCommonParam(host, path, fsid, pid, uks[0], uks[1]);
            vastView.setEnableDashP2P(PlayerConfig.isDashP2pEnabled());
            vastView.setEnableDashFallback(PlayerConfig.isDashFallbackEnabled());
            vastView.setP2PTimeout(PlayerConfig.getP2pTimeout(), PlayerConfig.getP2pBackupTimeout());
            vastView.setP2pOriginParam(p2pVersion, p2pSdkVersion);
            Logger.info(TAG, "after setP2pOriginParam, ver:" + p2pVersion + ", sdkVer: " +
                    p2pSdkVersion);
            p2pSetParamNum = "setP2pParams set setP2pOriginParam, ver: " + p2pVersion + ", sdkVer: " +
                    p2pSdkVersion;
        } else if (videoInfo != null && smoothP2pUse && (port > 0)
                && (videoSource.isOfflineSmoothDownloadBySDK(context) || privilegeVideoSmoothP2pPlayEnabled)) {
            String p2pType = getM3u8ResolutionParam(vastId);
            Logger.info("onVastViewUsedP2pListener", "type" + p2pType);
            Logger.info(TAG, "smooth setP2pParams, path:" + path);
            Logger.info(TAG, "smooth setP2pParams, fsid:" + fsid);
            Logger.info(TAG, "smooth setP2pParams, uk:" + uks[0]);
            Logger.info(TAG, "smooth setP2pParams, puk:" + uks[1]);
            // Smooth parameters are applied only when fluent is disabled or the user is a VIP;
            // otherwise the branch only logs. Example: view 115 at 480P with fluent disabled and a
            // valid port gets the type from getM3u8ResolutionParam.
            if ((!PlayerConfig.isFluentEnabled() || PlayerConfig.isFluentEnabled() &&
                    PrivilegeChecker.isVipUser())) {
                vastView.setP2pCommonParam(host, path, fsid, pid, uks[0], uks[1]);
                vastView.setEnableDashP2P(PlayerConfig.isDashP2pEnabled());
                vastView.setEnableDashFallback(PlayerConfig.isDashFallbackEnabled());
                vastView.setP2PTimeout(PlayerConfig.getP2pTimeout(), PlayerConfig.getP2pBackupTimeout());
                vastView.setP2pSmoothParam(p2pType, getVideoMd5());
            }
            Logger.info(TAG, "after setP2pSmoothParam, type:" + p2pType + ", md5: " + getVideoMd5());
            p2pSetParamNum = "setP2pParams set setP2pSmoothParam, type: " + p2pType;
        } else {
            p2pSetParamNum = "setP2pParams not use p2p, not set param";
        }
        Logger.info(TAG, p2pSetParamNum);
    }

    public final void bindVastView(VastView vastView) {
        PlayerBridge.INSTANCE.bind(vastView);
    }

    /**
     * When the stored subtitle switch is off (default on), the view's subtitle is reset with index
     * 0 and an empty name.
     */
    public final void addSubtitleSwitch(VastView vastView) {
        if (!ConfigStore.getStore().getBoolean("subtitle_switch_button", true)) {
            vastView.changeSubtitle(0, "");
        }
    }

    /**
     * True shows loading and buffering; false hides loading. viewCallback is not null-checked
     * here.
     */
    public final void updateBufferingUi(boolean isNeedBuffer) {
        if (isNeedBuffer) {
            viewCallback.showLoading();
            viewCallback.showBuffering();
        } else {
            viewCallback.hideLoading();
        }
    }

    /**
     * False when no view is active.
     */
    @Override
    public boolean isPlaying() {
        VastView vastView = getActiveVastView();
        return (vastView != null) ? vastView.isPlaying() : false;
    }

    public boolean isLiveStream() {
        return false;
    }

    public boolean isP2pDisabled() {
        return false;
    }

    /**
     * Before video info exists, play is treated as online.
     */
    @Override
    public boolean isOnlinePlay() {
        VideoInfo info = videoInfo;
        if (info == null) {
            return true;
        }
        return info.isOnline();
    }

    public boolean isVastPaused() {
        VastView vastView = getActiveVastView();
        return (vastView != null) ? vastView.isPaused() : false;
    }

    public void markUserStopped() {
        userStopped = true;
    }

    /**
     * Maps the resolution to a height value (fluent 180, unlisted values such as 360P and origin
     * 360) and allows it when the hd_video privilege is enabled or the value is strictly between
     * 180 and the premium config. Example with a premium config of 720: 360P and 480P are allowed;
     * 720P, 1080P and fluent need the privilege. Null reports status 1 and returns false.
     */
    public boolean isResolutionAllowed(VideoConstants.Resolution resolution) {
        boolean privilege = false;
        if (resolution == null) {
            StatsUtil.reportEvent("video_quality_privilege_status", String.valueOf(1));
            return false;
        }
        long premiumConfig = FeatureSwitch.INSTANCE.getLong("video_quality_premium_config");
        long resolutionVal;
        switch (resolution) {
            case RESOLUTION_480P:
                resolutionVal = 480L;
                break;
            case RESOLUTION_720P:
                resolutionVal = 720L;
                break;
            case RESOLUTION_1080P:
                resolutionVal = 1080L;
                break;
            case RESOLUTION_FLUENT:
                resolutionVal = 180L;
                break;
            default:
                resolutionVal = 360L;
                break;
        }
        StatsUtil.reportEvent("video_quality_privilege_status", String.valueOf(0),
                String.valueOf(PrivilegeChecker.isVipUser()), "false",
                String.valueOf(resolutionVal > 180L && resolutionVal < premiumConfig),
                String.valueOf(PrivilegeChecker.getPrivilegeStatus(1)));
        if (PrivilegeConfig.Companion.getCurrentPrivilegeConfig("hd_video")
                .isEnable() || (resolutionVal > 180L && resolutionVal < premiumConfig)) {
            privilege = true;
        }
        return privilege;
    }

    /**
     * Parses the track list, reports its size and hands it to the host.
     */
    private void onSoundTrackLoaded(IPlayer player, String msg) {
        List soundTracks = SoundTrackParser.parse(msg);
        StatsUtil.reportEvent("multi_soundtrack_has_soundtracks",
                "" + soundTracks.size());
        this.playerHost.setSoundTracks(soundTracks);
        Logger.debug(TAG, "get soundTrack success：" + msg);
    }

    private void onSoundTrackSwitched(IPlayer player) {
        StatsUtil.reportStat("multi_soundtrack_switch_success");
        this.playerHost.setSoundTrackSwitched(true);
    }

    private void onSoundTrackSwitchFailed(IPlayer player, int what, int errCode) {
        StatsUtil.reportEvent("multi_soundtrack_switch_fail", String.valueOf(errCode));
        this.playerHost.setSoundTrackSwitched(false);
    }

    /**
     * Parses the subtitle list with Gson; if subtitles are enabled and the helper's current
     * subtitle matches one from the player, the helper's subtitle flag is turned off.
     */
    private void onSubtitleListLoaded(VastPlayer videoVastView, IPlayer player, int width, int height, String msg) {
        List subtitles = (List) new Gson().fromJson(msg, new VastSubtitleListType().getType());
        if (subtitles != null && playerHost.getSubtitleHelper().isSubtitleEnabled()
                && SubtitleMatcher.match(videoVastView, subtitles, playerHost.getSubtitleHelper().getSubtitleList(),
                playerHost.getSubtitleHelper().getSubtitleIndex()) != -1) {
            playerHost.getSubtitleHelper().setSubtitleEnabled(false);
        }
    }

    /**
     * Shows the error, hides the control bar (creating it first if needed through getControlBar)
     * and cancels the buffering toast.
     */
    public final void handleVideoPlayError(int errorCode) {
        Logger.info(TAG, "videoPlayError, error=" + errorCode);
        if (viewCallback != null) {
            viewCallback.onPlayError(errorCode);
        }
        if (getControlBar() != null) {
            controlView.setVisible(false);
        }
        cancelTimeoutTask();
    }

    public final boolean hasVideoInfo() {
        return videoInfo != null;
    }

    /**
     * Example: usedP2pViewId 115, current view 115 and usedP2p true gives true; after
     * retryWithoutP2p clears both, it gives false.
     */
    public final boolean canRetryWithoutP2p() {
        return ((usedP2pViewId > 0) && (currentViewId == usedP2pViewId) && usedP2p);
    }

    /**
     * Adds buffer and position in milliseconds and truncates to seconds: 20000 + 45000 gives 65.
     * Without an active view, 0.
     */
    public int getBufferedSeconds() {
        VastView vastView = getActiveVastView();
        if (vastView != null) {
            return (int) ((vastView.getCurrentBufferDuration() + vastView.getCurrentPosition()) / 1000L);
        }
        return 0;
    }

    public final boolean isSmoothEnabled() {
        return false;
    }

    /**
     * Local play: no AV1, no URL tag. Online with AV1 enabled: no tag. Online with AV1 disabled:
     * URLs get trans=h264:1. The not-open case is reported as an AV1 failure with reason localPlay
     * or notOpen.
     */
    public final void checkAv1Support() {
        boolean localPlay = isLocalPlay();
        boolean isOpenAV1 = !localPlay && PlayerConfig.isAv1Enabled();
        shouldReplaceUrl = !localPlay && !isOpenAV1;
        Logger.info(TAG, "isOpenAV1=" + isOpenAV1 + ", shouldChangeUrl=" + shouldReplaceUrl);
        if (!isOpenAV1) {
            StatsUtil.reportEvent("video_av1_play_failed", localPlay ? "localPlay" : "notOpen");
        }
    }

    /**
     * False when the host has no source info.
     */
    public final boolean isLocalPlay() {
        VideoSourceInfo sourceInfo = playerHost.getSourceInfo();
        return sourceInfo != null && sourceInfo.isLocalPlay();
    }

    public void pauseForFocus() {
        pauseVideo();
    }

    /**
     * Returns true when the buffered end is within 2000 of the larger of the two durations.
     * Example: view duration 600000, position 590000 and buffer 9000 give 599000, which is at
     * least 598000, so true.
     */
    public boolean isBufferEnough() {
        VastView active = getActiveVastView();
        boolean flag = false;
        if (active != null) {
            long allDuration = Math.max((videoSource != null ? (int) videoSource.getDuration() :
                    0), active.getDuration());
            long cashedDuration = active.getCurrentBufferDuration() + active.getCurrentPosition();
            long currentPosition = active.getCurrentPosition();
            long cashedDuration1 = active.getCurrentBufferDuration();
            float cutAllDuration = allDuration - 2000.0F;
            Logger.info("isVideoCashedOver", "allDuration = " + allDuration + " currentPosition: " + currentPosition
                    + " cashedDuration: " + cashedDuration1 + " currentPosition + cashedDuration： " + cashedDuration +
                    " cutAllDuration: " + cutAllDuration
            );
            if (cashedDuration >= cutAllDuration) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Synchronized so two source changes cannot interleave their resets. The old view is stopped,
     * the record and retry flags are cleared and videoInfo is set to null, so initVideoInfo starts
     * a fresh info load instead of replaying.
     */
    public synchronized void changeVideoSource(IVideoSource videoSource) {
        VastView active = getActiveVastView();
        if (active != null) {
            active.stop();
            recordStat("change_source_vast_view_stop_time", String.valueOf(System.currentTimeMillis()));
        }
        if (getControlBar() != null) {
            controlView.showEndState();
        }
        playRecord.clear();
        videoInfo = null;
        playRequested = false;
        usedP2pViewId = 0;
        usedP2p = false;
        hardDecodeRetrying = false;
        originalRetrying = false;
        changingResolution = false;
        this.videoSource = videoSource;
        // Stats for the old source are reported before the new one loads.
        reportAndResetStats();
        initVideoInfo();
    }

    /**
     * With info already loaded, only startPlay runs when not playing. Without info a new play
     * controller loads it, calling back onVideoInfoStart, onGetVideoInfoFinish or
     * onVideoInfoError.
     */
    public void initVideoInfo() {
        Logger.info(TAG, "performInitVideoInfo");
        if (hasVideoInfo()) {
            if (!isPlaying()) {
                startPlay();
            }
            return;
        }
        Logger.info(TAG, "VideoPlayerPresenter performInitVideoInfo controller:" + playController +
                " hasHighSpeedPrivilege:" + isPreloadCacheEnabled());
        playController =
                playController == null ? new DefaultPlayController() : new DefaultPlayController();
        playController.initPlay(context, videoSource, this);
    }

    public void resumePlayback() {
        resumeVideo();
    }

    /**
     * A paused active view is resumed at once. Otherwise loading is shown, a pending seek moves
     * into the play record, and one start message is posted; removing any queued one first keeps
     * repeated calls from starting twice. Without video info, nothing happens.
     */
    public void startPlay() {
        VastView activeVastView;
        Logger.info(TAG, "startPlay");
        if (hasVideoInfo()) {
            if ((activeVastView = getActiveVastView()) != null && activeVastView.isPaused()) {
                activeVastView.play();
                if (viewCallback != null) {
                    playTimer.resume();
                    viewCallback.onPlaying();
                }
                return;
            }
            if (viewCallback != null) {
                viewCallback.showLoading();
                viewCallback.setPlayEnded(false);
            }
            if (pendingSeekSeconds != 0) {
                playRecord.setPosition(pendingSeekSeconds);
                pendingSeekSeconds = 0;
            }
            eventHandler.removeMessages(10000);
            eventHandler.sendEmptyMessage(10000);
        }
    }

    /**
     * Stops the active view if there is one; no state or UI is touched.
     */
    public void stopPlay() {
        Logger.info(TAG, "stopPlay");
        VastView vastView = getActiveVastView();
        if (vastView != null) {
            vastView.stop();
        }
    }

    /**
     * The timer is paused only when a view exists, but the UI is told playback paused in either
     * case.
     */
    public void pauseVideo() {
        Logger.info(TAG, "performPauseVideo");
        VastView vastView = getActiveVastView();
        if (vastView != null) {
            vastView.pause();
            playTimer.pause();
        }
        if (viewCallback != null) {
            viewCallback.onPaused();
        }
    }

    /**
     * Mirrors pauseVideo: the view plays and the timer resumes only if a view is active, while the
     * UI is always told playback is running.
     */
    public void resumeVideo() {
        Logger.info(TAG, "performResumeVideo");
        VastView vastView = getActiveVastView();
        if (vastView != null) {
            vastView.play();
            playTimer.resume();
        }
        if (viewCallback != null) {
            viewCallback.onPlaying();
        }
    }

    /**
     * Shows the buffering percentage only when the reporting view is the one in use and is
     * buffering; values above 100 are capped, so 130 shows 100.
     */
    @Override
    public void onBufferingUpdate(int type, int arg1, int cachePercent) {
        Logger.info(TAG, "onVastViewBufferingUpdate viewId: " + type + " cachePercent:" + cachePercent);
        boolean isBufferingUpdate = false;
        switch (type) {
            case 102:
                isBufferingUpdate = isCurrentVastReady(102, originalBuffering);
                break;
            case 115:
                VideoConstants.Resolution currentResolution = getActiveResolution();
                if (currentResolution != null) {
                    switch (currentResolution) {
                        case RESOLUTION_360P:
                            isBufferingUpdate = isCurrentVastReady(115, p360Buffering);
                            break;
                        case RESOLUTION_480P:
                            isBufferingUpdate = isCurrentVastReady(115, p480Buffering);
                            break;
                        case RESOLUTION_720P:
                            isBufferingUpdate = isCurrentVastReady(115, p720Buffering);
                            break;
                        case RESOLUTION_1080P:
                            isBufferingUpdate = isCurrentVastReady(115, p1080Buffering);
                            break;
                        case RESOLUTION_FLUENT:
                            isBufferingUpdate = isCurrentVastReady(115, fluentBuffering);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        if (isBufferingUpdate) {
            int percent = cachePercent > 100 ? 100 : cachePercent;
            String message = TimeFormatter.formatWithArg(
                    context.getResources().getString(ResourceIds.buffering_percent), percent);
            viewCallback.showMessage(message);
        }
    }

    /**
     * Only the two known views mark the record completed and show the end state.
     */
    @Override
    public void onCompletion(int viewId) {
        Logger.info(TAG, "onVastViewCompletion viewId: " + viewId);
        if (viewId == 102 || viewId == 115) {
            playRecord.markCompleted();
            viewCallback.onCompleted(true);
            if (getControlBar() != null) {
                controlView.showEndState();
            }
        }
    }

    public VideoConstants.Resolution getResolution() {
        return currentResolution;
    }

    /**
     * Seeks the given view, not the active one, converting seconds to milliseconds.
     */
    public void seekVastView(int positionSec, VastView vastView) {
        Logger.info(TAG, "seek second is " + positionSec);
        if (vastView != null) {
            vastView.seekTo(positionSec * 1000L);
        }
    }

    /**
     * Recreates the resolution view's player, stores the current position as both position and
     * last position, and posts a single start message so playback resumes there.
     */
    public void reinitVastView() {
        newVastView.destroyPlayer();
        newVastView.initPlayer();
        playRecord.setPosition(playRecord.getPosition());
        playRecord.setLastPosition(playRecord.getPosition());
        eventHandler.removeMessages(10000);
        eventHandler.sendEmptyMessage(10000);
    }

    /**
     * Re-applies the source switch only at 360P or 480P while the resolution view is on screen;
     * other resolutions are left alone.
     */
    public void reswitchLowResolution() {
        if (currentResolution == VideoConstants.Resolution.RESOLUTION_360P
                && newVastView.getId() == currentViewId) {
            switchVideoSource(new Resolution360Task(), VideoConstants.Resolution.RESOLUTION_360P);
            return;
        }
        if (currentResolution == VideoConstants.Resolution.RESOLUTION_480P
                && newVastView.getId() == currentViewId) {
            switchVideoSource(new Resolution480Task(), VideoConstants.Resolution.RESOLUTION_480P);
        }
    }

    /**
     * Records local history, flushes the record and skips reporting when the position is 0 or
     * below, except -1. The report lists the file id parsed as a long; a non-numeric id leaves the
     * list empty and nothing is reported. Play time is sent in whole seconds: a timer total of
     * 125400 ms gives "125".
     */
    public void savePlayHistory(String s, String s2) {
        Logger.info(TAG, "savePlayHistory");
        if (!hasVideoInfo()) {
            return;
        }
        this.recordPlayHistory(this.getDurationSeconds());
        playRecord.flush();
        if (playRecord.getPosition() <= 0 && playRecord.getPosition() != -1) {
            return;
        }
        final RecordReport.Detail detail = new RecordReport.Detail(new ArrayList() {
            {
                try {
                    add(Long.valueOf(VideoPlayerPresenter.this.videoInfo.getFsid()));
                } catch (NumberFormatException ex) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "reportRecentlyWatchedVideo error");
                    }
                }
            }
        }, this.getLastPlayPosition(), this.videoSource.getDuration() * 1000L);
        // An empty id list means the file id could not be parsed.
        if (detail.getFsIds().isEmpty()) {
            return;
        }
        final AccountInfo2 instance = AccountInfo2.INSTANCE;
        String ndus = TextUtils.isEmpty(instance.getNdus()) ? "" : instance.getNdus();
        String puk = TextUtils.isEmpty(instance.getPuk()) ? "" : instance.getPuk();
        // The timer is stopped before its total is read.
        this.playTimer.stop();
        this.reportPlayRecord(ndus, puk, s, s2);
        String playTimeSeconds = "" + this.playTimer.getTotalTime() / 1000L;
        if (this.playerHost != null && this.playerHost.getSourceInfo() != null) {
            StatsUtil.reportEvent("vast_player_play_time", playTimeSeconds, this.playerHost.getSourceInfo().sourceId,
                    this.playerHost.getSourceInfo().shareUrl);
        }
    }

    public final void reportPlayRecord(final String s, final String s2, final String s3, final String s4) {
    }

    /**
     * Runs on the history executor; writes the title, streaming URL without signature, thumbnail,
     * formatted size, duration, start position and its percentage through the history service when
     * one is registered.
     */
    private void recordHistory(final String localPath, final String thumbUrl, final long size, final long duration) {
        if (this.videoInfo == null) {
            return;
        }
        final HistoryService historyService = (HistoryService) ServiceLocator.getService("history-service");
        if (historyService != null) {
            historyService.addHistory(this.videoSource.getTitle(), localPath, this.getShareStreamingUrl(localPath),
                    thumbUrl, TimeFormatter.formatFileSize(size), duration, this.startPositionMs,
                    this.calcPlayPercent(duration, this.startPositionMs), this.videoSource.getServerVideoId(),
                    this.videoSource.isSeries(), this.videoSource.getServerVideoType());
        }
    }

    /**
     * Stats entries are plain key-value strings on the reporter.
     */
    public final void recordStat(final String k, final String v) {
        statsReporter.putStat(k, v);
    }

    /**
     * Used to drop signature parameters: "sign=abc" and "timestamp=1" give false, "path=a" gives
     * true.
     */
    public static boolean isNotSignatureParam(final String param) {
        return !param.startsWith("timestamp=") && !param.startsWith("sign=");
    }

    /**
     * Single switch for every preloaded-playlist lookup and cache path in this presenter.
     */
    public final boolean isPreloadCacheEnabled() {
        return this.preloadConfig.enableCacheVideoWhenPlay;
    }

    /**
     * The argument is not read. 360P, 720P and 1080P map to fixed names; anything else, including
     * 480P and fluent, uses the auto parameter with false.
     */
    public final String getM3u8ResolutionParam(final int n) {
        if (this.getActiveResolution() == VideoConstants.Resolution.RESOLUTION_360P) {
            return "M3U8_AUTO_360";
        }
        if (this.getActiveResolution() == VideoConstants.Resolution.RESOLUTION_720P) {
            return "M3U8_AUTO_720";
        }
        if (this.getActiveResolution() == VideoConstants.Resolution.RESOLUTION_1080P) {
            return "M3U8_AUTO_1080";
        }
        return ResolutionNames.getAutoParam(false);
    }

    /**
     * Replaces the value of the query parameter named by getTypeParam with the name for the
     * resolution. String.replace changes every occurrence of that value in the URL. Example: a
     * value of M3U8_AUTO_480 becomes M3U8_AUTO_720 for 720P. Origin and unlisted resolutions give
     * an empty name, clearing the value; a URL without the parameter is returned unchanged.
     */
    public final String getResolutionUrl(String url, final VideoConstants.Resolution resolution) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String param = Uri.parse(url).getQueryParameter(this.videoSource.getTypeParam());
        String resolutionParam = "";
        if (resolution == VideoConstants.Resolution.RESOLUTION_360P) {
            resolutionParam = "M3U8_AUTO_360";
        } else if (resolution == VideoConstants.Resolution.RESOLUTION_480P) {
            resolutionParam = ResolutionNames.getAutoParam(true);
        } else if (resolution == VideoConstants.Resolution.RESOLUTION_720P) {
            resolutionParam = "M3U8_AUTO_720";
        } else if (resolution == VideoConstants.Resolution.RESOLUTION_1080P) {
            resolutionParam = "M3U8_AUTO_1080";
        } else if (resolution == VideoConstants.Resolution.RESOLUTION_FLUENT) {
            resolutionParam = "M3U8_AUTO_144";
        }
        if (!TextUtils.isEmpty(param)) {
            url = url.replace(param, resolutionParam);
        }
        return url;
    }

    /**
     * Appends the encoded token with ? or & depending on whether a query exists; skipped when the
     * token or URL is empty or any adToken= is already present. Example: "a?b=1" with token "x y"
     * gives "a?b=1&adToken=x%20y".
     */
    public final String appendAdToken(String url, final String adToken) {
        if (!TextUtils.isEmpty(adToken) && !TextUtils.isEmpty(url) && !url.contains("adToken=")) {
            url = url + (url.contains("?") ? "&" : "?") + "adToken=" + Uri.encode(adToken, "utf-8");
        }
        return url;
    }

    /**
     * Adds trans=h264:1 unless some trans= is already in the URL.
     */
    public final String addPlayModelParam(String url) {
        if (!TextUtils.isEmpty(url) && !url.contains("trans=")) {
            url = UrlUtils.appendParam(url, "trans=h264:1");
        }
        Logger.info(TAG, "urlAddPlayModel url" + url);
        return url;
    }

    /**
     * Appends name=value unless the text name= already appears anywhere in the URL, so existing
     * values are never overwritten.
     */
    public final String addUrlParam(String url, final String name, final String value) {
        if (!TextUtils.isEmpty(url) && !url.contains(name + "=")) {
            url = UrlUtils.appendParam(url, name + "=" + value);
        }
        Logger.info(TAG, "urlAddParas url" + url);
        return url;
    }

    /**
     * Replaces the stream type value with M3U8_SUBTITLE_SRT and appends the language; a URL
     * without that parameter is returned without the language. Empty input gives "".
     */
    public static String getInsideSubtitleUrl(String url, final String typeParam) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String queryParameter = Uri.parse(url).getQueryParameter(typeParam);
        if (!TextUtils.isEmpty(queryParameter)) {
            url = url.replace(queryParameter, "M3U8_SUBTITLE_SRT") + "&lang=" + LanguageUtil.getLanguage();
        }
        Logger.info(TAG, "getInsideSubtitleUrl:" + url);
        return url;
    }

    /**
     * Adds bot_uk from the share URL when the host has source info and a value is found.
     */
    public final String appendBotUk(String url) {
        if (this.playerHost != null && this.playerHost.getSourceInfo() != null) {
            String botUk = UrlParamUtil.getBotUk(this.playerHost.getSourceInfo().shareUrl, 10);
            if (!TextUtils.isEmpty(botUk)) {
                url = this.addUrlParam(url, "bot_uk", botUk);
            }
        }
        return url;
    }

    /**
     * Reads the url parameter from the share URL; "" without source info.
     */
    public final String getShareLink() {
        if (this.playerHost != null && this.playerHost.getSourceInfo() != null) {
            return UrlParamUtil.getQueryParam(this.playerHost.getSourceInfo().shareUrl, "url");
        }
        return "";
    }

    /**
     * Only the AV1 model uses software decoding; every other model uses hardware decoding.
     */
    public final ISettingConstant.DecodeMode getDecodeMode() {
        return decodeModel == VideoConstants.DecodeModelType.MODEL_AV1 ? ISettingConstant.DecodeMode.DECODE_SW : ISettingConstant.DecodeMode.DECODE_HW;
    }

    /**
     * Returns null input as "", and non-HTTP or unparseable input unchanged. For a path containing
     * /share/streaming, the URL is rebuilt from protocol, host and path, dropping any port and
     * fragment, and the query keeps only parameters that are not timestamp or sign. Example: the
     * query path=a&sign=s&timestamp=1 becomes path=a.
     */
    public final String getShareStreamingUrl(final String input) {
        String filteredQuery = "";
        if (input == null) {
            return filteredQuery;
        }
        if (!input.startsWith("http://") && !input.startsWith("https://")) {
            return input;
        }
        URL url = null;
        try {
            url = new URL(input);
        } catch (Exception ex) {
        }
        if (url == null) {
            return input;
        }
        if (url.getPath().contains("/share/streaming")) {
            String query = url.getQuery();
            if (query != null) {
                filteredQuery = String.join("&", (List<String>) Stream.of(query.split("&"))
                        .filter(VideoPlayerPresenter::isNotSignatureParam)
                        .collect(Collectors.toList()));
                return url.getProtocol() + "://" + url.getHost() + url.getPath() + (!filteredQuery.isEmpty() ? "?" + filteredQuery : "");
            }
            return url.getProtocol() + "://" + url.getHost() + url.getPath();
        }
        return input;
    }

    /**
     * Removes the pending buffering toast and dispatches event 32 to the dispatcher.
     */
    public final void cancelTimeoutTask() {
        if (this.eventHandler != null) {
            this.eventHandler.removeCallbacks(this.toastRunnable);
        }
        if (this.eventDispatcher != null) {
            this.eventDispatcher.dispatchEvent(32);
        }
    }

    /**
     * Reposts the toast so only one is pending, 5 s after the latest buffering start.
     */
    public final void scheduleToastTask() {
        if (this.eventHandler != null) {
            this.eventHandler.removeCallbacks(this.toastRunnable);
            this.eventHandler.postDelayed(this.toastRunnable, 5000L);
        }
    }

    /**
     * An out-of-range index falls back to the first file. Size, thumbnail and local path are read
     * on the caller's thread; the history write then runs on the single-thread executor.
     */
    public void recordPlayHistory(final long duration) {
        final VideoSourceInfo sourceInfo = this.playerHost.getSourceInfo();
        int currentIndex = sourceInfo.currentIndex;
        if (currentIndex < 0 || currentIndex >= sourceInfo.fileList.size()) {
            currentIndex = 0;
        }
        final CloudFile cloudFile = (CloudFile) sourceInfo.fileList.get(currentIndex);
        final long size = cloudFile.size;
        Thumbs thumbs = cloudFile.thumbs;
        final String thumbUrl = thumbs != null ? thumbs.url1 : null;
        final String localPath = this.videoInfo != null ? this.videoInfo.getLocalPath() : null;
        this.executor.execute(() -> this.recordHistory(localPath, thumbUrl, size, duration));
    }

    /**
     * Duration is in seconds and position in milliseconds. Example: duration 600 and position
     * 150000 ms gives 150 / 600 × 100 = 25. Duration 0 gives 0.
     */
    public final int calcPlayPercent(long duration, long positionMs) {
        if (duration == 0L) {
            return 0;
        }
        return Math.round(positionMs / 1000.0F / duration * 100.0F);
    }

    /**
     * Rejects a request for the current resolution, or any request while a change is already
     * running or before a resolution view exists. It pauses the current view first. Allowed
     * resolutions are loaded 100 ms later by an in-place switch. Disallowed ones go through the
     * VIP check or show an error toast, after which the current view plays on and a later change
     * is accepted.
     */
    public void changeResolution(final VideoConstants.Resolution resolution) {
        Logger.info(TAG, "VideoPlayerPresenter changeVideoResolutionMode resolution:" + resolution +
                " mCurrentreResolution:" + currentResolution + " isChangingResolution:" + changingResolution);
        if (resolution == currentResolution || changingResolution ||
                newVastView == null) {
            return;
        }
        // Set before the permission check so a second request during the check is rejected.
        changingResolution = true;
        final boolean resolutionAllowed = this.isResolutionAllowed(resolution);
        if (resolutionAllowed && viewCallback != null) {
            viewCallback.onResolutionChangeState(resolution, 10);
        }
        // The current view is paused for both outcomes; each branch below resumes it or hands
        // over.
        this.setCurrentVastViewPlay(false);
        if (!resolutionAllowed) {
            // On a supported system the VIP flow takes over and showToastLater clears the flag;
            // otherwise a network-error toast is shown and the current view resumes.
            if (SystemCheck.INSTANCE.isSupported()) {
                this.showToastLater(resolution);
                return;
            }
            ToastHelper.show(StringResources.network_error_tip);
            this.changingResolution = false;
            this.setCurrentVastViewPlay(true);
        } else {
            // Resets the info and queues a playlist lookup for the target before the switch runs
            // 100 ms later.
            this.refreshResolution(resolution);
            this.newVastView.postDelayed(() -> this.applyResolutionSwitch(resolution), 100L);
        }
    }

    /**
     * Origin and unlisted resolutions return without switching.
     */
    private void applyResolutionSwitch(final VideoConstants.Resolution resolution) {
        switch (resolution) {
            case RESOLUTION_360P:
                this.switchVideoSource(new Resolution360Task(), VideoConstants.Resolution.RESOLUTION_360P);
                break;
            case RESOLUTION_480P:
                this.switchVideoSource(new Resolution480Task(), VideoConstants.Resolution.RESOLUTION_480P);
                break;
            case RESOLUTION_720P:
                this.switchVideoSource(new Resolution720Task(), VideoConstants.Resolution.RESOLUTION_720P);
                break;
            case RESOLUTION_1080P:
                this.switchVideoSource(new Resolution1080Task(), VideoConstants.Resolution.RESOLUTION_1080P);
                break;
            case RESOLUTION_FLUENT:
                this.switchVideoSource(new ResolutionFluentTask(), VideoConstants.Resolution.RESOLUTION_FLUENT);
                break;
            default:
                return;
        }
    }

    /**
     * Shows the resolution as locked and starts a VIP check on the host activity; the callback
     * either shows the purchase dialog or starts the resolution from the activity. The change flag
     * is cleared right away, not when the dialog closes.
     */
    public final void showToastLater(final VideoConstants.Resolution resolution) {
        final VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.playerHost.getHostContext();
        if (videoPlayerActivity != null) {
            this.removeVastViewFromLayout_resolution(resolution);
            VipDialogManager.INSTANCE.get().getVipChecker().checkVip(videoPlayerActivity,
                    vipInfo -> openWithVipCheck(videoPlayerActivity, resolution, (VipInfo) vipInfo));
        }
        this.changingResolution = false;
    }

    public final void removeVastViewFromLayout_resolution(final VideoConstants.Resolution resolution) {
        this.viewCallback.onResolutionLocked(resolution);
    }

    /**
     * Null is ignored; without video info no lookup is queued.
     */
    public final void refreshResolution(final VideoConstants.Resolution resolution) {
        if (resolution == null) {
            return;
        }
        if (hasVideoInfo()) {
            checkM3u8Available(resolution);
        }
    }

    /**
     * Stops the active view, resets the info and queues a playlist lookup, then calls startPlay,
     * which resumes a paused view or posts the start message.
     */
    public final void refreshAndReplay(final VideoConstants.Resolution resolution) {
        Logger.info(TAG, "refresh M3u8 then Replay");
        stopPlay();
        if (hasVideoInfo()) {
            checkM3u8Available(resolution);
        }
        startPlay();
    }

    /**
     * Reports wall time since start, then each non-zero per-source counter and their total, then
     * long-video time, and zeroes everything with a fresh baseline. Example: original 30 s and
     * 480P 90 s report 30, 90 and a total of 120.
     */
    public final void reportAndResetStats() {
        if (playStartTime > 0L) {
            StatsReporter.getInstance().reportDuration("vast_video_play_duration", true,
                    String.valueOf(SystemClock.elapsedRealtime() - playStartTime));
        }
        if (smoothPlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(smoothPlaySeconds), VideoConstants.P2pMode.SMOOTH.toString(), playType);
        }
        if (originalPlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(originalPlaySeconds), VideoConstants.P2pMode.ORIGINAL.toString(), playType);
        }
        if (p360PlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(p360PlaySeconds), VideoConstants.Resolution.RESOLUTION_360P.toString(), playType);
        }
        if (p480PlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(p480PlaySeconds), VideoConstants.Resolution.RESOLUTION_480P.toString(), playType);
        }
        if (p720PlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(p720PlaySeconds), VideoConstants.Resolution.RESOLUTION_720P.toString(), playType);
        }
        if (p1080PlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(p1080PlaySeconds), VideoConstants.Resolution.RESOLUTION_1080P.toString(),
                    playType);
        }
        // The total covers six counters; fluent time is never counted by recordPlayDuration.
        int sum = originalPlaySeconds + smoothPlaySeconds + p360PlaySeconds + p480PlaySeconds + p720PlaySeconds +
                p1080PlaySeconds;
        if (sum > 0) {
            StatsReporter.getInstance().reportDuration("vast_video_play_real_duration", true,
                    String.valueOf(sum), "TOTAL", playType);
        }
        if (longPlaySeconds > 0) {
            StatsReporter.getInstance().reportDuration("video_play_more_than_ten_minutes_duration", true,
                    String.valueOf(longPlaySeconds), playType);
        }
        lastTickTime = SystemClock.elapsedRealtime();
        playStartTime = 0L;
        originalPlaySeconds = 0;
        smoothPlaySeconds = 0;
        p360PlaySeconds = 0;
        p480PlaySeconds = 0;
        p720PlaySeconds = 0;
        p1080PlaySeconds = 0;
        longPlaySeconds = 0;
    }

    /**
     * A position of 0 or below other than -1 gives -1; -1 gives the record's fallback position;
     * anything else is returned as is. Example: 0 gives -1, 42 gives 42.
     */
    public int getLastPlayPosition() {
        if (playRecord.getPosition() <= 0 && playRecord.getPosition() != -1) {
            return -1;
        }
        if (playRecord.getPosition() == -1) {
            return playRecord.getFallbackPosition();
        }
        return playRecord.getPosition();
    }

    /**
     * Posts a rebuild of the current view like onHardDecodeError, but with no decode mode in the
     * message, so the rebuilt view takes getDecodeMode from the new model. It is not blocked by
     * the retry flags and does not set hardDecodeRetrying.
     */
    public void switchDecodeModel(final VideoConstants.DecodeModelType decodeModel) {
        this.decodeModel = decodeModel;
        Logger.info(TAG, "mCurrentPlayMode mode=" + this.decodeModel.name());
        final Message obtainMessage = this.eventHandler.obtainMessage();
        if (!this.isOnlinePlay()) {
            if (this.currentViewId == 102) {
                obtainMessage.what = 10003;
            }
        } else if (this.currentViewId == 115) {
            final VideoConstants.Resolution current = this.getActiveResolution();
            if (current != null) {
                switch (current) {
                    case RESOLUTION_360P: {
                        obtainMessage.what = 10010;
                        break;
                    }
                    case RESOLUTION_480P: {
                        obtainMessage.what = 10011;
                        break;
                    }
                    case RESOLUTION_720P: {
                        obtainMessage.what = 10012;
                        break;
                    }
                    case RESOLUTION_1080P: {
                        obtainMessage.what = 10013;
                        break;
                    }
                    case RESOLUTION_FLUENT: {
                        obtainMessage.what = 10009;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        final Bundle data = new Bundle();
        if (this.playRecord.getPosition() > 0) {
            data.putInt("msg_key_play_position", this.playRecord.getPosition());
        }
        obtainMessage.setData(data);
        if (this.viewCallback != null) {
            this.viewCallback.showLoading();
        }
        this.eventHandler.sendMessage(obtainMessage);
    }

    /**
     * P2P state is cleared first, so this view gets only one retry without P2P. The rebuild
     * message carries the no-P2P flag and the saved position. If the on-screen view does not match
     * the play mode (original offline, 115 online), the error UI is shown instead.
     */
    public final void retryWithoutP2p(int error) {
        Logger.info(TAG, "retry play without p2p");
        usedP2pViewId = 0;
        usedP2p = false;
        Message message = eventHandler.obtainMessage();
        if (!isOnlinePlay()) {
            if (currentViewId != 102) {
                handleVideoPlayError(error);
                return;
            }
            message.what = 10003;
        } else {
            if (currentViewId != 115) {
                handleVideoPlayError(error);
                return;
            }
            VideoConstants.Resolution activeResolution = getActiveResolution();
            if (activeResolution != null) {
                switch (activeResolution) {
                    case RESOLUTION_360P:
                        message.what = 10010;
                        break;
                    case RESOLUTION_480P:
                        message.what = 10011;
                        break;
                    case RESOLUTION_720P:
                        message.what = 10012;
                        break;
                    case RESOLUTION_1080P:
                        message.what = 10013;
                        break;
                    case RESOLUTION_FLUENT:
                        message.what = 10009;
                        break;
                    default:
                        break;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("msg_key_not_use_p2p", true);
        if (playRecord.getPosition() > 0) {
            bundle.putInt("msg_key_play_position", playRecord.getPosition());
        }
        message.setData(bundle);
        if (viewCallback != null) {
            viewCallback.showLoading();
        }
        eventHandler.sendMessage(message);
    }

    /**
     * Null without a container; otherwise the container's current task, which may itself be null.
     */
    public final ResolutionTask getCurrentTask() {
        final ResolutionTaskContainer taskContainer = this.playerHost.getTaskContainer();
        if (taskContainer == null) {
            return null;
        }
        return (ResolutionTask) taskContainer.currentTask().getValue();
    }

    /**
     * The VIP info is checked against a fixed purchase item: if its limit is reached the VIP
     * dialog is shown, otherwise the activity starts playback at the resolution.
     */
    public static void openWithVipCheck(VideoPlayerActivity host, VideoConstants.Resolution resolution,
                                        VipInfo vipInfo) {
        if (vipInfo.reachedMaximumPurchaseLimit("106396222166139952")) {
            VipDialogManager.INSTANCE.get().show(host.getSupportFragmentManager());
            return;
        }
        host.startResolutionPlay(resolution);
    }

    /**
     * Switches the resolution view's source in place. A preload entry is kept only if its cache
     * key ends with the target resolution's suffix. The container is marked CHANGING and given the
     * task, and the new URL is built as in createVastView.
     */
    public final void switchVideoSource(ResolutionTask task, VideoConstants.Resolution targetResolution) {
        VideoInfo videoInfo = this.videoInfo;
        ResolutionTaskContainer taskContainer = this.playerHost.getTaskContainer();
        if (taskContainer == null) {
            return;
        }
        PreloadM3U8 preloadM3U8 = videoInfo.getPreloadM3u8();
        if (preloadM3U8 != null) {
            String preloadCacheKey = preloadM3U8.getCacheKey();
            if (TextUtils.isEmpty(preloadCacheKey)
                    || !preloadCacheKey.endsWith(PreloadCache.getResolutionType(targetResolution).getCacheKeySuffix())) {
                preloadM3U8 = null;
            }
        }
        taskContainer.setTaskState(TaskState.CHANGING);
        taskContainer.switchTo(task);
        SwitchSourceInfo switchSourceInfo = new SwitchSourceInfo();
        // The flag is true when the view has custom HLS turned off, and false when there is no
        // view.
        if (this.newVastView == null) {
            switchSourceInfo.isCustomHls = false;
        } else {
            switchSourceInfo.isCustomHls = !this.newVastView.isCustomHlsEnabled();
        }
        String adToken = videoInfo.getAdToken();
        String cacheRootPath = "";
        String playUrl;
        String localPath;
        if ((targetResolution == VideoConstants.Resolution.RESOLUTION_720P) && isSmoothEnabled()) {
            String url;
            Logger.info(TAG, "720分辨率中符合条件的用dlink播");
            url = videoInfo.getDlink();
            if (!TextUtils.isEmpty(adToken) && !TextUtils.isEmpty(url) && !url.contains("adToken=")) {
                url = url + (url.contains("?") ? "&" : "?") + "adToken=" + Uri.encode(adToken, "utf-8");
            }
            playUrl = addUrlParam(shouldReplaceUrl ? addPlayModelParam(url) : url,
                    "resolution", VideoConstants.getResolutionName(targetResolution).toLowerCase());
            recordStat("set_file_path_time", String.valueOf(System.currentTimeMillis()));
            recordStat("set_file_path", playUrl);
            Logger.info(TAG, "origin url: " + playUrl);
            localPath = "";
        } else {
            localPath = getResolutionUrl(videoInfo.getLocalPath(), targetResolution);
            if (videoInfo.hasLocalM3u8() && isPreloadCacheEnabled()) {
                localPath = videoInfo.getLocalM3u8Path();
                Logger.info(TAG, "命中本地m3u8, url: " + localPath);
            }
            String onlinePlayUrl = getResolutionUrl(videoInfo.getOnlinePlayUrl(), targetResolution);
            // An empty path returns after the container has already been moved to the new task.
            if (TextUtils.isEmpty(localPath)) {
                return;
            }
            if (UrlChecker.isOnlineUrl(localPath)) {
                String url = appendAdToken(localPath, adToken);
                // For online paths the result becomes both localPath and the play URL; for a local
                // playlist, localPath stays the file path and the online URL is only recorded.
                localPath = addUrlParam(shouldReplaceUrl ? addPlayModelParam(onlinePlayUrl) : url,
                        "resolution", VideoConstants.getResolutionName(targetResolution).toLowerCase());
                Logger.info(TAG, "在线播放地址 : " + localPath);
            } else {
                Logger.info(TAG, "命中了本地缓存的m3u8文件, 把在线的m3u8地址也传给sdk : " + onlinePlayUrl);
                String updateUrl = shouldReplaceUrl ? addPlayModelParam(onlinePlayUrl) : onlinePlayUrl;
                recordStat("set_update_url_time", String.valueOf(System.currentTimeMillis()));
                recordStat("set_update_url", updateUrl);
            }
            recordStat("set_file_path_time", String.valueOf(System.currentTimeMillis()));
            recordStat("set_file_path", localPath);
            if (UrlChecker.isOnlineUrl(localPath) &&
                    FeatureSwitch.INSTANCE.isEnabled("video_enable_multi_soundtrack")) {
                if (!localPath.contains("trans")) {
                    Uri.Builder uriBuilder = Uri.parse(localPath).buildUpon();
                    uriBuilder.appendQueryParameter("trans", "dash:1");
                    playUrl = uriBuilder.toString();
                } else {
                    Uri uri = Uri.parse(localPath);
                    Uri.Builder uriBuilder = Uri.parse(localPath).buildUpon();
                    uriBuilder.clearQuery();
                    String trans = uri.getQueryParameter("trans") + ";dash:1";
                    uri.getQueryParameterNames().forEach(
                            param -> VideoPlayerPresenter.copyQueryParam(uriBuilder, uri, param));
                    uriBuilder.appendQueryParameter("trans", trans);
                    playUrl = uriBuilder.toString();
                }
            } else {
                playUrl = localPath;
            }
            Logger.info(TAG, "视频sdk在线播放地址 online：" + playUrl);
        }
        String cacheKey;
        // Cache root and key are passed only with preload caching on and a matching entry;
        // otherwise the key is empty.
        if (isPreloadCacheEnabled() && preloadM3U8 != null) {
            cacheRootPath = preloadM3U8.getCacheRootPath();
            cacheKey = preloadM3U8.getCacheKey();
            Logger.info(TAG,
                    "start play cache, CacheKey=" + preloadM3U8.getCacheKey() + ", CacheRootPath="
                            + preloadM3U8.getCacheRootPath());
        } else {
            cacheKey = "";
        }
        // bot_uk is added to the update URL only, so with custom HLS a non-empty localPath is used
        // without it.
        String updateUrl = appendBotUk(playUrl);
        // Custom HLS: the new URL is the local path when set, plus cache location and the P2P
        // state. Otherwise the update URL is used with P2P off.
        if (switchSourceInfo.isCustomHls) {
            switchSourceInfo.newUrl = localPath.isEmpty() ? updateUrl : localPath;
            switchSourceInfo.cachePath = cacheRootPath;
            switchSourceInfo.cacheFolder = cacheKey;
            switchSourceInfo.updateUrl = updateUrl;
            switchSourceInfo.isUsedP2p = this.usedP2p;
        } else {
            switchSourceInfo.newUrl = updateUrl;
            switchSourceInfo.isUsedP2p = false;
        }
        this.currentPlayUrl = switchSourceInfo.newUrl;
        Logger.info(TAG, "切换清晰度 url：" + switchSourceInfo.newUrl);
        Logger.info(TAG, "切换清晰度 isCustomHls：" + switchSourceInfo.isCustomHls);
        if (this.newVastView != null) {
            this.newVastView.switchStreamWithNewSource(switchSourceInfo);
        }
    }

    /**
     * Returns two nulls before video info exists; setP2pParams reads both slots.
     */
    public final String[] getUkAndPuk() {
        if (this.hasVideoInfo()) {
            return new String[]{this.videoInfo.getUk(), this.videoInfo.getPuk()};
        }
        return new String[]{null, null};
    }

    /**
     * Puts the view on screen, resets the control bar, seeks to the saved position and sends
     * follow-up message n, for example 10030, which plays the resolution view.
     */
    public final void onVastViewReady(final VideoPlayerPresenter videoPlayerPresenter, final VastPlayer vastPlayer,
                                      final int n) {
        if (videoPlayerPresenter == null) {
            return;
        }
        videoPlayerPresenter.replaceVastViewInLayout(vastPlayer);
        videoPlayerPresenter.resetControlBar();
        videoPlayerPresenter.seekToSavedPosition();
        videoPlayerPresenter.eventHandler.sendEmptyMessage(n);
    }

    public String getVideoMd5() {
        if (this.hasVideoInfo()) {
            return this.videoInfo.getVideoMd5();
        }
        return null;
    }

    /**
     * On success the switching task's resolution becomes current and is saved, the container is
     * marked SUCCEED, the UI gets state 11, and a success stat is sent unless the resolution is
     * origin. On failure the container is marked FAIL and the UI gets ORIGIN with state 12. Both
     * paths then reset the control bar, clear the change flag and resume the view on screen.
     */
    @Override
    public void onResolutionSwitched(int viewId, int result) {
        ResolutionTaskContainer container = playerHost.getTaskContainer();
        if (container != null) {
            if (result >= 0) {
                Logger.info(TAG, "切换分辨率成功" + result + " , " + viewId);
                container.cancelSwitch();
                if (container.switchingTask().getValue() != null) {
                    this.currentResolution = ((ResolutionTask) container.switchingTask().getValue()).getResolution();
                    saveLastResolution();
                    container.setTaskState(TaskState.SUCCEED);
                    if (viewCallback != null) {
                        viewCallback.onResolutionChangeState(currentResolution, 11);
                        viewCallback.onPlaying();
                    }
                    // The resolution is stored on the view only when the reporting view is the
                    // resolution view on screen.
                    if (currentViewId == viewId && currentViewId == 115) {
                        newVastView.setResolution(currentResolution);
                    }
                }
                if (viewCallback != null) {
                    viewCallback.hideLoading();
                }
                if ((currentResolution != null) && (currentResolution != VideoConstants.Resolution.RESOLUTION_ORIGIN)) {
                    StatsUtil.reportEventValue("change_video_player_resolution_success",
                            VideoConstants.getResolutionName(currentResolution));
                }
            } else {
                Logger.info(TAG, "切换分辨率失败" + result + " , " + viewId);
                container.setTaskState(TaskState.FAIL);
                if (viewCallback != null) {
                    viewCallback.onResolutionChangeState(VideoConstants.Resolution.RESOLUTION_ORIGIN, 12);
                }
            }
        }
        this.resetControlBar();
        changingResolution = false;
        setCurrentVastViewPlay(true);
    }

    public String getFsid() {
        if (this.hasVideoInfo()) {
            return this.videoInfo.getFsid();
        }
        return null;
    }

    public String getPlayUk() {
        if (hasVideoInfo()) {
            return videoInfo.getPlayUk();
        }
        return null;
    }

    /**
     * Null when the host has no container or the chosen task is null.
     */
    public final VideoConstants.Resolution getActiveResolution() {
        ResolutionTaskContainer container = playerHost.getTaskContainer();
        if (container != null) {
            ResolutionTask task;
            // state 3 means a resolution switch is in progress
            if (((Integer) container.stateLive().getValue()).intValue() == 3) {
                task = getSwitchingTask();
            } else {
                task = getCurrentTask();
            }
            if (task != null) {
                return task.getResolution();
            }
        }
        return null;
    }

    /**
     * Null without a container; otherwise the task being switched to, which may be null.
     */
    public final ResolutionTask getSwitchingTask() {
        ResolutionTaskContainer container = playerHost.getTaskContainer();
        if (container == null) {
            return null;
        }
        return (ResolutionTask) container.switchingTask().getValue();
    }

    /**
     * With remembering enabled the current resolution name is stored, unless it is null; with it
     * disabled the stored value is cleared to "".
     */
    public final void saveLastResolution() {
        ConfigStoreEditor store;
        String value;
        if (PlayerConfig.isResolutionRemember()) {
            if (this.currentResolution == null) {
                return;
            }
            store = ConfigStore.getStore();
            value = VideoConstants.getResolutionName(this.currentResolution);
        } else {
            store = ConfigStore.getStore();
            value = "";
        }
        store.putString("last_change_video_resolution", value);
    }

    /**
     * Created on first use, which needs the context to be an Activity.
     */
    public ControlBarView getControlBar() {
        if (controlView == null) {
            controlView = ControlBarFactory.create((Activity) context);
        }
        return controlView;
    }

    public final void resetControlBar() {
        if (this.getControlBar() != null) {
            this.controlView.resetState();
            this.controlView.setVisible(true);
        }
    }

    /**
     * Whole seconds since the baseline go to the counter of the source on screen; fluent and
     * origin on view 115 are not counted. Integer division truncates, and the caller resets the
     * baseline, so 2999 ms adds 2 and the rest is lost.
     */
    public final void recordPlayDuration() {
        final long elapsedSeconds = (SystemClock.elapsedRealtime() - this.lastTickTime) / 1000L;
        if (this.currentViewId == 102) {
            this.originalPlaySeconds = (int) (this.originalPlaySeconds + elapsedSeconds);
        } else if (this.currentViewId == 115) {
            final VideoConstants.Resolution activeResolution = this.getActiveResolution();
            if (activeResolution != null) {
                switch (activeResolution) {
                    case RESOLUTION_360P: {
                        this.p360PlaySeconds = (int) (this.p360PlaySeconds + elapsedSeconds);
                        break;
                    }
                    case RESOLUTION_480P: {
                        this.p480PlaySeconds = (int) (this.p480PlaySeconds + elapsedSeconds);
                        break;
                    }
                    case RESOLUTION_720P: {
                        this.p720PlaySeconds = (int) (this.p720PlaySeconds + elapsedSeconds);
                        break;
                    }
                    case RESOLUTION_1080P: {
                        this.p1080PlaySeconds = (int) (this.p1080PlaySeconds + elapsedSeconds);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        final VastView activeVastView = this.getActiveVastView();
        // 600000 ms is ten minutes; only longer videos add to the long-play counter.
        if (activeVastView != null && activeVastView.getDuration() > 600000L) {
            this.longPlaySeconds = (int) (this.longPlaySeconds + elapsedSeconds);
        }
    }

    /**
     * Truncates milliseconds to whole seconds; 0 without an active view.
     */
    public int getCurrentPositionSeconds() {
        final VastView activeVastView = this.getActiveVastView();
        if (activeVastView != null) {
            return (int) (activeVastView.getCurrentPosition() / 1000L);
        }
        return 0;
    }

    /**
     * Takes the larger of the source duration and the view's duration in seconds: a source
     * duration of 0 and 125500 ms give 125. Without an active view, 0.
     */
    public int getDurationSeconds() {
        final VastView activeVastView = this.getActiveVastView();
        if (activeVastView != null) {
            int duration;
            if (this.videoSource != null) {
                duration = (int) this.videoSource.getDuration();
            } else {
                duration = 0;
            }
            return Math.max(duration, (int) (activeVastView.getDuration() / 1000L));
        }
        return 0;
    }

    /**
     * Copies every query parameter except trans, which the callers re-add with the combined value.
     */
    private static void copyQueryParam(Uri.Builder uriBuilder, Uri uri, String name) {
        if (!("trans".equals(name))) {
            uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
        }
    }

    /**
     * The subclass captures the generic list type so Gson can build List<VastSubtitleItem>.
     */
    private class VastSubtitleListType extends TypeToken<List<VastSubtitleItem>> {
    }

    /**
     * Shows the data warning only on a change from non-mobile to mobile while online playback is
     * running and the user has not stopped it; network loss is ignored.
     */
    private class NetworkChanageListenerImpl implements
            NetworkMonitor.NetworkChangeListener {

        @Override
        public void onNetworkChanged(boolean isMobile, boolean lastIsMobile) {
            if (isMobile && !lastIsMobile && isPlaying() && !userStopped && isOnlinePlay()) {
                viewCallback.showDataWarning();
            }
        }

        @Override
        public void onNetworkLost() {

        }
    }

    /**
     * Holds the presenter weakly so queued messages do not keep it reachable; messages arriving
     * after it is collected are dropped.
     */
    public static class PresenterHandler extends Handler {
        public WeakReference<VideoPlayerPresenter> presenterRef;

        public PresenterHandler(Looper looper, VideoPlayerPresenter presenter) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message message) {
            VideoPlayerPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            VideoInfo videoInfo = presenter.videoInfo;
            // Every message needs video info; without it a no-network error with code -1000 is
            // shown instead.
            if (videoInfo == null) {
                presenter.viewCallback.showError(VideoConstants.ErrorType.NO_NETWORK, -1000);
                return;
            }
            Bundle data = message.getData();
            switch (message.what) {
                // Start message. Online play posts the last-position hint only while no play was
                // requested; offline play always posts it. Offline play builds the original view
                // only in ORIGINAL P2P mode. Online play queues the playlist lookup and, 100 ms
                // later, the build message for the current resolution; origin or null sends
                // nothing.
                case 10000: {
                    Logger.info(TAG, "EVENT_START_PLAY");
                    if (videoInfo.isOnline() && !presenter.playRequested) {
                        presenter.viewCallback.setStartState(-1);
                        presenter.eventHandler.sendEmptyMessage(10005);
                    }
                    if (!videoInfo.isOnline()) {
                        presenter.eventHandler.sendEmptyMessage(10005);
                    }
                    int delayTime = 0;
                    Logger.info(TAG, "delayTime is " + delayTime);
                    if (!videoInfo.isOnline()) {
                        if (presenter.p2pMode == VideoConstants.P2pMode.ORIGINAL) {
                            presenter.eventHandler.sendEmptyMessageDelayed(10003, delayTime);
                        }
                    } else {
                        presenter.refreshResolution(presenter.currentResolution);
                        Logger.info(TAG, "当前播放的清晰度" + presenter.currentResolution);
                        int what;
                        if (presenter.currentResolution == VideoConstants.Resolution.RESOLUTION_FLUENT) {
                            what = 10009;
                        } else if (presenter.currentResolution == VideoConstants.Resolution.RESOLUTION_360P) {
                            what = 10010;
                        } else if (presenter.currentResolution == VideoConstants.Resolution.RESOLUTION_480P) {
                            what = 10011;
                        } else if (presenter.currentResolution == VideoConstants.Resolution.RESOLUTION_720P) {
                            what = 10012;
                        } else if (presenter.currentResolution == VideoConstants.Resolution.RESOLUTION_1080P) {
                            what = 10013;
                        } else {
                            return;
                        }
                        presenter.eventHandler.sendEmptyMessageDelayed(what, 100);
                    }
                    return;
                }
                // Puts the resolution view on screen, then 10007 plays it.
                case 10001:
                    Logger.info(TAG, "EVENT_PLAY_ORIGIN_VAST_VIEW");
                    presenter.onVastViewReady(presenter, presenter.newVastView, 10007);
                    return;
                // Builds or reuses the original view with id 102. Custom HLS stays off unless the
                // info requests it, which also forces hardware decoding after any decode mode from
                // the message. Online URLs get headers, optional P2P, the ad token and the origin
                // resolution name; offline play uses the local path as is. Unlike createVastView,
                // the view starts immediately.
                case 10003: {
                    Logger.info(TAG, "EVENT_INIT_ORIGIN_VAST_VIEW");
                    if (presenter.originalVastView == null) {
                        presenter.recordStat("create_vast_view_time",
                                String.valueOf(System.currentTimeMillis()));
                        presenter.originalVastView = new VastPlayer(presenter.context);
                        presenter.originalVastView.init(102, presenter);
                    } else {
                        presenter.originalVastView.stop();
                        presenter.recordStat("vast_view_stop_time",
                                String.valueOf(System.currentTimeMillis()));
                    }
                    presenter.originalVastView.prepare();
                    presenter.originalVastView.setEnableCustomHls(false);
                    presenter.originalVastView.setMediaSource(ISettingConstant.MediaSourceEnum.NETDISK_SOURCE);
                    boolean hasPlayPos = false;
                    if ((null != data) && (data.getInt("msg_key_play_position", 0) > 0)) {
                        presenter.seekTo(data.getInt("msg_key_play_position"));
                        hasPlayPos = true;
                    }
                    if ((null != data) && data.containsKey("msg_key_decode_mode")) {
                        int mode = data.getInt("msg_key_decode_mode",
                                ISettingConstant.DecodeMode.DECODE_HW.valueOf());
                        presenter.originalVastView.setDecodeMode(ISettingConstant.DecodeMode.getEnum(mode));
                        Logger.info(TAG, "set decode mode " + mode);
                    }
                    if (videoInfo.isCustomHls()) {
                        presenter.originalVastView.setEnableCustomHls(true);
                        presenter.originalVastView.setDecodeMode(ISettingConstant.DecodeMode.DECODE_HW);
                    }
                    String url;
                    if (videoInfo.isOnline()) {
                        presenter.setHttpHeaders(presenter.originalVastView);
                        if ((null != data) && (data.getBoolean("msg_key_not_use_p2p", false))) {
                            Logger.info(TAG, "not use p2p ");
                        } else {
                            presenter.setP2pParams(presenter.originalVastView);
                        }
                        String adToken = videoInfo.getAdToken();
                        String dlink = videoInfo.getDlink();
                        if ((!TextUtils.isEmpty(adToken)) && (!TextUtils.isEmpty(dlink))
                                && (!dlink.contains("adToken="))) {
                            dlink = dlink + ((dlink.contains("?")) ? "&" : "?")
                                    + "adToken=" + Uri.encode(adToken, "utf-8");
                        }
                        url = presenter.addUrlParam(
                                presenter.appendBotUk(presenter.shouldReplaceUrl
                                        ? presenter.addPlayModelParam(dlink) : dlink),
                                "resolution",
                                VideoConstants.getResolutionName(VideoConstants.Resolution.RESOLUTION_ORIGIN));
                        PlayUrlSetter.setPlayUrl(presenter.originalVastView, url);
                        presenter.recordStat("set_file_path_time",
                                String.valueOf(System.currentTimeMillis()));
                        presenter.recordStat("set_file_path", url);
                        Logger.info(TAG, "origin url: " + url);
                    } else {
                        url = videoInfo.getLocalPath();
                        PlayUrlSetter.setPlayUrl(presenter.originalVastView, url);
                        presenter.recordStat("set_file_path_time",
                                String.valueOf(System.currentTimeMillis()));
                        presenter.recordStat("set_file_path", url);
                        Logger.info(TAG, "origin localPath: " + url);
                    }
                    // Same placement rule as createVastView: hidden and without autoplay during a
                    // resolution change, otherwise it replaces the layout and seeks unless a
                    // position was given.
                    if (presenter.changingResolution) {
                        presenter.originalVastView.setAutoPlay(false);
                        presenter.addViewToLayout(presenter.originalVastView);
                    } else {
                        presenter.originalVastView.setAutoPlay(true);
                        presenter.replaceVastViewInLayout(presenter.originalVastView);
                        presenter.resetControlBar();
                        if (!hasPlayPos) {
                            presenter.seekToSavedPosition();
                        }
                    }
                    presenter.bindVastView(presenter.originalVastView);
                    presenter.recordStat("fsid", videoInfo.getFsid());
                    presenter.recordStat("vast_view_type", "origin");
                    presenter.recordVastViewStart();
                    presenter.originalVastView.start();
                    return;
                }
                // Shows the last-position hint only when a positive position is recorded and the
                // host exists.
                case 10005:
                    Logger.info(TAG, "EVENT_SHOW_LAST_POSITION_HIT");
                    if ((presenter.playRecord != null) && (presenter.playRecord.getPosition() > 0)
                            && (presenter.playerHost != null)) {
                        presenter.playerHost.showLastPosition();
                    }
                    return;
                case 10007:
                    Logger.info(TAG, "EVENT_ORIGIN_PLAY");
                    if (presenter.newVastView == null) {
                        return;
                    }
                    presenter.newVastView.play();
                    return;
                // Build messages per resolution; the message data carries any position, decode
                // mode or no-P2P flag into createVastView.
                case 10009:
                    Logger.info(TAG, "EVENT_INIT_FLUENT_VAST_VIEW");
                    presenter.initNewVastView(data, false, videoInfo, VideoConstants.Resolution.RESOLUTION_FLUENT);
                    return;
                case 10010:
                    Logger.info(TAG, "EVENT_INIT_360P_VAST_VIEW");
                    presenter.initNewVastView(data, false, videoInfo, VideoConstants.Resolution.RESOLUTION_360P);
                    return;
                case 10011:
                    Logger.info(TAG, "EVENT_INIT_480P_VAST_VIEW");
                    presenter.initNewVastView(data, false, videoInfo, VideoConstants.Resolution.RESOLUTION_480P);
                    return;
                case 10012:
                    Logger.info(TAG, "EVENT_INIT_720P_VAST_VIEW");
                    presenter.initNewVastView(data, false, videoInfo, VideoConstants.Resolution.RESOLUTION_720P);
                    return;
                case 10013:
                    Logger.info(TAG, "EVENT_INIT_1080P_VAST_VIEW");
                    presenter.initNewVastView(data, false, videoInfo, VideoConstants.Resolution.RESOLUTION_1080P);
                    return;
                // Placement messages per resolution: the view is put on screen and the matching
                // play message (10030 to 10033) follows.
                case 10020:
                    Logger.info(TAG, "EVENT_PLAY_360P_VAST_VIEW");
                    presenter.onVastViewReady(presenter, presenter.newVastView, 10030);
                    return;
                case 10021:
                    Logger.info(TAG, "EVENT_PLAY_480P_VAST_VIEW");
                    presenter.onVastViewReady(presenter, presenter.newVastView, 10031);
                    return;
                case 10022:
                    Logger.info(TAG, "EVENT_PLAY_720P_VAST_VIEW");
                    presenter.onVastViewReady(presenter, presenter.newVastView, 10032);
                    return;
                case 10023:
                    Logger.info(TAG, "EVENT_PLAY_1080P_VAST_VIEW");
                    presenter.onVastViewReady(presenter, presenter.newVastView, 10033);
                    return;
                // Play messages; each plays the resolution view if it exists.
                case 10030:
                    Logger.info(TAG, "EVENT_360P_PLAY");
                    if (presenter.newVastView == null) {
                        return;
                    }
                    presenter.newVastView.play();
                    return;
                case 10031:
                    Logger.info(TAG, "EVENT_480P_PLAY");
                    if (presenter.newVastView == null) {
                        return;
                    }
                    presenter.newVastView.play();
                    return;
                case 10032:
                    Logger.info(TAG, "EVENT_720P_PLAY");
                    if (presenter.newVastView == null) {
                        return;
                    }
                    presenter.newVastView.play();
                    return;
                case 10033:
                    Logger.info(TAG, "EVENT_1080P_PLAY");
                    if (presenter.newVastView == null) {
                        return;
                    }
                    presenter.newVastView.play();
                    return;
                default:
                    return;
            }
        }
    }
}

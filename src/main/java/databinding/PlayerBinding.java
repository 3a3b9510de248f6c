package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.lanrelia.verse.browser.impl.R;

/**
 * Binding of layout activity_player.
 */
public class PlayerBinding extends ViewDataBinding {
    public final View playerRoot;
    public final PlayerView playerView;
    public final View topBarRoot;
    public final View playerBack;
    public final TextView tvTitle;
    public final View playerSmallWindow;
    public final View selectTracksButton;
    public final View playerDownloadVideo;
    public final View playerLinear;
    public final View linLoading;
    public final ImageView ivLoading;
    public final View playerToReplay;
    public final TextView tvDebug;

    /**
     * Children are found in root by id; one absent from the layout leaves its field null.
     */
    public PlayerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // playerRoot is the root view itself, not a child looked up by id.
        playerRoot = root;
        playerView = root.findViewById(R.id.player_view);
        topBarRoot = root.findViewById(R.id.top_bar_root);
        playerBack = root.findViewById(R.id.player_back);
        tvTitle = root.findViewById(R.id.tv_title);
        playerSmallWindow = root.findViewById(R.id.player_small_window);
        selectTracksButton = root.findViewById(R.id.select_tracks_button);
        playerDownloadVideo = root.findViewById(R.id.player_download_video);
        playerLinear = root.findViewById(R.id.player_linear);
        linLoading = root.findViewById(R.id.lin_loading);
        ivLoading = root.findViewById(R.id.iv_loading);
        playerToReplay = root.findViewById(R.id.player_to_replay);
        tvDebug = root.findViewById(R.id.tv_debug);
    }
}

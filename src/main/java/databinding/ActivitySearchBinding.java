package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrelia.verse.browser.impl.R;
import com.lanrelia.verse.browser.impl.search.SugWordListView;
import com.lanrelia.verse.widget.flowlayout.FlowLayout;
import com.lanrelia.verse.widget.input.MainSearchBoxLayout;

/**
 * Binding of layout activity_search; the variable "expanded" shows the clear and collapse buttons
 * of the history in place of its expand button.
 */
public class ActivitySearchBinding extends ViewDataBinding {
    public final View backBtn;
    public final MainSearchBoxLayout searchBox;
    public final ImageView searchModeBtn;
    public final View searchModeTipLayout;
    public final View searchHintLayout;
    public final View searchHistoryLayout;
    public final View historyExpandBtn;
    public final View historyClearBtn;
    public final View historyCollapseBtn;
    public final FlowLayout searchHistoryList;
    public final View hotSearchLayout;
    public final FlowLayout hotSearchList;
    public final SugWordListView sugWordList;
    public final View searchInputEtExt;
    public final RecyclerView quickInputList;

    /**
     * Each view is looked up in root by id; a view absent from the layout leaves its field null.
     */
    public ActivitySearchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        backBtn = root.findViewById(R.id.back_btn);
        searchBox = root.findViewById(R.id.search_box);
        searchModeBtn = root.findViewById(R.id.search_mode_btn);
        searchModeTipLayout = root.findViewById(R.id.search_mode_tip_layout);
        searchHintLayout = root.findViewById(R.id.search_hint_layout);
        searchHistoryLayout = root.findViewById(R.id.search_history_layout);
        historyExpandBtn = root.findViewById(R.id.history_expand_btn);
        historyClearBtn = root.findViewById(R.id.history_clear_btn);
        historyCollapseBtn = root.findViewById(R.id.history_collapse_btn);
        searchHistoryList = root.findViewById(R.id.search_history_list);
        hotSearchLayout = root.findViewById(R.id.hot_search_layout);
        hotSearchList = root.findViewById(R.id.hot_search_list);
        sugWordList = root.findViewById(R.id.sug_word_list);
        searchInputEtExt = root.findViewById(R.id.search_input_et_ext);
        quickInputList = root.findViewById(R.id.quick_input_list);
        // Starts collapsed, with only the history's expand button shown.
        setExpanded(false);
    }

    /**
     * The expand button and the clear and collapse pair are always opposite: one side is visible
     * and the other is GONE, so it takes no space.
     */
    public void setExpanded(boolean expanded) {
        historyExpandBtn.setVisibility(expanded ? View.GONE : View.VISIBLE);
        historyClearBtn.setVisibility(expanded ? View.VISIBLE : View.GONE);
        historyCollapseBtn.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}

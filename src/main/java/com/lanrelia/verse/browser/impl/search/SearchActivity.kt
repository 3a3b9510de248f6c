/*
 * Search screen where the user types a query or picks a history tag, hot word or suggestion, and
 * the chosen text goes back to the caller as an activity result. SearchViewModel supplies the
 * history and hot-word lists, which fill two FlowTagAdapters. Typing drives suggestion requests
 * and swaps the quick-input list between URL prefixes and domain suffixes. Every search path ends
 * in startSearch, which logs analytics, saves the query to history, sets RESULT_OK with the text
 * and source, and finishes. The view models come from shared stores keyed by class name and by the
 * current browser window id.
 */
package com.lanrelia.verse.browser.impl.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope

import base.BaseActivity

import browsermodel.BrowserViewModel

import browserservice.BrowserService
import browserservice.BrowserModes
import browserservice.SugWordListener

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.lanrelia.verse.browser.browser.entity.SugWord
import com.lanrelia.verse.browser.impl.R
import com.lanrelia.verse.browser.impl.db.entity.WebWindowItem
import com.lanrelia.verse.browser.impl.window.BrowserWindowManager
import com.lanrelia.verse.widget.flowlayout.FlowTagAdapter
import com.lanrelia.verse.widget.input.MainSearchBoxLayout
import com.lanrelia.verse.widget.toast.CustomToast

import databinding.ActivitySearchBinding

import keyboard.KeyboardVisibilityWatcher

import notification.NotificationReporter

import quickinput.QuickInputAdapter

import searchmodel.SearchViewModel

import searchtrack.SearchTracker

import servicelocator.ServiceLocator

import sharedmodel.SharedViewModelLazy
import sharedmodel.SharedViewModelStores

import analytics.AnalyticsTracker
import analytics.EventParams

import util.DomainUtils
import util.KeyboardUtils

class SearchActivity : BaseActivity() {

    /**
     * FROM_KEEP_NOTIFICATION is the intent extra key, and FROM_KEEP_NOTIFICATION_SEARCH is the
     * value that triggers a notification report in onCreate; the two private sources are the only
     * ones for which startSearch logs input length and time.
     */
    companion object {
        const val FROM_KEEP_NOTIFICATION = "extra_from_keep_notification"
        const val FROM_KEEP_NOTIFICATION_SEARCH = "from_keep_notification_search"
        private const val FROM_SEARCH_PAGE = "searchpage"
        private const val FROM_USER_SEARCH = "search_sug"
    }

    private lateinit var quickInputAdapter: QuickInputAdapter
    /**
     * Time of the first text change, in milliseconds; 0 means no edit has happened yet.
     */
    private var searchStartTime: Long = 0
    @JvmField
    var searchText: String? = null       // 初始输入
    @JvmField
    var searchFrom: String? = null
    private lateinit var binding: ActivitySearchBinding

    /**
     * Resolved on first use and nullable; every call site uses safe calls, so a missing service
     * gives a null engine, which is reported as "", and a mode toggle that changes nothing.
     */
    private val browseService by lazy { ServiceLocator.getService("browser-service") as BrowserService? }
    
    // ViewModels - 共享作用域内的搜索与浏览器 ViewModel
    private val searchViewModel: SearchViewModel by SearchViewModel::class.java.name.let { key ->
        val owner = SharedViewModelStores.get(key)
        // The delegate expression runs while the activity is being constructed, so the store is
        // fetched and this activity registered before onCreate, and the view model can outlive
        // this screen and be shared under the same key.
        owner.register(key, this)
        SharedViewModelLazy(
            SearchViewModel::class,
            null,
            { owner.viewModelStore },
            { owner.defaultViewModelProviderFactory }
        )
    }
    
    /**
     * The key embeds the current window id, read at construction; a null current window makes the
     * WebWindowItem cast throw, so a window must exist before this activity is created.
     */
    private val browserViewModel: BrowserViewModel by
        "common_browser_vm_scope${(BrowserWindowManager.currentWindow().value as WebWindowItem).id}".let { key ->
            val owner = SharedViewModelStores.get(key)
            owner.register(key, this)
            SharedViewModelLazy(
                BrowserViewModel::class,
                null,
                { owner.viewModelStore },
                { owner.defaultViewModelProviderFactory }
            )
        }
    
    // 懒加载 adapter
    private val historyAdapter by lazy(LazyThreadSafetyMode.NONE) { FlowTagAdapter(binding.searchHistoryList) }
    /**
     * Both adapters wrap views from binding, so they must not be touched before setContentView in
     * onCreate; NONE skips locking because they are only used on the main thread.
     */
    private val hotSearchAdapter by lazy(LazyThreadSafetyMode.NONE) { FlowTagAdapter(binding.hotSearchList) }
    
    // 懒加载字符串列表
    private val urlPrefixes by lazy {
        mutableListOf("www.", "m.", "wap.", "")
    }
    
    /**
     * Suffixes offered once the box has text, with the local suffix appended unless it equals
     * ".com"; for example, a local suffix of ".net" gives [".", "/", ".com", ".net"], while ".com"
     * gives [".", "/", ".com", ""].
     */
    private val domainSuffixes: MutableList<String> by lazy {
        val suffixesStr = DomainUtils.localDomainSuffix()
        mutableListOf<String>(".", "/", ".com").apply {
            add(if (get(size - 1) == suffixesStr) "" else suffixesStr)
        }
    }

    /**
     * 初始化 DataBinding、搜索输入区和 ViewModel 观察，加载数据并上报页面展示
     *
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must be set first, because the lazy adapters and initSearchInput both read it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search)
        if (intent.getStringExtra(FROM_KEEP_NOTIFICATION) == FROM_KEEP_NOTIFICATION_SEARCH) {
            NotificationReporter.report(FROM_KEEP_NOTIFICATION_SEARCH)
        }
        // Listeners and adapters are wired, and observers registered, before loadData so the first
        // emitted lists reach views that are ready for them.
        initSearchInput()
        observeViewModel()
        searchViewModel.loadData()
        val showJson = JsonObject()
        val showParams = EventParams()
        showParams.put("engine", browseService?.getBrowserEvent()?.searchEngine())
        showParams.put("mode", BrowserModes.nameOf((BrowserWindowManager.currentWindow().value as WebWindowItem).browserMode))
        showParams.put("from", searchFrom)
        // Every parameter is sent as a string property, with null values such as an absent engine
        // or source sent as "".
        for ((key, value) in showParams.toMap()) {
            showJson.addProperty(key, value?.toString() ?: "")
        }
        AnalyticsTracker.track("search_page_show", false, showJson)

    }
    
    /**
     * 观察 SearchViewModel 的 LiveData，更新历史记录列表和热搜词列表
     */
    private fun observeViewModel() {
        // Visibility follows the list size, then updateEditingState runs; in search mode 1 it
        // hides the history layout again even when histories exist.
        searchViewModel.historyWords().observe(this) { histories ->
            historyAdapter.setTags(histories)
            binding.searchHistoryLayout.visibility =
                if (histories.isEmpty()) View.GONE else View.VISIBLE
            
            updateEditingState(browseService?.getSearchMode() == 1)
        }
        
        // Hides the whole hot-search section when the list is empty.
        searchViewModel.hotWords().observe(this) { hotWords ->
            hotSearchAdapter.setTags(hotWords)
            binding.hotSearchLayout.visibility =
                if (hotWords.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * 初始化搜索框、历史记录、热搜词、快速输入列表和搜索建议区
     */
    private fun initSearchInput() {
        // 初始化搜索引擎图标
        Glide.with(this)
            .load(browserViewModel.getSearchEngine().icon)
            .placeholder(R.drawable.ic_search_engine_default)
            .error(R.drawable.ic_search_engine_default)
            .into(binding.searchBox.searchIconIv)

        // 搜索框基础设置
        val editText = binding.searchBox.searchInputEt.apply {
            // searchText is injected from the Intent's search_text extra by the router.
            setText(searchText)
            // Posting defers focus and select-all until after the current layout pass, so an
            // injected query is highlighted and the first keystroke replaces it.
            if (!searchText.isNullOrEmpty()) {
                // 延迟保证焦点生效
                post { focusAndSelectAll(this) }
            }
            KeyboardUtils.showSoftInput(this)
        }

        // The listener forwards to onEditorAction, which starts a search only on the IME search
        // action.
        editText.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(this, editText, v, actionId, event)
        }

        // 监听输入变化
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Only the first change sets the start time, so the reported input time spans from
                // the first keystroke to the search.
                if (searchStartTime == 0L) {
                    searchStartTime = System.currentTimeMillis()
                }
                binding.sugWordList.requestSug(s?.toString())
            }
        })

        // 返回按钮
        binding.backBtn.setOnClickListener(
            View.OnClickListener { view -> onBackClick(this@SearchActivity, view) })

        // 初始化历史记录列表
        historyAdapter.setOnTagClickListener { keyword -> startSearch(keyword, "historytag") }
        // Deletion goes through the view model, and the history observer then refreshes tags and
        // visibility.
        historyAdapter.setOnTagDeleteListener { keyword -> searchViewModel.deleteHistory(keyword) }

        // 初始化热搜词列表
        hotSearchAdapter.setOnTagClickListener { keyword -> startSearch(keyword, "hottag") }

        // 搜索框触发搜索
        binding.searchBox.setOnSearchListener { text -> startSearch(text, FROM_SEARCH_PAGE) }

        // 绑定 flowlayout Adapter
        binding.searchHistoryList.setAdapter(historyAdapter)
        binding.hotSearchList.setAdapter(hotSearchAdapter)
        binding.hotSearchList.setShowExpandIcon(false)   //隐藏展开图标

        // 展开全部历史
        binding.historyExpandBtn.setOnClickListener(
            View.OnClickListener { view -> onExpandHistoryClick(this@SearchActivity, view) })
        // 清空历史记录
        binding.historyClearBtn.setOnClickListener(View.OnClickListener { view ->
            onClearHistoryClick(
                this@SearchActivity,
                view
            )
        })
        // 收起历史列表
        binding.historyCollapseBtn.setOnClickListener(View.OnClickListener { view ->
            onCollapseHistoryClick(
                this@SearchActivity,
                view
            )
        })

        // 初始化快速输入列表 Adapter
        quickInputAdapter = QuickInputAdapter(::insertToSearchBox)


        // The list appends the tapped entry to the search box through insertToSearchBox.
        binding.quickInputList.apply {
            adapter = quickInputAdapter
            layoutManager = CustomLinearLayoutManager(context)
        }
        // The initial choice follows any injected text, e.g. empty shows the prefixes and "abc"
        // shows the suffixes.
        val isEmpty = binding.searchBox.searchInputEt.text.isNullOrEmpty()
        quickInputAdapter.setItems(if (isEmpty) urlPrefixes else domainSuffixes)

        // 设置搜索内容变化监听
        binding.searchBox.setTextChangeListener(object : MainSearchBoxLayout.TextChangeListener {
            // Keeps the quick-input list in step with later edits, so typing "abc" then tapping
            // ".com" yields "abc.com".
            override fun onTextChanged(text: String) {
                quickInputAdapter.setItems(if (text.isEmpty()) urlPrefixes else domainSuffixes)
            }
        })

        // toggle mode
        binding.searchModeBtn.setOnClickListener(View.OnClickListener { view ->
            onModeToggleClick(this@SearchActivity, view)
        })

        // 监听键盘显示状态，显示时刷新搜索建议
        KeyboardVisibilityWatcher(this) { visible ->
            binding.searchInputEtExt.visibility = if (visible) View.VISIBLE else View.GONE
            // Reappearing keyboard with existing text re-requests suggestions so the list matches
            // the current input.
            if (visible) {
                if (!binding.searchBox.searchInputEt.text.isNullOrEmpty()) {
                    binding.sugWordList.requestSug(binding.searchBox.searchInputEt.text?.toString())
                }
            }
        }
        // Starts hidden until the keyboard watcher reports a visible keyboard.
        binding.searchInputEtExt.visibility = View.GONE

        //add sug
        binding.sugWordList.bind(this, object : SugWordListener {
            override fun onSugWordClick(sw: SugWord) {
                // A null suggestion word becomes "", which startSearch treats as blank and does
                // not submit.
                startSearch(sw.sugWord ?: "", FROM_USER_SEARCH)
            }

            override fun onSugWordsChanged(sugWordList: MutableList<SugWord>) {
                // The hint area shows only while there are no suggestions.
                binding.searchHintLayout.visibility = if (sugWordList.isEmpty()) View.VISIBLE else View.GONE
            }
        }, lifecycleScope, lifecycle)
    }

    /**
     * 搜索
     * @param searchText 当前搜索内容
     * @param searchFrom 搜索来源
     */
    private fun startSearch(searchText: String?, searchFrom: String?) {
        // Only search-box submissions and suggestion clicks log length and time; history and
        // hot-tag clicks skip analytics.
        if (searchFrom == FROM_SEARCH_PAGE || (searchFrom == FROM_USER_SEARCH)) {
            val lengthJson = JsonObject()
            val lengthParams = EventParams()
            lengthParams.put("length", searchText?.length ?: 0)
            for ((key, value) in lengthParams.toMap()) {
                lengthJson.addProperty(key, value?.toString() ?: "")
            }
            AnalyticsTracker.track("search_input_text_length", false, lengthJson)
            val timeJson = JsonObject()
            val timeParams = EventParams()
            // If the search starts before any text change, searchStartTime is still 0 and the
            // input time is reported as 0.
            timeParams.put("length", if (searchStartTime == 0L) 0L else System.currentTimeMillis() - searchStartTime)
            for ((key, value) in timeParams.toMap()) {
                timeJson.addProperty(key, value?.toString() ?: "")
            }
            AnalyticsTracker.track("search_input_text_time", false, timeJson)
        }

        // Collapses the history before the blank check, so even an empty submission leaves the
        // expanded history closed.
        setInputActive(false)
        // Blank input stays on the page with no result set and no history entry.
        if(searchText.isNullOrBlank()) {
            return
        }
        SearchTracker.onSearch()
        KeyboardUtils.hideSoftInput(binding.searchBox.searchInputEt)
        // History is saved before finishing; the view model decides how duplicates are stored.
        searchViewModel.addHistory(searchText)

        // The caller receives the query and its source under "search_text" and "search_from".
        val intent = Intent().apply {
            putExtra("search_text", searchText)
            putExtra("search_from", searchFrom)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 同步布局与历史记录 Adapter 的展开状态
     */
    private fun setInputActive(active: Boolean) {
        // Layout and adapter get the same flag so the expand and collapse controls and the tag
        // list stay consistent.
        binding.setExpanded(active)
        historyAdapter.setExpanded(active)
    }

    /**
     * 更新编辑状态
     */
    private fun updateEditingState(isEditing: Boolean) {
        binding.searchModeBtn.setImageResource(
            if (isEditing)
                R.drawable.ic_search_mode_on
            else
                R.drawable.ic_search_mode_off
        )
        // Mode 0 restores history visibility only when tags exist, and mode 1 always hides history
        // in favor of the tip.
        if (!isEditing) {
            binding.searchModeTipLayout.setVisibility(View.GONE)
            if (historyAdapter.getCount() > 0) {
                binding.searchHistoryLayout.setVisibility(View.VISIBLE)
            }
        } else {
            binding.searchModeTipLayout.setVisibility(View.VISIBLE)
            binding.searchHistoryLayout.setVisibility(View.GONE)
        }
    }


    /**
     * 将快速输入内容追加到搜索框 EditText 中
     */
    private fun insertToSearchBox(s: String) {
        // Appends at the end of the current text, ignoring the cursor position or selection.
        binding.searchBox.searchInputEt.append(s)
    }

    /**
     * 聚焦并全选搜索框
     */
    private fun focusAndSelectAll(et: EditText) {
        et.requestFocus()
        et.selectAll()
    }

    /**
     * 搜索编辑框回车
     */
    private fun onEditorAction(
        activity: SearchActivity,
        editText: EditText,
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Returning false for other actions leaves them to the default editor handling.
        val handled = actionId == EditorInfo.IME_ACTION_SEARCH
        if (handled) activity.startSearch(editText.text.toString(), FROM_SEARCH_PAGE)
        return handled
    }

    /**
     * 返回上一页
     */
    private fun onBackClick(activity: SearchActivity, v: View?) {
        // Routes through the dispatcher so any registered back callbacks run before the activity
        // closes.
        activity.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * 展开历史记录
     */
    private fun onExpandHistoryClick(activity: SearchActivity, v: View?) {
        activity.setInputActive(true)
    }

    /**
     * 清空历史记录
     */
    private fun onClearHistoryClick(activity: SearchActivity, v: View?) {
        activity.searchViewModel.clearHistory()
    }

    /**
     * 收起历史记录列表
     */
    private fun onCollapseHistoryClick(activity: SearchActivity, v: View?) {
        activity.setInputActive(false)
    }

    /**
     * 切换浏览器模式
     */
    private fun onModeToggleClick(activity: SearchActivity, v: View?) {
        val toast: CustomToast
        // Modes 1 and 0 swap, and the icon, the layouts and a 3000 ms centered toast all follow
        // the new mode; the check compares to 1, so a null service always takes the else branch.
        if (activity.browseService?.getSearchMode() == 1) {
            activity.browseService?.setSearchMode(0)
            activity.updateEditingState(false)
            toast = CustomToast(
                activity,
                message = ContextCompat.getString(activity, R.string.search_mode_off_tip),
                icon = ContextCompat.getDrawable(
                    activity,
                    R.drawable.ic_toast
                ),
                gravity = Gravity.CENTER,
                duration = 3000L,
            )
        } else {
            activity.browseService?.setSearchMode(1)
            activity.updateEditingState(true)
            toast = CustomToast(
                activity,
                message = ContextCompat.getString(activity, R.string.search_mode_on_tip),
                icon = ContextCompat.getDrawable(activity, R.drawable.ic_toast),
                gravity = Gravity.CENTER,
                duration = 3000L,
            )
        }
        toast.show()
    }
}

/*
 * Runs a search screen's state: a paged result list plus search history and hot search words, all
 * exposed as LiveData. search() resets the paging state, records the keyword in history and calls
 * loadPage. On a first page or a refresh, loadPage fetches notes, rank data and video sources in
 * parallel on the IO dispatcher and puts rank groups, or video cards when there are none, ahead of
 * the notes; later pages only append notes. pageNumber, totalCount and the state held in
 * resultMutable carry over between loads until reset() clears them, and loadPage reads that state
 * to refuse overlapping or exhausted loads. History changes update the LiveData first and are then
 * saved through the search service.
 */
package com.lanrelia.verse.note.impl.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import servicelocator.ServiceLocator
import c10.PagingState
import com.google.gson.reflect.TypeToken
import com.lanrelia.verse.browser.browser.entity.ServerVideoRes
import com.lanrelia.verse.browser.browser.entity.RankGroup
import com.lanrelia.verse.browser.browser.entity.RankListItem
import com.lanrelia.verse.browser.browser.entity.RankType
import com.lanrelia.verse.network.net.request.base.GsonHelper
import com.lanrelia.verse.note.impl.request.NoteSearchListData
import com.lanrelia.verse.note.impl.request.NoteSearchRequest
import com.lanrelia.verse.note.impl.request.SearchRankRequest
import jy.SourceCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pz.ApplicationHolder
import sz.asJsonObject
import sz.getString
import ty.R
import vz.Logger
import ws.SearchService
import java.util.concurrent.atomic.AtomicInteger

class NoteSearchViewModel : ViewModel() {

    companion object {

        private const val TAG = "NoteSearchViewModel"

        /**
         * Read from the application's resources when the companion is first used. A source card
         * shows these names when its tag JSON gives no usable actor list.
         */
        private val defaultActors = listOf(
            ApplicationHolder.application.getString(R.string.defaultActor1),
            ApplicationHolder.application.getString(R.string.defaultActor2)
        )

        // Group a batch of flat RankListItems by their known RankType
        private fun groupRankItems(list: List<RankListItem>): RankGroup {
            // With no known types, an empty RankGroup is returned. Otherwise each item goes under
            // the type RankType.find matches, or under a default RankType() when nothing matches.
            // Only groups whose type has a non-empty key are kept.
            val allTypes = RankType.allTypes()
            if (allTypes.isEmpty()) {
                return RankGroup()
            }

            // Group each item by its best matching type
            val grouped = mutableMapOf<RankType, MutableList<RankListItem>>()
            list.forEach { item ->
                val rankType = RankType.find(from = allTypes, rankType = item.rankType, rankSubType = item.rankSubType) ?: RankType()
                val matchingItems = grouped.getOrPut(rankType) { mutableListOf() }
                matchingItems.add(item)
            }

            // Filter out entries that don't have a meaningful key
            val items = grouped.filter { it.key.key.isNotEmpty() }

            // The map and set keep insertion order, so "first" means the type of the earliest item
            // in the list. For example, if that type's parent is named Movies and the type itself
            // Hot, the title is the all-label, then Movies, then Hot, joined by "·".
            val channel = items.keys.mapNotNull { item -> item.parentType }.toSet()
            val labels = mutableListOf<String>()
            labels.add(ApplicationHolder.application.getString(R.string.rankAllLabel))
            channel.firstOrNull()?.name?.let { labels.add(it) }
            items.keys.firstOrNull()?.name?.let { labels.add(it) }

            val title = labels.joinToString("·")
            return RankGroup(
                title = title,
                items = items
            )
        }

        /**
         * Builds a source card, filling any missing text field with an empty string. If the tag
         * string does not parse as a JSON object, actor and score are simply absent. An actor
         * value of "A, B" is split and trimmed, so the lead reads "A / B".
         */
        private fun ServerVideoRes.map2SourceCardInfo(): SourceCard {
            // parse tag json
            val tagJson = resourceInfo?.tag?.takeIf { it.isNotEmpty() }
                ?.let { runCatching { it.asJsonObject() }.getOrNull() }

            // parse actors from tag
            val actors = tagJson?.getString("actor")
                ?.takeIf { it.isNotBlank() }
                ?.split(",")
                ?.map { it.trim() }

            // parse tags
            val tags = resourceInfo?.tagWords?.takeIf { it.isNotEmpty() }
                ?.let {
                    // tagWords is read as a JSON array of strings. A malformed value gives an
                    // empty tag list instead of failing the whole card.
                    runCatching {
                        GsonHelper.createBuilder().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                    }.getOrNull()
                } ?: emptyList()

            return SourceCard(
                resource = this,
                title = resourceInfo?.name ?: "",
                lead = (actors ?: defaultActors).joinToString(" / "),
                url = resourceInfo?.originUrl ?: "",
                poster = shareInfo?.cover?.url3 ?: "",
                score = tagJson?.getString("site_score").orEmpty(),
                tags = tags
            )
        }
    }

    /**
     * Pairs the paging state with the list shown on screen. The list mixes rank groups, source
     * cards and note items, which is why its type is Any.
     */
    data class SearchResultData(
        val pagingState: PagingState = PagingState.Idle,
        val resultData: List<Any> = listOf()
    )

    /**
     * The page most recently requested. loadPage raises it before a load and lowers it again when
     * the load fails.
     */
    private var pageNumber: Int = 0
    private val pageSize = 20
    private var loadJob: Job? = null

    private val searchHistoryMutable: MutableLiveData<List<String>> = MutableLiveData(listOf())
    val searchHistory: LiveData<List<String>> = searchHistoryMutable

    private val hotSearchMutable: MutableLiveData<List<String>> = MutableLiveData(listOf())
    val hotSearches: LiveData<List<String>> = hotSearchMutable

    /**
     * Notes received so far for the current search, compared with the server's total to pick
     * NoMore. It is written from the IO coroutine, so it is atomic.
     */
    private val totalCount = AtomicInteger(0)
    private val resultMutable = MutableLiveData(SearchResultData())
    val results: LiveData<SearchResultData> = resultMutable

    var searchText: String = ""
        private set

    /**
     * Looked up on first use and possibly null. Every call goes through ?., so a missing service
     * gives empty results or does nothing.
     */
    private val searchService by lazy { ServiceLocator.getService("search-service") as SearchService? }

    fun loadPage(refresh: Boolean = false, clearResults: Boolean = false) {
        val (state, list) = resultMutable.value ?: SearchResultData()

        // Only one load may run at a time; a call made while a Loading state is set is dropped.
        if (state is PagingState.Loading) {
            Logger.w(TAG, "is loading, the request will be canceled...")
            return
        }

        // Once the results are exhausted, only a refresh may load again.
        if (state is PagingState.NoMore && !refresh) {
            Logger.w(TAG, "no more data, the request will be canceled...")
            return
        }

        // A refresh starts again from page 1. Otherwise pageNumber just moves on.
        if (refresh) pageNumber = 0
        // A refresh goes from 0 to 1. The first load after reset also gives 1, and each later load
        // gives 2, 3 and so on.
        pageNumber++

        Logger.d(TAG, "loading data... page: $pageNumber, refresh: $refresh")

        // The state is set synchronously, before the job starts, so a second call arriving at once
        // already sees it. With clearResults, the old list disappears while loading.
        resultMutable.value = SearchResultData(
            pagingState = when {
                refresh -> PagingState.Refreshing
                pageNumber == 1 -> PagingState.InitialLoading
                else -> PagingState.LoadingMore
            },
            resultData = if (clearResults) listOf() else list
        )

        // Kept so that reset() can cancel a load that is still running.
        loadJob = viewModelScope.launch(context = Dispatchers.IO) {
            try {
                // The notes result is destructured into its list and the server's total count. The
                // page's list is the rank group if there is one, otherwise up to two source cards,
                // followed by the notes. totalCount restarts at this page's note count.
                val (totalNotesCount, resultList) = if (refresh || pageNumber == 1) {
                    val jobNotes = async { requestNotes(searchText, pageNumber) }
                    val jobSources = async { requestVideoSources(searchText) }
                    val jobRank = async { requestRankList(searchText) }
                    jobNotes.await().let { (notes, count) ->
                        val sources = jobSources.await()
                        val rank = jobRank.await()
                        totalCount.set(notes?.size ?: 0)
                        count to ((if (rank.isNotEmpty()) rank else sources) + (notes ?: emptyList()))
                    }
                } else {
                    // Later pages append to the list captured when loadPage was called.
                    val (notes, count) = requestNotes(searchText, pageNumber)
                    totalCount.addAndGet(notes?.size ?: 0)
                    count to (list + (notes ?: emptyList()))
                }

                // Example: the server reports 45 notes and the page size is 20. After pages 1 and
                // 2, totalCount is 40, so the state is HasMore. Page 3 brings 5 more, making 45,
                // so the state becomes NoMore.
                val pagingState = if (totalCount.get() >= totalNotesCount) PagingState.NoMore else PagingState.HasMore
                // A load cancelled by a new search posts nothing.
                if (isActive) resultMutable.postValue(SearchResultData(pagingState, resultList))
            } catch (e: Throwable) {
                Logger.e(TAG, "search failed. search: $searchText, page: $pageNumber", e)
                val pagingState = when {
                    refresh -> PagingState.RefreshFailed
                    pageNumber == 1 -> PagingState.InitialError
                    else -> PagingState.LoadMoreError
                }
                // On failure the list shown before this load is kept, and only the state says
                // which kind of load failed. The failed page is fetched again by the next load.
                if (isActive) {
                    pageNumber--
                    resultMutable.postValue(SearchResultData(pagingState, list))
                }
            }
        }
    }

    fun refresh() {
        loadPage(refresh = true, clearResults = false)
    }

    /**
     * Stops any running load and returns the results to an Idle state with an empty list. It uses
     * setValue, so it must be called on the main thread.
     */
    fun reset() {
        loadJob?.cancel()
        searchText = ""
        totalCount.set(0)
        pageNumber = 0
        resultMutable.value = SearchResultData()
    }

    /**
     * reset() runs before the new text is stored, so the cancelled load and the new one never
     * share state. The new load reads this.searchText.
     */
    fun search(searchText: String) {
        reset()
        this.searchText = searchText
        recordSearchHistory(keyword = searchText)
        loadPage(refresh = false, clearResults = true)
    }

    private fun requestNotes(keyword: String, page: Int): NoteSearchListData {
        // On the first page, errors become an empty note list. That keeps the parallel source and
        // rank requests from being thrown away when only the notes call fails. A later page's
        // error is passed on, so its load fails and can be retried.
        return try {
            NoteSearchRequest(keyword, pageSize, page).sendSync().data
        } catch (e: Throwable) {
            Logger.e(TAG, "search notes failed. search: $keyword, page: $page", e)
            if (page > 1) throw e
            NoteSearchListData(list = listOf())
        }
    }

    /**
     * Returns a single group only when grouping produced at least one key. An error also yields an
     * empty list, and in both cases loadPage shows source cards instead.
     */
    private fun requestRankList(keyword: String): List<RankGroup> {
        return try {
            val rankList = SearchRankRequest(keyword).sendSync().data.list
            groupRankItems(rankList).takeIf { it.items.keys.isNotEmpty() }?.let { listOf(it) } ?: emptyList()
        } catch (e: Throwable) {
            Logger.e(TAG, "search rank data failed. search: $keyword", e)
            emptyList()
        }
    }

    /**
     * At most two videos are asked for, and take(2) enforces that limit even if the service
     * returns more.
     */
    private fun requestVideoSources(keyword: String): List<SourceCard> {
        return try {
            (searchService?.searchVideos(search = keyword, page = 1, pageSize = 2) ?: emptyList())
                .take(2)
                .map { it.map2SourceCardInfo() }
        } catch (e: Throwable) {
            Logger.e(TAG, "searchSource failed. search: $keyword", e)
            emptyList()
        }
    }

    /**
     * Moves the keyword to the front without keeping a duplicate and posts that list at once. It
     * then saves the keyword and replaces the list with the one the service reloads.
     */
    private fun recordSearchHistory(keyword: String) {
        val searchHistoryList = searchHistoryMutable.value?.toMutableList() ?: mutableListOf()
        if (searchHistoryList.contains(keyword)) searchHistoryList.remove(keyword)
        searchHistoryList.add(0, keyword)
        searchHistoryMutable.postValue(searchHistoryList)

        viewModelScope.launch {
            try {
                searchService?.saveSearchHistory(keyword)
                searchHistoryMutable.postValue(searchService?.loadSearchHistory() ?: emptyList())
            } catch (e: Throwable) {
                Logger.e(TAG, "record search history failed.", e)
            }
        }
    }

    /**
     * The LiveData is emptied before the service call, so a failed clear is only logged and the
     * screen still shows no history.
     */
    fun clearSearchHistory() {
        viewModelScope.launch {
            try {
                searchHistoryMutable.value = listOf()
                searchService?.clearSearchHistory()
            } catch (e: Throwable) {
                Logger.e(TAG, "clear search history failed.", e)
            }
        }
    }

    /**
     * minus removes the first entry equal to searchText from the shown list before it is deleted
     * from storage.
     */
    fun deleteSearchHistory(searchText: String) {
        viewModelScope.launch {
            try {
                searchHistoryMutable.value = (searchHistoryMutable.value ?: listOf()).minus(searchText)
                searchService?.deleteSearchHistory(searchText)
            } catch (e: Throwable) {
                Logger.e(TAG, "delete search history failed.", e)
            }
        }
    }

    /**
     * Starts two independent loads. History runs in viewModelScope's main context, sets the value
     * directly and keeps at most ten entries. Hot words run on IO and must therefore use
     * postValue.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            try {
                val historyList = searchService?.loadSearchHistory()
                searchHistoryMutable.value = (historyList ?: emptyList()).take(10)
            } catch (e: Throwable) {
                Logger.e(TAG, message = "query all search history failed.", throwable = e)
            }
        }

        viewModelScope.launch(context = Dispatchers.IO) {
            try {
                val hotSearchWords = searchService?.hotSearchWords() ?: emptyList()
                hotSearchMutable.postValue(hotSearchWords)
            } catch (e: Throwable) {
                Logger.e(TAG, message = "fetch hot search failed.", throwable = e)
            }
        }
    }
}

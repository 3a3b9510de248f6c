package browsermodel

import androidx.lifecycle.ViewModel

/** A search engine: its name and the address of its icon (none for the built-in default). */
data class SearchEngine(val name: String, val icon: String? = null)

/**
 * State of one browser window, shared by the screens of that window.
 */
class BrowserViewModel : ViewModel() {
    /**
     * Always the default engine with no icon. Nothing in this class changes it.
     */
    private val searchEngine = SearchEngine(DEFAULT_ENGINE)

    fun getSearchEngine(): SearchEngine = searchEngine

    companion object {
        const val DEFAULT_ENGINE = "google"
    }
}

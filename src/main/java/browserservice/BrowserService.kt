package browserservice

import com.lanrelia.verse.browser.browser.entity.ServerVideoRes

/**
 * The browser's service, registered as "browser-service".
 */
interface BrowserService {
    /** What the browser reports about itself, such as its search engine. */
    fun getBrowserEvent(): BrowserEvent?

    /** The stored search mode; 1 hides the search history. */
    fun getSearchMode(): Int

    /**
     * The stored value comes back from getSearchMode. Any Int is accepted, and only 1 hides the
     * history.
     */
    fun setSearchMode(mode: Int)

    /** The address to download a shared server resource from. */
    fun buildDownloadUrl(res: ServerVideoRes): String

    /** The streaming address of a shared server resource, in the given stream type if any. */
    fun buildResourceUrl(res: ServerVideoRes, type: String?): String
}

/**
 * getBrowserEvent may return null, so callers must handle a missing event.
 */
interface BrowserEvent {
    /** The name of the search engine in use. */
    fun searchEngine(): String
}

package browserservice

import com.lanrelia.verse.browser.browser.entity.ServerVideoRes

/**
 * The browser's service, registered as "browser-service".
 */
interface BrowserService {
    /** The address to download a shared server resource from. */
    fun buildDownloadUrl(res: ServerVideoRes): String

    /** The streaming address of a shared server resource, in the given stream type if any. */
    fun buildResourceUrl(res: ServerVideoRes, type: String?): String
}

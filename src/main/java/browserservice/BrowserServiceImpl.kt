/*
 * Implements BrowserService on a private SharedPreferences file. The search mode is stored in that
 * file, and the search engine is always the view model's default. Both share addresses start from
 * a base address read from the same preferences and carry the resource's share ids as query
 * parameters.
 */
package browserservice

import android.content.Context
import android.net.Uri
import browsermodel.BrowserViewModel
import com.lanrelia.verse.browser.browser.entity.ServerVideoRes

class BrowserServiceImpl(context: Context) : BrowserService {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun getBrowserEvent(): BrowserEvent = object : BrowserEvent {
        override fun searchEngine() = BrowserViewModel.DEFAULT_ENGINE
    }

    /**
     * Gives 0 when no mode has been stored yet.
     */
    override fun getSearchMode(): Int = prefs.getInt(KEY_SEARCH_MODE, 0)

    override fun setSearchMode(mode: Int) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a getSearchMode call made right after already sees the new mode.
        prefs.edit().putInt(KEY_SEARCH_MODE, mode).apply()
    }

    override fun buildDownloadUrl(res: ServerVideoRes): String = shareUrl("/share/download", res, null)

    override fun buildResourceUrl(res: ServerVideoRes, type: String?): String =
        shareUrl("/share/streaming", res, type)

    // The server's base address is a setting ("share_base_url").
    private fun shareUrl(path: String, res: ServerVideoRes, type: String?): String {
        val builder = Uri.parse(prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) + path).buildUpon()
            .appendQueryParameter("uk", res.shareInfo?.uk?.toString().orEmpty())
            .appendQueryParameter("shareid", res.shareInfo?.shareId?.toString().orEmpty())
            .appendQueryParameter("fid", res.shareInfo?.fsId?.toString().orEmpty())
        // Only a non-null type adds the parameter, so download addresses never carry it.
        type?.let { builder.appendQueryParameter("type", it) }
        return builder.build().toString()
    }

    companion object {
        const val PREFS = "browser_settings"
        const val KEY_SEARCH_MODE = "search_mode"
        const val KEY_BASE_URL = "share_base_url"
        const val DEFAULT_BASE_URL = "http://localhost"
    }
}

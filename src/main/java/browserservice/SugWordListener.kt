/*
 * Receives taps on suggestions and each new suggestion list from the suggestion view.
 */
package browserservice

import com.lanrelia.verse.browser.browser.entity.SugWord

interface SugWordListener {
    fun onSugWordClick(sw: SugWord)

    fun onSugWordsChanged(sugWordList: MutableList<SugWord>)
}

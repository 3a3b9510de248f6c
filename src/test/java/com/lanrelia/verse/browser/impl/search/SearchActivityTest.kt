/*
 * Robolectric tests of the search screen. They cover the text passed in, searching through the
 * keyboard action, saved history, hot words from remote config, suggestions drawn from history,
 * quick-input chips and the search mode toggle. A search is checked by the result code, the
 * returned text and the source tag the screen reports. Every opened controller is kept, so
 * teardown can destroy screens still alive and clear the hot-words config.
 */
package com.lanrelia.verse.browser.impl.search

import analytics.AnalyticsTracker
import analyticscollector.AnalyticsCollector
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import browserservice.BrowserService
import com.lanrelia.verse.browser.impl.R
import org.junit.After
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import org.robolectric.util.ReflectionHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import remoteconfig.RemoteConfig
import servicelocator.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val controllers = ArrayList<ActivityController<SearchActivity>>()

    @Before
    fun freshFactory() {
        // The process-wide factory holds the Application of the test that made it first.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
    }

    @After
    fun destroy() {
        // Screens already destroyed are skipped, since taking them through the lifecycle again
        // would fail.
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        RemoteConfig.setString("search_hot_words", null)
    }

    private fun open(text: String? = null, from: String? = null): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("search_text", text).putExtra("search_from", from)
        // setup moves the activity through create to resume. Idling the main looper then runs
        // posted work before the test reads views.
        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        controllers.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /**
     * The text field is the search box's second child.
     */
    private val SearchActivity.input get() = findViewById<ViewGroup>(R.id.search_box).getChildAt(1) as TextView

    private fun SearchActivity.search(text: String) {
        input.text = text
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Only visible children count, so hidden rows do not appear in the returned texts.
     */
    private fun SearchActivity.texts(id: Int) = findViewById<ViewGroup>(id).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .map { (it as TextView).text.toString() }
    }

    private fun SearchActivity.tap(id: Int, text: String) = findViewById<ViewGroup>(id).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as TextView }.first { it.text.startsWith(text) }.performClick()
    }

    private fun Activity.result() = shadowOf(this).let {
        Triple(it.resultCode, it.resultIntent?.getStringExtra("search_text"), it.resultIntent?.getStringExtra("search_from"))
    }

    @Test
    fun givenTextIsSelectedAndSearchReturnsIt() {
        val screen = open("kotlin", "home")
        assertEquals("kotlin", screen.input.text.toString())
        // The given text is fully selected: 0 to 6 spans kotlin.
        assertEquals(0 to 6, screen.input.selectionStart to screen.input.selectionEnd)
        AnalyticsTracker.flush(true) {}
        assertEquals("home", AnalyticsCollector.received.last { it.first == "search_page_show" }.second["from"].asString)

        screen.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(screen.isFinishing)
        // Searching finishes with OK, the text and the searchpage source tag.
        assertEquals(Triple(Activity.RESULT_OK, "kotlin", "searchpage"), screen.result())
    }

    @Test
    fun blankQueryKeepsPageAndAddsNoHistory() {
        val screen = open()
        screen.search("   ")
        assertFalse(screen.isFinishing)
        // A blank query neither finishes the page nor creates history, so the history section
        // stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_history_layout).visibility)
    }

    @Test
    fun historyNewestFirstOnceKeptAcrossScreensAndEditable() {
        open().search("a")
        open().search("b")
        open().search("a")
        val screen = open()
        // Searching a again moves it ahead of b rather than adding a second a.
        assertEquals(listOf("a", "b"), screen.texts(R.id.search_history_list))

        screen.findViewById<View>(R.id.history_expand_btn).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.history_clear_btn).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.history_collapse_btn).visibility)
        // In the expanded state, tapping an entry deletes it instead of searching, and entries
        // show a delete mark.
        screen.tap(R.id.search_history_list, "a")
        assertEquals(listOf("b  ×"), screen.texts(R.id.search_history_list))
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.history_clear_btn).performClick()
        // Clearing empties history and hides its whole section, on the next screen as well.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_history_layout).visibility)

        val again = open()
        assertEquals(View.GONE, again.findViewById<View>(R.id.search_history_layout).visibility)
        again.search("c")
        val last = open()
        last.tap(R.id.search_history_list, "c")
        // Outside the expanded state, a tap on a history entry searches with the historytag
        // source.
        assertEquals(Triple(Activity.RESULT_OK, "c", "historytag"), last.result())
    }

    @Test
    fun hotWordsFromRemoteConfigSearchWhenTapped() {
        // With no hot-words config, the hot section is hidden.
        assertEquals(View.GONE, open().findViewById<View>(R.id.hot_search_layout).visibility)

        RemoteConfig.setString("search_hot_words", """["weather","news"]""")
        val screen = open()
        assertEquals(listOf("weather", "news"), screen.texts(R.id.hot_search_list))
        screen.tap(R.id.hot_search_list, "news")
        assertEquals(Triple(Activity.RESULT_OK, "news", "hottag"), screen.result())
    }

    @Test
    fun suggestionsAreMatchingHistoryWords() {
        open().search("Kotlin")
        open().search("java")
        val screen = open()
        screen.input.text = "ko"
        // Matching ignores case and hides the hint area. A blank box hides suggestions and shows
        // hints again.
        assertEquals(listOf("Kotlin"), screen.texts(R.id.sug_word_list))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_hint_layout).visibility)
        screen.input.text = " "
        assertEquals(View.GONE, screen.findViewById<View>(R.id.sug_word_list).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.search_hint_layout).visibility)
        screen.input.text = "a"
        // a matches java but not Kotlin, so java is the entry to tap, and it searches with the
        // search_sug tag.
        screen.tap(R.id.sug_word_list, "java")
        assertEquals(Triple(Activity.RESULT_OK, "java", "search_sug"), screen.result())
    }

    @Test
    fun quickInputChipsFollowTheBoxAndAppend() {
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.quick_input_list)
        // Creates and binds a fresh holder for each position through the adapter itself, rather
        // than reading laid-out children.
        fun chips() = (0 until list.adapter!!.itemCount).map { position ->
            val holder = list.adapter!!.createViewHolder(list, 0)
            @Suppress("UNCHECKED_CAST")
            (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
            holder.itemView as TextView
        }
        // An empty box offers prefixes. Once text is in the box, the chips switch to suffixes.
        assertEquals(listOf("www.", "m.", "wap."), chips().map { it.text.toString() })
        chips()[0].performClick()
        assertEquals("www.", screen.input.text.toString())
        assertEquals(listOf(".", "/", ".com", ".us"), chips().map { it.text.toString() })
        chips()[3].performClick()
        assertEquals("www..us", screen.input.text.toString())
    }

    @Test
    fun modeToggleStoresModeHidesHistoryAndToasts() {
        open().search("a")
        val screen = open()
        val service = ServiceLocator.getService("browser-service") as BrowserService
        val button = screen.findViewById<View>(R.id.search_mode_btn)
        button.performClick()
        // The toggle stores mode 1 in the browser service, shows the tip and hides history on this
        // and later screens.
        assertEquals(1, service.getSearchMode())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.search_mode_tip_layout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_history_layout).visibility)
        // The toast uses a custom view, and its first child holds the text.
        val toastText = (ShadowToast.getLatestToast().view as ViewGroup).getChildAt(0) as TextView
        assertEquals(screen.getString(R.string.search_mode_on_tip), toastText.text.toString())
        assertEquals(View.GONE, open().findViewById<View>(R.id.search_history_layout).visibility)

        button.performClick()
        // Toggling back stores mode 0, hides the tip and shows history again.
        assertEquals(0, service.getSearchMode())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_mode_tip_layout).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.search_history_layout).visibility)
    }

    @Test
    fun backClosesThePage() {
        val screen = open()
        screen.findViewById<View>(R.id.back_btn).performClick()
        assertTrue(screen.isFinishing)
    }
}

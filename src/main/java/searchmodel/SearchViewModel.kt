/*
 * Gives the search page two LiveData lists. History is read from a private preferences file, where
 * it is stored as a JSON string array. Hot words are parsed from a JSON array in remote config.
 * loadData fills both lists. The add, delete and clear calls each rewrite the whole history in
 * preferences and then set it on the LiveData, which must happen on the main thread.
 */
package searchmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import remoteconfig.RemoteConfig

/**
 * The search page's data: the saved search history (newest first, each word once, kept in
 * preferences) and the hot words from remote config.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE)
    private val history = MutableLiveData<List<String>>()
    private val hot = MutableLiveData<List<String>>()

    fun historyWords(): LiveData<List<String>> = history

    fun hotWords(): LiveData<List<String>> = hot

    fun loadData() {
        history.value = storedHistory()
        // A parse failure or a null result from Gson gives an empty list, so a missing or
        // malformed config entry just means no hot words.
        hot.value = runCatching {
            Gson().fromJson(RemoteConfig.getString(KEY_HOT_WORDS), Array<String>::class.java)?.toList()
        }.getOrNull().orEmpty()
    }

    /**
     * Moves an existing word to the front rather than adding it twice. For example, with history
     * [b, a], adding a gives [a, b].
     */
    fun addHistory(word: String) = saveHistory(listOf(word) + savedHistory().filter { it != word })

    fun deleteHistory(word: String) = saveHistory(savedHistory().filter { it != word })

    fun clearHistory() = saveHistory(emptyList())

    /**
     * Reads preferences when loadData has not set a value yet, so edits made before loading still
     * keep the stored words.
     */
    private fun savedHistory(): List<String> = history.value ?: storedHistory()

    /**
     * With nothing stored, the default "[]" parses to an empty list.
     */
    private fun storedHistory(): List<String> =
        Gson().fromJson(prefs.getString(KEY_HISTORY, "[]"), Array<String>::class.java).toList()

    private fun saveHistory(words: List<String>) {
        // apply writes in the background. Setting the LiveData right after lets observers see the
        // new list without waiting for the write.
        prefs.edit().putString(KEY_HISTORY, Gson().toJson(words)).apply()
        history.value = words
    }

    companion object {
        const val PREFS = "search"
        const val KEY_HISTORY = "search_history"
        const val KEY_HOT_WORDS = "search_hot_words"
    }
}

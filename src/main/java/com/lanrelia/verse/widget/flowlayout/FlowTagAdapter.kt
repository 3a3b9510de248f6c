package com.lanrelia.verse.widget.flowlayout

import android.view.View
import android.widget.TextView

/**
 * Tags shown in a FlowLayout. A tap searches a tag; in the expanded state the tags carry a
 * delete mark and a tap deletes the tag instead.
 */
class FlowTagAdapter(private val layout: FlowLayout) {
    private var tags: List<String> = emptyList()
    private var onTagClick: (String) -> Unit = {}
    private var onTagDelete: (String) -> Unit = {}
    var expanded = false
        private set

    fun setTags(list: List<String>) {
        tags = list
        // refresh builds from the layout's adapter, so this adapter must already be set on the
        // layout for new tags to show.
        layout.refresh()
    }

    fun setOnTagClickListener(listener: (String) -> Unit) {
        onTagClick = listener
    }

    fun setOnTagDeleteListener(listener: (String) -> Unit) {
        onTagDelete = listener
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        // Rebuilt so every tag gains or loses its mark and tap action; the collapsed row limit
        // follows the new state.
        layout.refresh()
    }

    fun getCount() = tags.size

    fun createTagView(position: Int): View {
        val tag = tags[position]
        return TextView(layout.context).apply {
            text = if (expanded) "$tag  ×" else tag
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            // Tap action follows the expanded state.
            setOnClickListener { if (expanded) onTagDelete(tag) else onTagClick(tag) }
        }
    }
}

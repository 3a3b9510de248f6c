package com.lanrelia.verse.widget.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its adapter's tags out in rows that wrap. An expandable layout (the default) shows at most
 * COLLAPSED_ROWS rows until its adapter is expanded.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {
    private var adapter: FlowTagAdapter? = null
    private var expandable = true
    private val positions = ArrayList<IntArray>()

    fun setAdapter(adapter: FlowTagAdapter) {
        this.adapter = adapter
        refresh()
    }

    /** Whether the layout collapses to its first rows (and so needs an expand control). */
    fun setShowExpandIcon(show: Boolean) {
        // Only remeasures; the child views themselves stay.
        expandable = show
        requestLayout()
    }

    fun refresh() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) addView(adapter.createTagView(i))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Collapsed only when expandable and the adapter is not expanded; no adapter counts as
        // collapsed.
        val maxRows = if (expandable && adapter?.expanded != true) COLLAPSED_ROWS else Int.MAX_VALUE
        var x = 0
        var y = 0
        var rowHeight = 0
        var row = 1
        positions.clear()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // x > 0 puts a child wider than the row on a row of its own, with no empty row before
            // it.
            if (x > 0 && x + child.measuredWidth > width) {
                row++
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            // Children past maxRows are still measured but set GONE, e.g. with 2 rows every tag in
            // row 3 is hidden.
            val visibility = if (row > maxRows) View.GONE else View.VISIBLE
            // Set only on change, since changing visibility during measure requests another
            // layout.
            if (child.visibility != visibility) child.visibility = visibility
            // Stored for every child, so index i matches getChildAt(i) in onLayout.
            positions.add(intArrayOf(x, y))
            x += child.measuredWidth
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // Height counts visible children only; 0 when there are none.
        val height = visibleIndices().maxOfOrNull { positions[it][1] + getChildAt(it).measuredHeight } ?: 0
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // GONE children are not laid out.
        for (i in visibleIndices()) {
            val child = getChildAt(i)
            val (x, y) = positions[i]
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }

    private fun visibleIndices() = (0 until childCount).filter { getChildAt(it).visibility == View.VISIBLE }

    companion object {
        const val COLLAPSED_ROWS = 2
    }
}

/*
 * Builds each chip as a centred TextView in code, with no layout file. It binds text by position
 * from a list that setItems replaces as a whole before redrawing every row. A tap hands that
 * chip's own text to the callback given to the constructor.
 */
package quickinput

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Chips of text that a tap adds to the search box; blank entries are left out.
 */
class QuickInputAdapter(private val onClick: (String) -> Unit) :
    RecyclerView.Adapter<QuickInputAdapter.ChipHolder>() {
    private var items: List<String> = emptyList()

    class ChipHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    fun setItems(list: List<String>) {
        items = list.filter { it.isNotBlank() }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipHolder {
        // Converts 12 dp to pixels. For example, at density 2.0 the sides get 24 px and the top
        // and bottom 12 px.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        return ChipHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding / 2, padding, padding / 2)
        })
    }

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val text = items[position]
        holder.chip.text = text
        holder.chip.setOnClickListener { onClick(text) }
    }
}

package app.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * Listener de pagination lazy pour IconGridAdapter.
 * Charge 15 icônes à la fois quand l'utilisateur scroll près du bas.
 */
class PagingScrollListener(
    private val isLoading: Ref.BooleanRef,
    private val displayed: Ref.IntRef,
    private val iconNames: Ref.ObjectRef<*>,
    private val adapter: IconGridAdapter
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Nothing happens while a load is in progress or once every name is displayed.
        if (isLoading.element || displayed.element >= (iconNames.element as List<String>).size) return
        val lm = recyclerView.layoutManager as GridLayoutManager
        // Loading starts once the last visible position reaches within 5 of the displayed count.
        if (lm.findLastVisibleItemPosition() >= displayed.element - 5) {
            isLoading.element = true
            val start = displayed.element
            // With 40 of 48 names displayed, end is 48, so 8 items are added starting at 40.
            val end = minOf(start + 15, (iconNames.element as List<String>).size)
            displayed.element = end
            adapter.notifyItemRangeInserted(start, end - start)
            isLoading.element = false
        }
    }
}

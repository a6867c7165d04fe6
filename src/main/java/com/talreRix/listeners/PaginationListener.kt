/*
 * Scroll listener that asks a subclass for the next page when a linear list reaches its last item.
 * On every scroll event it reads the item counts from the layout manager. It does nothing while
 * isLoading or isLastPage returns true.
 */
package com.talreRix.listeners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    companion object {
        /**
         * This value lives in the companion, so all instances share it. A list holding fewer items
         * than this never triggers loading.
         */
        var pageSize = 10
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val pastVisibleItem = layoutManager.findFirstVisibleItemPosition()

        if (!isLoading() && !isLastPage()) {
            // Worked example: with 10 items, first visible position 6 and 4 children, 6+4>=10, so
            // a load fires. A position of -1 means nothing is visible.
            if (visibleItemCount + pastVisibleItem >= totalItemCount && pastVisibleItem >= 0) {
                if (totalItemCount >= pageSize) {
                    // This fires on every scroll event until isLoading turns true, so
                    // implementations must set their loading state inside loadMoreItems.
                    loadMoreItems()
                }
            }
        }
    }

    abstract fun loadMoreItems()

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean
}

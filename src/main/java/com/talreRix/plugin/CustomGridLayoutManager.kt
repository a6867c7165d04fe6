package com.talreRix.plugin

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list layout whose own scrolling can be switched off, so that a short list laid out
 * inside a scrolling screen (the check-box options of a custom field) moves with that screen.
 */
class CustomGridLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var isScrollEnabled = true

    fun setScrollEnabled(flag: Boolean) {
        isScrollEnabled = flag
    }

    override fun canScrollVertically(): Boolean {
        return isScrollEnabled && super.canScrollVertically()
    }
}

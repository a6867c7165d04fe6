package com.talreRix.plugin

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that the order summary uses for the host's profile picture; layouts inflate it by
 * its class name, and code loads images into it and anchors toasts on it like any ImageView.
 */
class FloatingActionImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)

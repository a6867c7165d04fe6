/*
 * Keeps one shared Montserrat regular Typeface in a companion named Font. loadRegularFont must run
 * before regular is read, since reading an unset lateinit property throws. If the font resource
 * cannot be loaded, getFont's null result makes !! throw.
 */
package com.talreRix.Utility

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.product.raseel.R

abstract class Font {
    companion object Font {
        lateinit var regular: Typeface

        fun loadRegularFont(context: Context): Typeface {
            regular = ResourcesCompat.getFont(context, R.font.montserrat_regular)!!
            return regular
        }
    }
}

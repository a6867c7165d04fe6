// Stand-in for com.crystal.crystalrangeseekbar (not served by any registry): called once a thumb of the range bar is released.
package com.crystal.crystalrangeseekbar.interfaces

fun interface OnRangeSeekbarFinalValueListener {
    fun finalValue(minValue: Number, maxValue: Number)
}

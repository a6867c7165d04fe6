// Stand-in for com.crystal.crystalrangeseekbar (not served by any registry): called while a thumb of the range bar moves.
package com.crystal.crystalrangeseekbar.interfaces

fun interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number, maxValue: Number)
}

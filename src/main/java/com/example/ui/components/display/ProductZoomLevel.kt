/*
 * Defines the allowed zoom percentages and methods that snap to them or step between them.
 */
package com.example.ui.components.display

import kotlin.math.abs

object ProductZoomLevel {
    const val MIN = 75
    const val DEFAULT = 100
    const val MAX = 140

    val LEVELS = listOf(75, 85, 100, 115, 125, 140)

    /**
     * On a tie the lower level wins, so 80 gives 75.
     */
    fun findClosest(value: Int): Int =
        LEVELS.minByOrNull { abs(it - value) } ?: DEFAULT

    /**
     * Off-list values also work, so 110 gives 115; at 140 or above it returns MAX.
     */
    fun nextHigher(current: Int): Int =
        LEVELS.firstOrNull { it > current } ?: MAX

    fun nextLower(current: Int): Int =
        LEVELS.lastOrNull { it < current } ?: MIN
}

/*
 * Holds two compile-time integer constants for point values.
 */
package com.brareto.biodibertsitatea.config

object GameConstants {
    const val GRACE_POINTS = 7
    const val MAX_POINTS = 1035
}

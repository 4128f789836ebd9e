/*
 * Holds one stored frequency and whether it is currently marked selected.
 */
package com.draroren.carassist.bt.profile.frequency

data class FrequencyItem(val content: Float, val selected: Boolean = false)

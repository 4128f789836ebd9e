/*
 * Declares an empty internal object with no members or state.
 */
package com.draroren.carassist.bt.company

internal object WakeupSettingsExternalSyntheticBackport0

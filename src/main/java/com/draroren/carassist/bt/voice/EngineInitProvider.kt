/*
 * Factory interface whose produce returns an EngineInit for the caller to initialise.
 */
package com.draroren.carassist.bt.voice

interface EngineInitProvider {
    fun produce(): EngineInit
}

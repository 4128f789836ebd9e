/*
 * Single-method callback that receives whether an initialisation attempt succeeded.
 */
package com.draroren.carassist.bt.voice

interface InitCallback {
    fun initCallback(success: Boolean)
}

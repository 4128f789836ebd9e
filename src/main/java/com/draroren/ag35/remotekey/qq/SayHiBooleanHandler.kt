/*
 * A function object that takes a Boolean result and ignores it.
 */
package com.draroren.ag35.remotekey.qq

internal object SayHiBooleanHandler : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
    }

}

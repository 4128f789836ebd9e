/*
 * A no-argument function object whose invocation does nothing at all.
 */
package com.draroren.ag35.remotekey.qq

internal object OnReceiveNoOp : () -> Unit {
    override fun invoke() {
    }
}

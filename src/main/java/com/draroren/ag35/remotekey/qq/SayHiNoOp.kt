/*
 * Another no-argument function object that performs no work when called.
 */
package com.draroren.ag35.remotekey.qq

internal object SayHiNoOp : () -> Unit {
    override fun invoke() {
    }
}

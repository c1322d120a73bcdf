/*
 * A coroutine scope with calls to start and stop its job's lifetime.
 */
package ench.ments.mod.util

import kotlinx.coroutines.CoroutineScope

interface ExtendedCoroutineScope : CoroutineScope {

    fun attachCoroutineScope()

    fun detachCoroutineScope()
}

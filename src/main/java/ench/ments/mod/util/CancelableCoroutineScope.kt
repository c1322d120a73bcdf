/*
 * Keeps a coroutine scope that can be cancelled and restarted: coroutineContext is rebuilt on each
 * read from the given context, the current SupervisorJob and a name, so coroutines launched after
 * attachCoroutineScope use the new job.
 */
package ench.ments.mod.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CancelableCoroutineScope(
    val className: String,
    val context: CoroutineContext = Dispatchers.Main.immediate
) : ExtendedCoroutineScope {

    private var job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = context + job + CoroutineName(className)

    override fun attachCoroutineScope() {
        // A cancelled job can start no new children, so it is replaced; an active job is kept.
        if (job.isCancelled) {
            job = SupervisorJob()
        }
    }

    override fun detachCoroutineScope() {
        if (!job.isCancelled) job.cancel()
    }
}

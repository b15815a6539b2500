/*
 * A two-step continuation state machine that runs a block taking the receiver and this
 * continuation. The first resume runs the block. If the block suspends, the second resume returns
 * the value it was resumed with as the result, and any further resume throws. Unlike
 * RestrictedCoroutine, it carries an explicit coroutine context.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextCoroutine<T>(
    completion: Continuation<Any?>?,
    context: CoroutineContext,
    private val block: (T, Continuation<Any?>) -> Any?, //suspend
    private val receiver: T
) : ContinuationImpl(completion, context) {

    private var label = 0

    /**
     * 协程恢复时，invokeSuspend会被调用
     */
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                // The label is advanced before the block runs, so a resume after the block
                // suspends goes to the next step.
                label = 1
                // Rethrows a failure passed into the first resume, before the block is run.
                result.getOrThrow()
                block(receiver, this) // run block
            }
            1 -> {
                label = 2
                result.getOrThrow() // done yielding
            }
            else -> error("This coroutine had already completed")
        }
}

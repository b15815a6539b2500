/*
 * Uses the same two-step state machine as ContextCoroutine: the first resume runs the block with
 * the receiver, and a second resume returns the value it was resumed with. It is built on
 * RestrictedContinuationImpl, so no context is passed in.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class RestrictedCoroutine<T>(
    completion: Continuation<Any?>?,
    private val block: (T, Continuation<Any?>) -> Any?,
    private val receiver: T
) : RestrictedContinuationImpl(completion) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                // The label is set before the block runs, so a resumption after the block suspends
                // lands in step 1.
                label = 1
                result.getOrThrow()
                @Suppress("UNCHECKED_CAST")
                block(receiver, this) as Any?
            } // run block
            1 -> {
                label = 2
                // Passes the resumed value on as the coroutine's final result, or rethrows the
                // failure it carries.
                result.getOrThrow() // done yielding
            }
            else -> error("This coroutine had already completed")
        }
}

/*
 * Stores a coroutine context as an immutable left-leaning chain: left holds the older part, either
 * another chain or a single Element, and element is the newest entry. get searches from newest to
 * oldest, while fold visits oldest first. plus removes any duplicate key before appending, which
 * keeps keys unique, and always keeps the ContinuationInterceptor outermost. minusKey returns the
 * same instance when nothing is removed. equals and hashCode compare contents without regard to
 * order.
 */
package context

import java.io.Serializable
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: Element
) : CoroutineContext, Serializable {
    override fun <E : Element> get(key: Key<E>): E? {
        // Walks the chain in a loop instead of recursing, so long chains do not deepen the stack.
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        // Folds left first, so the elements arrive oldest to newest. For [A, B] with string
        // concatenation from "", the result is "AB".
        return operation(left.fold(initial, operation),element)
    }

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext) this else
            context.fold<CoroutineContext>(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                if (removed === EmptyCoroutineContext) element else {
                    // Example: for [Job, Interceptor] + Name, left becomes Job and the result is
                    // [[Job, Name], Interceptor], so get finds the interceptor in its first step.
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) CombinedContext(removed, element) else {
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) CombinedContext(element, interceptor) else
                            CombinedContext(CombinedContext(left, element), interceptor)
                    }
                }
            }

    override fun minusKey(key: Key<*>): CoroutineContext {
        // Keys are unique, so a match at the head means left cannot contain the key.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // If nothing was removed, this is returned unchanged, so existing chains stay shared.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    private fun size(): Int {
        var cur = this
        // Starts at 2 because the innermost chain node holds both its element and a non-chain
        // left.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun contains(element: Element): Boolean = get(element.key) == element

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is CombinedContext)
            return false
        // With equal sizes and unique keys, finding every element of this in other proves the sets
        // are equal.
        if (other.size() != size())
            return false
        var cur = this
        while (true) {
            if (!other.contains(cur.element))
                return false
            val next = cur.left
            if (next is CombinedContext)
                cur = next
            else return other.contains(next as Element)
        }
    }

    override fun hashCode(): Int {
        // Summing element hashes gives the same value whatever the order, which matches the
        // order-free equals.
        return left.hashCode() + element.hashCode()
    }

    override fun toString(): String {
        // For elements A and B this produces "[A, B]".
        return "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
    }
}

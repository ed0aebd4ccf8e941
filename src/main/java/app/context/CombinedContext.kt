/*
 * Stores a coroutine context as a chain that leans left: each node holds one element plus the
 * context to its left, and the chain ends in a plain element. Lookup, size and equality walk down
 * the left links without recursion. fold and minusKey recurse into the left side first.
 */
package app.context

import app.context.CoroutineContext.Element
import app.context.CoroutineContext.Key
import java.io.Serializable

class CombinedContext(
    private val left: CoroutineContext,
    private val element: Element
) : CoroutineContext, Serializable {

    private fun containsElement(element: Element): Boolean =
        get(element.key) == element

    /**
     * Returns true only if every element of context, including the plain element that ends its
     * chain, is found in this context under its own key with an equal value.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return containsElement(next as Element)
            }
        }
    }

    /**
     * Starts at 2 because a node holds its own element and its left side holds at least one. For
     * example, a node whose left is another node ending in an element gives 3.
     */
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this@CombinedContext === other) return true

        // Order does not matter here: two chains are equal when they are the same length and every
        // element of this one is found in the other.
        return other is CombinedContext &&
                other.size() == size() &&
                other.containsAll(this@CombinedContext)
    }

    /**
     * The left side is folded first, so elements reach operation from the end of the chain back to
     * this node's element.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        return operation(left.fold(initial, operation), element)
    }

    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next !is CombinedContext) return next[key]
            cur = next
        }
    }

    override fun hashCode(): Int {
        // Summing the hashes means chains holding the same elements in a different order get the
        // same hash, which matches equals.
        return left.hashCode() + element.hashCode()
    }

    /**
     * If this node's element matches, the node is dropped and left is returned. If nothing on the
     * left changed, this node is reused. If the left side empties, only the element remains.
     */
    override fun minusKey(key: Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext.INSTANCE -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun toString(): String =
        "[" + fold("") { acc, element -> if (acc.isEmpty()) "$element" else "$acc, $element" } + "]"
}

/*
 * A context element found under its companion KEY. ElementDefaults holds the lookup and removal
 * rules that implementations delegate to: a polymorphic AbstractKey is matched through matchesKey
 * and castElement, and any other key only by identity with KEY.
 */
package app.context

import app.context.CoroutineContext.Element

interface ContextInterceptor : Element {
    companion object KEY : CoroutineContext.Key<ContextInterceptor>

    object ElementDefaults {
        /**
         * Keys derived from AbstractKey also match subtype elements through
         * matchesKey and castElement. Any other key matches only the Key object itself.
         */
        fun <E : Element> getElement(e:ContextInterceptor,key: CoroutineContext.Key<E>): E? {
            if (key is AbstractKey<*, *>) {
                @Suppress("UNCHECKED_CAST")
                return if (key.matchesKey(e.key)) {
                    key.castElement(e) as? E
                } else {
                    null
                }
            }
            @Suppress("UNCHECKED_CAST")
            return if (ContextInterceptor.KEY === key) e as E else null
        }

        /**
         * Removal yields an empty context; otherwise this element is returned unchanged.
         */
        fun minusKey(e:ContextInterceptor,key: CoroutineContext.Key<*>): CoroutineContext {
            if (key is AbstractKey<*, *>) {
                // Both checks must hold; a key that matches but whose castElement returns null
                // leaves the element in place.
                return if (key.matchesKey(e.key) && key.castElement(e) != null) EmptyCoroutineContext.INSTANCE else e
            }
            return if (ContextInterceptor.KEY === key) EmptyCoroutineContext.INSTANCE else e
        }
    }
}

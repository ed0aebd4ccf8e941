@file:OptIn(ExperimentalStdlibApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.context

import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.EmptyCoroutineContext

interface ContextElement : Element {
    companion object Key : CoroutineContext.Key<ContextElement>

    object ElementDefaults {
        /**
         * Keys derived from AbstractCoroutineContextKey also match subtype elements through
         * isSubKey and tryCast. Any other key matches only the Key object itself.
         */
        fun <E : Element> getElement(e:ContextElement,key: CoroutineContext.Key<E>): E? {
            if (key is AbstractCoroutineContextKey<*, *>) {
                @Suppress("UNCHECKED_CAST")
                return if (key.isSubKey(e.key)) {
                    key.tryCast(e) as? E
                } else {
                    null
                }
            }
            @Suppress("UNCHECKED_CAST")
            return if (ContextElement.Key === key) e as E else null
        }

        /**
         * Removal yields an empty context; otherwise this element is returned unchanged.
         */
        fun minusKey(e:ContextElement,key: CoroutineContext.Key<*>): CoroutineContext {
            if (key is AbstractCoroutineContextKey<*, *>) {
                return if (key.isSubKey(e.key) && key.tryCast(e) != null) EmptyCoroutineContext else e
            }
            return if (ContextElement.Key === key) EmptyCoroutineContext else e
        }
    }
}

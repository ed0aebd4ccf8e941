package app.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable container mapping Keys to Elements.
 *
 * Key concepts:
 * - `fold` walks over the elements, `get` looks an element up by its key and
 *   `minusKey` returns the context without the element of that key.
 * - Nested `Key` interface is purely a marker to type lookups.
 *
 * Element/ElementDefaults:
 * - `ElementDefaults` holds the shared implementations for a single element:
 *   - `get(Element, key)` returns the element when the key matches.
 *   - `minusKey(Element, key)` returns the empty context when the key matches.
 *   - `fold(Element, initial, operation)` applies the operation once.
 *   - `plus(Element, other)` forwards to `CoroutineContextDefaults.plus`.
 * - `CoroutineContextDefaults.plus` combines two contexts.
 */
public interface CoroutineContext {

    <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    <E extends Element> E get(Key<E> key);

    CoroutineContext minusKey(Key<?> key);

    /**
     * Marker only, with no members. Elements are found by passing the key object to get.
     */
    interface Key<E extends Element> {
    }

    /**
     * An element is itself a context that contains just that element.
     */
    interface Element extends CoroutineContext {

        @Override
        <E extends Element> E get(Key<E> key);

        Key<?> getKey();

        final class ElementDefaults {

            public static <R> R fold(Element element, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                Intrinsics.checkNotNullParameter(operation, "operation");
                return operation.invoke(initial, element);
            }

            @SuppressWarnings("unchecked")
            public static <E extends Element> E get(Element element, Key<E> key) {
                Intrinsics.checkNotNullParameter(key, "key");
                // Returns this element only when its key matches. Otherwise it returns null. The
                // cast is unchecked and relies on the key's type parameter.
                return !Intrinsics.areEqual(element.getKey(), key) ? null : (E) element;
            }

            public static CoroutineContext minusKey(Element element, Key<?> key) {
                Intrinsics.checkNotNullParameter(key, "key");
                // Removing the element's own key leaves the empty singleton. Any other key leaves
                // the element unchanged.
                return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
            }

            public static CoroutineContext plus(Element element, CoroutineContext context) {
                Intrinsics.checkNotNullParameter(context, "context");
                return CoroutineContextDefaults.plus(element, context);
            }
        }
    }

    final class CoroutineContextDefaults {
        public static CoroutineContext plus(CoroutineContext left, CoroutineContext context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Adding the empty context returns left as is. Otherwise each element of context is
            // folded into left by CombineContexts, so an element from the right replaces one with
            // the same key on the left.
            return context != EmptyCoroutineContext.INSTANCE ? context.fold(left, CombineContexts.INSTANCE) : left;
        }
    }
}

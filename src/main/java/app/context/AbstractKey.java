package app.context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base Key implementation that safely casts elements to E.
 *
 * Key concepts:
 * - Constructor takes a baseKey (of possibly narrower bound B) and a
 *   safeCast Function1 that converts `Element` to E.
 * - If you pass an existing AbstractKey as baseKey (nesting), it unwraps to
 *   use the underlying key.
 * - `matchesKey()` checks identity with this key or with the base key.
 * - `castElement()` performs the safe cast via safeCast.invoke(element).
 */
public abstract class AbstractKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> baseKey;

    @SuppressWarnings("unchecked")
    public AbstractKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        super();
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        // Unchecked cast that fixes the wildcard types, so castElement can return E.
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        // Nested keys collapse to the root. Wrapping an AbstractKey stores that key's own baseKey,
        // so matchesKey compares against the innermost base and never against a wrapper.
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey<?, ?>)baseKey).baseKey : baseKey;
    }

    public final boolean matchesKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Identity only: a key matches when it is this key or the stored base key, never by
        // equals.
        return key == this || baseKey == key;
    }

    public final E castElement(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return safeCast.invoke(element);
    }
}

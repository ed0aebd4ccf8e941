package app.context;

import c5.l_2;

/**
 * Paket v4 - AbstractKey.java
 *
 * Base Key implementation that safely casts elements to E.
 *
 * Key concepts:
 * - Constructor takes a baseKey (of possibly narrower bound B) and a
 *   safeCast l_2 that converts `Element` to E.
 * - If you pass an existing AbstractKey as baseKey (nesting), it unwraps to
 *   use the underlying key.
 * - `matchesKey()` checks identity with this key or with the base key.
 * - `castElement()` performs the safe cast via safeCast.b(element).
 */
public abstract class AbstractKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final l_2<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> baseKey;

    @SuppressWarnings("unchecked")
    public AbstractKey(CoroutineContext.Key<B> baseKey, l_2<? super CoroutineContext.Element, ? extends E> safeCast) {
        super();
        d5.f_2.d(baseKey, "baseKey");
        d5.f_2.d(safeCast, "safeCast");
        // Unchecked cast that fixes the wildcard types, so castElement can return E.
        this.safeCast = (l_2<CoroutineContext.Element, E>) safeCast;
        // Nested keys collapse to the root. Wrapping an AbstractKey stores that key's own baseKey,
        // so matchesKey compares against the innermost base and never against a wrapper.
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey<?, ?>)baseKey).baseKey : baseKey;
    }

    public final boolean matchesKey(CoroutineContext.Key<?> key) {
        d5.f_2.d(key, "key");
        // Identity only: a key matches when it is this key or the stored base key, never by
        // equals.
        return key == this || baseKey == key;
    }

    public final E castElement(CoroutineContext.Element element) {
        d5.f_2.d(element, "element");
        return safeCast.b(element);
    }
}

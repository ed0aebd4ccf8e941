package app.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract base for context elements: holds the element's `Key`.
 *
 * Key concepts:
 * - Provides a constructor requiring a `Key`, and implements `getKey()`.
 * - All `fold`, `get`, `minusKey`, and `plus` calls delegate to
 *   `ElementDefaults`.
 */
public abstract class AbstractElement implements CoroutineContext.Element {

    /**
     * The key this element is stored under. It is fixed at construction and returned unchanged by
     * getKey.
     */
    private final CoroutineContext.Key<?> key;

    public AbstractElement(CoroutineContext.Key<?> key) {
        super();
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    /**
     * fold, get and minusKey treat this element as a context holding only itself, through
     * ElementDefaults.
     */
    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return ElementDefaults.fold(this, initial, operation);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ElementDefaults.get(this, key);
    }

    @Override
    public Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ElementDefaults.minusKey(this, key);
    }

    /**
     * Adding the empty context returns this element unchanged, via CoroutineContextDefaults.plus.
     */
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ElementDefaults.plus(this, context);
    }
}

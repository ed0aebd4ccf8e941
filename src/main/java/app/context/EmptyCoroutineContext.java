package app.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Singleton empty context with no elements.
 *
 * Key concepts:
 * - No-op fold/minusKey operations.
 * - get always returns null.
 * - hashCode returns 0; toString returns "EmptyCoroutineContext".
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * This is the only instance, since the constructor is private. Other code compares against
     * INSTANCE by identity.
     */
    public final static EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // There are no elements, so the operation is never applied and initial comes back.
        return initial;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Removing any key from the empty context yields this same instance.
        return this;
    }

    // Deserializing yields INSTANCE too, so identity checks keep holding.
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}

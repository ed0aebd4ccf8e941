package app.context;

import c5.p_2;

import java.io.Serializable;

/**
 * Paket v4 - EmptyCoroutineContext.java
 *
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
    public <R> R fold(R initial, p_2<? super R, ? super Element, ? extends R> operation) {
        d5.f_2.d(operation, "operation");
        // There are no elements, so the operation is never applied and initial comes back.
        return initial;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        d5.f_2.d(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        d5.f_2.d(key, "key");
        // Removing any key from the empty context yields this same instance.
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}

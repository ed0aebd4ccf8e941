package app.context;

/**
 * Represents the resumption machinery of a suspended computation.
 *
 * Key concepts:
 * - `getContext()` exposes the CoroutineContext associated with the
 *   continuation.
 * - `resumeWith(Object)` resumes the suspended computation with a result.
 */
public interface Continuation<T> {

    CoroutineContext getContext();

    /**
     * The result is taken as an untyped Object rather than T.
     */
    void resumeWith(Object result);
}

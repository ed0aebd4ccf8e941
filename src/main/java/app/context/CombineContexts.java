package app.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Folds elements into a context, keeping a ContextInterceptor last.
 *
 * Key concepts:
 * - Removes the element's key from the accumulated context first.
 * - Returns CombinedContext for normal combinations, or a combination with
 *   the interceptor moved to the end when one is present.
 * - The INSTANCE is the folder used by CoroutineContextDefaults.plus.
 */
final class CombineContexts extends Lambda<CoroutineContext> implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext>  {
    public final static CombineContexts INSTANCE = new CombineContexts();

    CombineContexts() {
        super(2);
    }

    @Override
    public final CoroutineContext invoke(CoroutineContext acc, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");

        // Any element with the same key is dropped first, so the incoming element replaces it
        // rather than duplicating it.
        CoroutineContext left = acc.minusKey(element.getKey());

        // Relies on empty results being the singleton instance, because they are compared by
        // identity.
        if (left == EmptyCoroutineContext.INSTANCE) {
            return element;
        }

        // An interceptor already present is taken out and re-added outermost, so it stays last.
        // For example, (A, I) plus B becomes ((A, B), I).
        ContextInterceptor interceptor = left.get(ContextInterceptor.KEY);

        if (interceptor == null) {
            return new CombinedContext(left, element);
        }

        CoroutineContext removed = left.minusKey(ContextInterceptor.KEY);

        if (removed == EmptyCoroutineContext.INSTANCE) {
            // Only the interceptor was left, so the result is (element, interceptor).
            return new CombinedContext(element, interceptor);
        }

        return new CombinedContext(new CombinedContext(removed, element), interceptor);
    }
}

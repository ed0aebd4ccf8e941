/*
 * Adds a suppressed exception to a cause by calling Throwable.addSuppressed through reflection,
 * and creates a FallbackThreadLocalRandom. MethodCache looks up the method once, in its static
 * initializer, on first use. If no matching method exists, the field is null and adding becomes a
 * no-op. Every failure, including null arguments and reflection errors, is rethrown unchanged as
 * an undeclared exception.
 */
package exception;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class SuppressedExceptions {
    public void addSuppressedException(Throwable cause, Throwable exception) {
        try {
            // A null argument throws here and, like any invocation error, leaves through the catch
            // below.
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = MethodCache.addSuppressedMethod;
            if (method != null) {
                // Exceptions from invoke, such as InvocationTargetException, are rethrown as they
                // are and are not unwrapped.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // The throw keyword only satisfies the compiler, since rethrow itself throws and never
            // returns.
            throw rethrow(thrown);
        }
    }

    public Random createFallback() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows the given throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through without being
        // wrapped.
        throw (T) thrown;
    }

    // Looks up Throwable.addSuppressed(Throwable) reflectively; the field is null when it is missing.
    private static final class MethodCache {
        public static final Method addSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");
            int length = methods.length;
            int index = 0;

            Method method;
            // Scans the public methods for the first one named addSuppressed whose only parameter
            // is Throwable. If none matches by the end of the array, method becomes null.
            while(true){
                if (index < length) {
                    method = methods[index];
                    Intrinsics.checkNotNullExpressionValue(method, "it");
                    boolean nameMatches = Intrinsics.areEqual(method.getName(), "addSuppressed");
                    boolean matches = false;
                    if (nameMatches) {
                        Class[] parameterTypes = method.getParameterTypes();
                        Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                        // singleOrNull yields null for zero or several parameters, so only
                        // one-argument overloads can match.
                        if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                            matches = true;
                        }
                    }

                    if (!matches) {
                        ++index;
                        continue;
                    }
                } else {
                    method = null;
                }

                // index is reset so that the second scan starts again from the first method.
                index = 0;
                break;
            }

            addSuppressedMethod = method;

            // Stops at the first method named getSuppressed, or at the end of the array.
            while(true){
                if (index >= length) {
                    break;
                }

                method = methods[index];
                Intrinsics.checkNotNullExpressionValue(method, "it");
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    break;
                }

                ++index;
            }
        }

        private MethodCache() {
        }
    }
}

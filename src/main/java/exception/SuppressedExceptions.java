package exception;

import d5.f_2;

import java.lang.reflect.Method;

public class SuppressedExceptions {
    /**
     * Adds exception to cause's suppressed list reflectively; if the lookup found no such method,
     * nothing happens.
     */
    public void addSuppressedException(Throwable cause, Throwable exception) {
        try {
            f_2.d(cause, "cause");
            f_2.d(exception, "exception");
            Method method = MethodCache.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure, including those from reflection, propagates as is rather than being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    public e5.c_2 createFallback() {
        return new e5.b_2();
    }

    // Rethrows the given throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looks up Throwable.addSuppressed(Throwable) reflectively; the field is null when it is missing.
    private static final class MethodCache {
        public static final Method addSuppressedMethod;

        static {
            new MethodCache();
            Method[] methods = Throwable.class.getMethods();
            f_2.c(methods, "throwableMethods");
            int length = methods.length;
            int index = 0;

            Method method;
            while(true){
                if (index < length) {
                    method = methods[index];
                    f_2.c(method, "it");
                    // A candidate needs this exact name and a parameter type that compares equal
                    // to Throwable.
                    boolean nameMatches = f_2.a(method.getName(), "addSuppressed");
                    boolean matches = false;
                    if (nameMatches) {
                        Class[] parameterTypes = method.getParameterTypes();
                        f_2.c(parameterTypes, "it.parameterTypes");
                        if (f_2.a((Class)t4.a_2.f(parameterTypes), Throwable.class)) {
                            matches = true;
                        }
                    }

                    if (!matches) {
                        ++index;
                        continue;
                    }
                } else {
                    // All methods were scanned without a match, so the cached field becomes null.
                    method = null;
                }

                // The index resets so the following scan starts at the first method.
                index = 0;
                break;
            }

            addSuppressedMethod = method;

            while(true){
                if (index >= length) {
                    break;
                }

                method = methods[index];
                f_2.c(method, "it");
                if (f_2.a(method.getName(), "getSuppressed")) {
                    break;
                }

                ++index;
            }
        }

        private MethodCache() {
        }
    }
}

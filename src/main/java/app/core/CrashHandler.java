package app.core;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Before API 28, hands the exception to the thread's uncaught-exception pre-handler, if the platform has one.
 */
public final class CrashHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds "this" until the reflective lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public CrashHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // Only below API 28 is the pre-handler looked up; on newer releases this method does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Object cached = _preHandler;
            Thread.UncaughtExceptionHandler handler = null;
            Method method;
            // Once the first lookup has run, its stored result is reused, even a null one, so the
            // reflection is not repeated.
            if (cached != this) {
                method = (Method) cached;
            } else {
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
                    // The method is invoked with no receiver, so only a public static method is
                    // accepted.
                    if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
                } catch (Throwable lookupError) {
                    method = null;
                }
                _preHandler = method;
            }
            Object result;
            if (method != null) {
                try {
                    result = method.invoke(null, (Object[]) null);
                } catch (IllegalAccessException | InvocationTargetException invokeError) {
                    throw new RuntimeException(invokeError);
                }
            } else {
                result = null;
            }
            // A missing result, or one that is not a handler, is ignored.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) result;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}

package app.core;

import D1.a_2;
import D1.g_2;
import D1.i;

import V1.s_2;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Before API 28, hands the exception to the thread's uncaught-exception pre-handler, if the platform has one.
 */
public final class CrashHandler extends a_2 implements g_2 {
    // Holds "this" until the reflective lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public CrashHandler() {
        super(s_2.a);
    }

    @Override
    public void l(i context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // Only below API 28 is the pre-handler looked up; on newer releases this method does
        // nothing.
        if (Build.VERSION.SDK_INT < 28) {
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
                result = method.invoke(null, null);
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

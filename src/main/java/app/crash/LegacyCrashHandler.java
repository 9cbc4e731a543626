package app.crash;

import android.os.Build;

import androidx.lifecycle.i0_2;

import context.ElementContext;
import context.KeyedElement;
import errors.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

// On API 26 and 27, hands the exception to the thread's uncaught-exception pre-handler,
// which is looked up once by reflection.
public final class LegacyCrashHandler extends KeyedElement implements ExceptionHandler {
    // Holds this object until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public LegacyCrashHandler() {
        super(i0_2.h);
    }

    public void handleUncaughtException(ElementContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Method method;
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object cached = this._preHandler;
        if (cached != this) {
            method = (Method) cached;
        } else {
            Method found = null;
            try {
                Method declared = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                if (Modifier.isPublic(declared.getModifiers()) && Modifier.isStatic(declared.getModifiers())) {
                    found = declared;
                }
            } catch (Throwable unused) {
            }
            this._preHandler = found;
            method = found;
        }
        Object preHandler = method != null ? method.invoke(null, new Object[0]) : null;
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = preHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) preHandler : null;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}

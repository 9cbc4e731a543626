/*
 * Coroutine exception handler that, only on API levels 26 and 27, forwards an uncaught coroutine
 * exception to a platform handler. On first use it looks up Thread's static
 * getUncaughtExceptionPreHandler method by reflection and stores the result in _preHandler, then
 * reuses that stored result. It calls the handler that method returns with the current thread and
 * the exception. Reflection's checked exceptions from the invoke are rethrown by handleException
 * as IllegalStateException.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

// On API 26 and 27, hands the exception to the thread's uncaught-exception pre-handler,
// which is looked up once by reflection.
public final class LegacyCrashHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds this object until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public LegacyCrashHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    // kotlinx.coroutines hands each uncaught coroutine exception to the handlers it loads as services.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        try {
            handleUncaughtException(context, exception);
        } catch (ReflectiveOperationException e) {
            // kotlinx.coroutines reports a failing handler together with the exception it was given.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Levels 25 and 28 both return at once; only 26 and 27 continue.
     */
    public void handleUncaughtException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Method method;
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object cached = this._preHandler;
        // The field starts as this, a value no Method can equal, so a stored null meaning "not
        // found" is told apart from "not looked up yet".
        if (cached != this) {
            method = (Method) cached;
        } else {
            Method found = null;
            try {
                Method declared = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                // The method is accepted only if it is public and static, since it is later
                // invoked with a null receiver.
                if (Modifier.isPublic(declared.getModifiers()) && Modifier.isStatic(declared.getModifiers())) {
                    found = declared;
                }
            } catch (Throwable unused) {
            }
            // Two threads may both run the lookup, but they store the same result, and volatile
            // makes the write visible to later calls.
            this._preHandler = found;
            method = found;
        }
        Object preHandler = method != null ? method.invoke(null, new Object[0]) : null;
        // A missing method, a null result or a non-handler result all skip forwarding.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = preHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) preHandler : null;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}

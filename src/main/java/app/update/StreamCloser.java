/*
 * Coroutine body that closes the given InputStream. invoke builds a fresh copy bound to the passed
 * continuation and runs it at once; any exception from close is rethrown unchanged.
 */
package app.update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.InputStream;

public final class StreamCloser extends SuspendLambda implements Function2<Object, Object, Object> {

    public final InputStream stream;

    public StreamCloser(InputStream stream, Continuation completion) {
        super(2, completion);
        this.stream = stream;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((StreamCloser) create((Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new StreamCloser(this.stream, completion);
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        try {
            this.stream.close();
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws the given throwable as-is, checked or not, through an unchecked generic cast; the
     * declared return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

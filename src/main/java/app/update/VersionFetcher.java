/*
 * Coroutine body that logs a marker line and opens a URLConnection to the version file, returning
 * the connection as the block's result. invoke and create both make a fresh instance bound to the
 * passed continuation. Failures such as a malformed URL are rethrown unchanged.
 */
package app.update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import logging.LogFacade;

import java.net.URL;
import java.net.URLConnection;

public final class VersionFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

    public VersionFetcher(Continuation completion) {
        super(2, completion);
    }

    protected VersionFetcher() {
        super(2, null);
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new VersionFetcher(completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return new VersionFetcher((Continuation) p2).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        try {
            LogFacade.logger.log("getVersionDev " + "BuildConfig.FLAVOR=prd");

            // production version file, unless the version.url setting points elsewhere
            URLConnection obj = new URL(System.getProperty("version.url", "https://files.example/app/version_android.json")).openConnection();
            // openConnection only builds the connection object; no request is sent until it is
            // connected or its stream is read.
            return obj;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Coroutine body that compares the version string in a fetched JSON object with the built-in
 * version "1.3.5". When the fetched version is newer, it posts a MultiTaskRunnable carrying the
 * JSON to the main thread. Versions are compared as integers built from their first three
 * dot-separated numbers. JSON or number parsing failures are rethrown unchanged.
 */
package app.update;

import android.os.Handler;
import android.os.Looper;

import app.ocr.MultiTaskRunnable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.helper.ActivityHolder;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.text.StringsKt;

import java.util.List;

import org.json.JSONObject;

public final class VersionCheck extends SuspendLambda implements Function2<Object, Object, Object> {

    public final JSONObject json;

    public final ActivityHolder activityHolder;

    public VersionCheck(JSONObject json, ActivityHolder activityHolder, Continuation completion) {
        super(2, completion);
        this.json = json;
        this.activityHolder = activityHolder;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((VersionCheck) create((Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new VersionCheck(this.json, this.activityHolder, completion);
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        try {
            List parts = StringsKt.split(this.json.getString("version"), new String[]{"."}, false, 0);
            // Fewer than three parts (e.g. "1.4") means no comparison and nothing is posted; any
            // parts after the third are ignored.
            if (parts.size() < 3) {
                return Unit.INSTANCE;
            }
            // version code = major * 100 + minor * 10 + patch
            int vercode = Integer.parseInt((String) parts.get(0)) * 100
                    + Integer.parseInt((String) parts.get(1)) * 10
                    + Integer.parseInt((String) parts.get(2));
            List currentParts = StringsKt.split("1.3.5", new String[]{"."}, false, 0);
            int curcode = Integer.parseInt((String) currentParts.get(0)) * 100
                    + Integer.parseInt((String) currentParts.get(1)) * 10
                    + Integer.parseInt((String) currentParts.get(2));
            // For example, a fetched "1.4.0" gives 140 against 135, so the runnable is posted; an
            // equal or lower code does nothing.
            if (curcode < vercode) {
                // The main-looper Handler with zero delay queues the runnable to run on the main
                // thread, whatever thread runs this block.
                new Handler(Looper.getMainLooper())
                        .postDelayed(new MultiTaskRunnable(this.activityHolder, 5, this.json), 0L);
            }

            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

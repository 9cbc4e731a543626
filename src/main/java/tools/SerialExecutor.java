/*
 * Serializes tasks and also hosts the static WebView setup that several screens share. execute
 * wraps each task so that finishing it schedules the next, and only one wrapped task is handed to
 * the underlying executor at a time. active marks the running task, while tasks holds the rest in
 * arrival order.
 */
package tools;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.ocr.MultiTaskRunnable;
import app.update.AlertChromeClient;
import app.update.ConsumeLongClickListener;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs queued tasks one at a time on the given executor, and holds the WebView setup the screens share.
 */
public final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final synchronized void execute(Runnable task) {
        // MultiTaskRunnable case 0 runs the task, then calls scheduleNext even if it threw.
        this.tasks.offer(new MultiTaskRunnable(this, 0, task));
        // Only an idle executor starts work here; otherwise the running task's wrapper pulls this
        // task when it ends.
        if (this.active == null) {
            scheduleNext();
        }
    }

    public final synchronized void scheduleNext() {
        // Polling an empty queue leaves active null, which lets the next execute start the chain
        // again.
        this.active = this.tasks.poll();
        if (this.active != null) {
            this.executor.execute(this.active);
        }
    }

    // The bridges and the dispatched page events need JavaScript; cacheMode is a WebSettings LOAD_* value.
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureView(WebView webView, int cacheMode) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(cacheMode);
        webView.setWebChromeClient(new AlertChromeClient());
        webView.setOnLongClickListener(new ConsumeLongClickListener());
    }
}

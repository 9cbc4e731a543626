/*
 * WebView client for the main activity that keeps every navigation inside the same WebView and
 * records whether any load error has happened. Both URL override callbacks clear the activity's
 * isFirstPage flag, load the target URL themselves and return true so the WebView does not also
 * handle it. Both error callbacks, the older code-based one and the request-based one, set
 * hasError, which nothing in this class ever resets. The resource, page-finished and page-started
 * hooks add no behaviour of their own.
 */
package app.bridge;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.syvorio.barosem.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;
    /**
     * Becomes true on the first reported error and stays true for the life of this client.
     */
    public boolean hasError;

    public MainWebViewClient(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The cast throws ClassCastException if the activity passed in is not a MainActivity.
        this.activity = (MainActivity) activity;
    }

    @Override
    public final void onLoadResource(android.webkit.WebView webView, String url) {
    }

    @Override
    public final void onPageFinished(android.webkit.WebView webView, String url) {
    }

    @Override
    public final void onPageStarted(android.webkit.WebView webView, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        if (!this.hasError) {
            this.hasError = true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView webView, android.webkit.WebResourceRequest webResourceRequest) {
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            // Any navigation inside the WebView counts as leaving the first page.
            mainActivity.isFirstPage = false;
        }
        if (webView != null) {
            webView.loadUrl(String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null));
        }
        // Returning true tells the WebView the load was handled here, so it does not also start
        // one.
        return true;
    }

    @Override
    public final void onReceivedError(android.webkit.WebView webView, android.webkit.WebResourceRequest webResourceRequest, android.webkit.WebResourceError webResourceError) {
        // These checks throw if the WebView passes a null view, request or error.
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        if (!this.hasError) {
            this.hasError = true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            mainActivity.isFirstPage = false;
        }
        // Loading in the same WebView keeps links from opening an external browser.
        webView.loadUrl(url);
        return true;
    }
}

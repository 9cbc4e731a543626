/*
 * Bridge object whose @JavascriptInterface methods can be called from page JavaScript. Those calls
 * arrive on a WebView background thread, not the main thread. That is why openStarShop posts its
 * work to the main looper, while the other methods only set activity fields or start intents
 * directly. The state they share lives on MainActivity: uuid is read, pendingUrl and isFirstPage
 * are written, and splash hiding goes to the SplashController.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.syvorio.barosem.MainActivity;
import com.syvorio.barosem.view.ProfessorKActivity;

import kotlin.jvm.internal.Intrinsics;
import splash.SplashController;

public final class WebAppInterface {
    public final MainActivity activity;
    public final SplashController splashController;

    public WebAppInterface(Activity activity, SplashController splashController) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.splashController = splashController;
        // The cast throws ClassCastException unless the activity is a MainActivity.
        this.activity = (MainActivity) activity;
    }

    @JavascriptInterface
    public final String getAppId() {
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            // Returns the activity's uuid as is, so the page receives null if it was never set.
            return mainActivity.uuid;
        }
        return null;
    }

    @JavascriptInterface
    public final void hideLoading() {
    }

    @JavascriptInterface
    public final void hideSplash() {
        this.splashController.hide();
    }

    @JavascriptInterface
    public final void killApp() {
        Activity activity = this.activity;
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public final void openOcr(String value) {
        MainActivity mainActivity = this.activity;
        // Null and empty input both become an empty string, so openOcrActivity never receives
        // null.
        if (value == null || Intrinsics.areEqual(value, "")) {
            if (mainActivity != null) {
                mainActivity.openOcrActivity("");
            }
        } else if (mainActivity != null) {
            mainActivity.openOcrActivity(value);
        }
    }

    @JavascriptInterface
    public final void openProfessorK(String lrnMbrId) {
        Context context = this.activity;
        // Empty lrnMbrId is passed through unchanged; a null one becomes a null extra.
        Intent intent = new Intent(context, ProfessorKActivity.class);
        intent.putExtra("lrnMbrId", lrnMbrId);
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void openStarShop(String contractNumber, String customerNumber, String orderSeq) {
        Intrinsics.checkNotNullParameter(contractNumber, "contractNumber");
        Intrinsics.checkNotNullParameter(customerNumber, "customerNumber");
        Intrinsics.checkNotNullParameter(orderSeq, "orderSeq");
        // Posting moves the call onto the main thread; all three arguments must be non-null or the
        // checks above throw.
        new Handler(Looper.getMainLooper()).post(new StarShopOpener(this, contractNumber, customerNumber, orderSeq));
    }

    @JavascriptInterface
    public final void openWebBrowser(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        Context context = this.activity;
        if (context != null) {
            // Started from an Activity context, so no new-task flag is needed; if no app handles
            // the URI, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void setBackPressedOcr(String lrnMbrId) {
        Intrinsics.checkNotNullParameter(lrnMbrId, "lrnMbrId");
        MainActivity mainActivity = this.activity;
        // Both branches store the argument as given, so pendingUrl ends up equal to lrnMbrId
        // either way.
        if (Intrinsics.areEqual(lrnMbrId, "")) {
            if (mainActivity != null) {
                mainActivity.pendingUrl = "";
            }
        } else if (mainActivity != null) {
            mainActivity.pendingUrl = lrnMbrId;
        }
    }

    @JavascriptInterface
    public final void setFirstPage(String yn) {
        Intrinsics.checkNotNullParameter(yn, "yn");
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            // Every call clears pendingUrl before updating the flag.
            mainActivity.pendingUrl = "";
        }
        if (mainActivity != null) {
            // Only the exact string "Y" gives true; "y", "N" or "" all give false.
            mainActivity.isFirstPage = Intrinsics.areEqual(yn, "Y");
        }
    }
}

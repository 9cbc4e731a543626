/*
 * Shows JavaScript alert and confirm calls from a WebView page as native Android dialogs. Each
 * button hands the page's JsResult to a JsDialogClickListener, and that listener's type decides
 * whether the result is confirmed or cancelled.
 */
package app.update;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AlertChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog is not cancelable, so a back press or an outside touch cannot close it
        // without answering the JsResult.
        new AlertDialog.Builder(view.getContext())
                .setTitle("메세지")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsDialogClickListener(result, 2))
                .setCancelable(false)
                .create()
                .show();
        // Returning true tells the WebView that the dialog is handled here, so the page waits on
        // the JsResult instead of showing its own dialog.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("메세지")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsDialogClickListener(result, 0))
                .setNegativeButton(android.R.string.cancel, new JsDialogClickListener(result, 1))
                .setCancelable(false)
                .create()
                .show();
        return true;
    }
}

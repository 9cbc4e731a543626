/*
 * Answers a WebView JsResult when a dialog button is pressed: type 0 confirms, 1 cancels, and any
 * other type confirms, which is how an alert's single OK button (type 2) is resolved.
 */
package app.update;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final JsResult result;

    public JsDialogClickListener(JsResult result, int type) {
        this.type = type;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        switch (this.type) {
            case 0:
                this.result.confirm();
                return;
            case 1:
                this.result.cancel();
                return;
            default:
                this.result.confirm();
                return;
        }
    }
}

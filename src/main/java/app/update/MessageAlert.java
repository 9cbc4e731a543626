/*
 * Shows MainActivity a titleless, non-cancelable dialog with one message and an OK button. The
 * button's listener receives both the dialog and this alert.
 */
package app.update;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvorio.barosem.MainActivity;
import com.syvorio.barosem.R;

/**
 * Message dialog of the main screen; UpdateClickListener's default branch answers its OK.
 */
public final class MessageAlert {
    public final int kind;
    public final MainActivity activity;
    // OK also finishes the activity. The screens that show this alert can do nothing else.
    public final boolean finishOnOk;

    public MessageAlert(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.finishOnOk = true;
    }

    public final void show(String message) {
        Dialog dialog = new Dialog(this.activity, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        // Back presses and outside taps are ignored, so OK is the only way out.
        dialog.setCancelable(false);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.textMessage)).setText(message);
        ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new UpdateClickListener(dialog, this, 1));
    }
}

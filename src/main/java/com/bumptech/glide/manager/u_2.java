package com.bumptech.glide.manager;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.update.UpdateClickListener;

import com.syvorio.barosem.MainActivity;
import com.syvorio.barosem.R;

/**
 * Message dialog of the main screen; UpdateClickListener's default branch answers its OK.
 */
public final class u_2 {
    public final int a;
    public final MainActivity b;
    // OK also finishes the activity. The screens that show this alert can do nothing else.
    public final boolean c;

    public u_2(MainActivity activity, int kind) {
        this.a = kind;
        this.b = activity;
        this.c = true;
    }

    public final void e(String message) {
        Dialog dialog = new Dialog(this.b, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.textMessage)).setText(message);
        ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new UpdateClickListener(dialog, this, 1));
    }
}

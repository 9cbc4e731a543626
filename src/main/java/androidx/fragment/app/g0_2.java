package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.syvorio.barosem.view.ocr.OcrActivity;

/**
 * Back on the OCR screen: leaves like its other exits, to the learning page.
 */
public final class g0_2 extends OnBackPressedCallback {
    public final OcrActivity activity;
    public final int kind;

    public g0_2(OcrActivity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ORIENTATION", this.activity.orientation);
        intent.putExtra("PAGE", "/selectLearning");
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}

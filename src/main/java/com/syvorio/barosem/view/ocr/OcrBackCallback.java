/*
 * Replaces back on the OCR activity: it returns RESULT_OK with the orientation and the learning
 * page path, then finishes instead of popping fragments.
 */
package com.syvorio.barosem.view.ocr;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the OCR screen: leaves like its other exits, to the learning page.
 */
public final class OcrBackCallback extends OnBackPressedCallback {
    public final OcrActivity activity;
    public final int kind;

    public OcrBackCallback(OcrActivity activity, int kind) {
        // Enabled from the start, so every back press lands here while this callback is
        // registered.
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

/*
 * Handles the OCR activity's gallery pick: an accepted image's Uri is stored in the activity's
 * photoUri, and then the next screen is shown.
 */
package callbacks;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.syvorio.barosem.view.ocr.OcrActivity;

/**
 * Answer of the OCR screen's gallery pick: a picked image goes to the crop screen.
 */
public final class ResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final OcrActivity activity;

    public ResultHandler(int kind, OcrActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // A cancelled pick, or one without an image, leaves the screen as it is.
        Uri uri = result.getData() != null ? result.getData().getData() : null;
        if (result.getResultCode() == Activity.RESULT_OK && uri != null) {
            // Set before the screen switch, so the switched-to screen already sees the new image.
            this.activity.photoUri = uri;
            this.activity.showCameraFragment();
        }
    }
}

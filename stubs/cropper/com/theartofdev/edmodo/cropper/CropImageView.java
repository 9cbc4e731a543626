/*
 * Keeps one decoded bitmap and a crop rectangle. Loading a Uri sets the rectangle to the whole
 * picture, setCropRect clips later rectangles to it, and getCroppedImage cuts it out.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper), which no
 * package registry serves. It carries only what the crop screen calls: it shows a picture from a Uri,
 * keeps a crop rectangle inside it and cuts that rectangle out, scaled down to a requested size.
 * There is no touch handle to move the rectangle.
 */
public class CropImageView extends ImageView {
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private OnSetImageUriCompleteListener listener;

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public boolean isShowProgressBar() {
        return this.showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isAutoZoomEnabled() {
        return this.autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.listener = listener;
    }

    // Decodes the picture and crops all of it; the listener hears of it once the caller has set it up.
    public void setImageUriAsync(Uri uri) {
        // Decoding runs here on the calling thread and only the listener call is posted, unlike
        // the library, which loads the picture in the background.
        Exception error = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            this.bitmap = BitmapFactory.decodeStream(in);
            setImageBitmap(this.bitmap);
            this.cropRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        } catch (Exception e) {
            error = e;
        }
        Exception result = error;
        post(() -> {
            if (this.listener != null) {
                this.listener.onSetImageUriComplete(this, uri, result);
            }
        });
    }

    public void setCropRect(Rect rect) {
        this.cropRect.set(rect);
        if (this.bitmap != null && !this.cropRect.intersect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight())) {
            this.cropRect.setEmpty();
        }
    }

    // The crop rectangle's pixels, scaled down (never up) to fit reqWidth x reqHeight.
    public Bitmap getCroppedImage(int reqWidth, int reqHeight, int options) {
        Bitmap cropped = Bitmap.createBitmap(this.bitmap, this.cropRect.left, this.cropRect.top,
                this.cropRect.width(), this.cropRect.height());
        float scale = Math.min(1f, Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight()));
        if (scale >= 1f) {
            return cropped;
        }
        return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                Math.max(1, Math.round(cropped.getHeight() * scale)), true);
    }
}

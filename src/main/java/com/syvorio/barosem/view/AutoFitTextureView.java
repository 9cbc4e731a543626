/*
 * A TextureView that measures itself to the width:height ratio held in two public fields, taking
 * the full offered size while either field is zero, so callers set both terms and then request a
 * layout to resize it.
 */
package com.syvorio.barosem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {
    /**
     * Ratio terms; integer division in onMeasure truncates the derived side, so a computed 1439.9
     * becomes 1439.
     */
    public int aspectWidth = 0;
    public int aspectHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attribute) {
        super(context, attribute, 0);
    }

    // Keeps the view at the aspectWidth:aspectHeight ratio when both are set
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int ratioWidth = this.aspectWidth;
        if (ratioWidth == 0 || this.aspectHeight == 0) {
            this.setMeasuredDimension(width, height);
        } else if (width > height * ratioWidth / this.aspectHeight) {
            this.setMeasuredDimension(width, width * this.aspectHeight / ratioWidth);
        } else {
            this.setMeasuredDimension(height * ratioWidth / this.aspectHeight, height);
        }
    }
}

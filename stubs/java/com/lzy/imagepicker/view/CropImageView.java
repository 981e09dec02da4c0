// Stand-in for the ImagePicker library: shows an image and cuts the centre part out at the output size.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap mBitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    /** The largest centred part of the image with the output's aspect ratio, scaled to outX x outY. */
    public Bitmap getCropBitmap(int outX, int outY) {
        if (mBitmap == null || outX <= 0 || outY <= 0) {
            return null;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int cw = Math.min(w, h * outX / outY);
        int ch = Math.min(h, w * outY / outX);
        Rect src = new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(mBitmap, src, new Rect(0, 0, outX, outY), null);
        return out;
    }

    public enum Style {
        RECTANGLE, CIRCLE
    }
}

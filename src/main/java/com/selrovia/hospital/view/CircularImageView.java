package com.selrovia.hospital.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap (image or background) cropped to a centred circle.
 * Drawables that are not bitmaps are drawn as an ImageView draws them.
 */
public class CircularImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = bitmapOf(getDrawable());
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        drawCircle(canvas, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        // A bitmap background (setBackgroundDrawable) is drawn as a circle too, unless an image is
        // set, which then covers it.
        Bitmap background = getDrawable() == null ? bitmapOf(getBackground()) : null;
        if (background == null || getWidth() == 0 || getHeight() == 0) {
            super.draw(canvas);
            return;
        }
        drawCircle(canvas, background);
    }

    private Bitmap bitmapOf(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private void drawCircle(Canvas canvas, Bitmap bitmap) {
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f;
        // Centre-crop the bitmap into the view.
        float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(w / 2f, h / 2f, radius, paint);
    }
}

/*
 * Draws a round gauge showing a rotation: a cached white ring face plus a magenta disc, filled up
 * to a level set by rotationProgress and turned by rotationAngle. setRotationState stores both
 * values and invalidates. onDraw draws the face bitmap and then calls drawRotated. On every frame
 * drawRotated builds three bitmaps: a full disc, a rectangular mask whose top edge follows the
 * progress, and their DST_IN composite. It then draws the composite rotated about the view centre.
 * Geometry is in unit coordinates scaled by the view width, with onMeasure keeping the view
 * square.
 */
package app.obvotec.jmtools.views.gauge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.strings.StringDecoder;

public final class GaugeRotation extends View {
    public static final String TAG = GaugeRotation.class.getSimpleName();

    public RectF outerRect;
    public RectF innerRect;
    public RectF clipRect;
    public Paint whitePaint;
    public Paint clearPaint;
    public RectF boundsRect;
    public Paint bitmapPaint;
    public Bitmap faceBitmap;

    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public Bitmap compositeBitmap;
    public Paint arcPaint;

    public float rotationProgress;
    public float rotationAngle;

    public GaugeRotation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        // Face ring
        boundsRect = new RectF(0.12f, 0.12f, 0.88f, 0.88f);

        clearPaint = new Paint();
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        outerRect = new RectF();
        // Subtracting 0.04 * -1 widens the bounds to 0.08..0.92, so the ring band is 0.04 wide
        // once boundsRect is cleared.
        outerRect.set(boundsRect.left + 0.04f * -1, boundsRect.top + 0.04f * -1, boundsRect.right - 0.04f * -1, boundsRect.bottom - 0.04f * -1);

        whitePaint = new Paint();
        whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);

        // Building materials
        innerRect = new RectF();
        // These starting values for innerRect and clipRect are replaced in drawRotated before
        // either is used.
        innerRect.set(boundsRect.left + 0.02f, boundsRect.top + 0.02f, boundsRect.right - 0.02f, boundsRect.bottom - 0.02f);

        clipRect = new RectF();
        clipRect.set(boundsRect.left + 0.02f, boundsRect.top + 0.02f, boundsRect.right - 0.02f, boundsRect.bottom - 0.02f);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.MAGENTA);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    public final void buildFace() {
        if (faceBitmap != null) {
            faceBitmap.recycle();
        }
        faceBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(faceBitmap);
        final float scale = (float) getWidth();
        canvas.scale(scale, scale);

        drawRing(canvas);
    }

    public void setRotationState(final float rotationProgress, final float rotationAngle) {
        this.rotationProgress = rotationProgress;
        this.rotationAngle = rotationAngle;
        invalidate();
    }

    public final void drawFace(final Canvas canvas) {
        if (faceBitmap == null) {
            Log.w(TAG, StringDecoder.decode("", ""));
        } else {
            canvas.drawBitmap(faceBitmap, 0, 0, bitmapPaint);
        }
    }

    public final void drawRotated(final Canvas canvas) {
        final double left = boundsRect.left;
        final double right = boundsRect.right;
        final float start = boundsRect.top;
        // With bounds 0.12..0.88, distance is (0.12 - 0.88) / 2 = -0.38, a negative half-height.
        final float distance = (boundsRect.top - boundsRect.bottom) / 2;
        // stop = 0.12 + 0.38 - 0.38 * progress. Progress 0 puts the fill line at 0.50 (half), 1 at
        // 0.12 (full), 0.5 at 0.31, and -1 at 0.88 (empty).
        final double stop = start - distance + rotationProgress * distance;
        final double bottom = boundsRect.bottom;
        // With these bounds left <= right always holds, so this returns, drawing nothing, only
        // when stop passes the bottom, that is, for progress below -1.
        if (!(left <= right && stop <= bottom)) {
            return;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        if (compositeBitmap != null) {
            compositeBitmap.recycle();
        }

        arcPaint.setFilterBitmap(false);

        // All three bitmaps are recreated at the current view size on every frame.
        sourceBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        compositeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas sourceCanvas = new Canvas(sourceBitmap);
        final Canvas maskCanvas = new Canvas(maskBitmap);
        final Canvas canvasToDraw = new Canvas(compositeBitmap);

        final float scale = (float) getWidth();
        sourceCanvas.scale(scale, scale);
        maskCanvas.scale(scale, scale);

        innerRect.set(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom);
        // The mask keeps everything from the fill line down to the bottom of the bounds.
        clipRect.set(boundsRect.left, (float) stop, boundsRect.right, boundsRect.bottom);

        // A 0..360 sweep with useCenter draws a full disc over boundsRect.
        sourceCanvas.drawArc(innerRect, 0, 360, true, arcPaint); // Source
        maskCanvas.drawRect(clipRect, arcPaint); // Mask

        // Negating the degrees makes a positive radian angle turn counter-clockwise on screen.
        final float angle = (float) -Math.toDegrees(rotationAngle);

        canvas.save();
        // The rotation applies to the view canvas in pixels about its centre. The compositing
        // below happens unrotated and takes the rotation only when drawn at the end.
        canvas.rotate(angle, ((float) sourceBitmap.getWidth()) / ((float) 2), ((float) sourceBitmap.getHeight()) / ((float) 2));
        canvasToDraw.drawBitmap(sourceBitmap, 0, 0, arcPaint);
        // DST_IN keeps disc pixels only where the mask has alpha, trimming the disc to the part
        // below the fill line.
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasToDraw.drawBitmap(maskBitmap, 0, 0, arcPaint);
        // Clearing the mode means the next frame's source and mask draws use normal blending
        // again.
        arcPaint.setXfermode(null);

        canvas.drawBitmap(compositeBitmap, 0, 0, bitmapPaint);
        // Restoring undoes the rotation, so later drawing on this canvas is unaffected.
        canvas.restore();

    }

    public final void drawRing(Canvas canvas) {
        canvas.drawOval(outerRect, whitePaint);
        canvas.drawOval(boundsRect, clearPaint);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        drawFace(canvas);
        drawRotated(canvas);

        final float scale = (float) getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        canvas.restore();
    }

    private int getPreferredSize() {
        return 300;
    }

    public final int measureSize(int mode, int size) {
        // AT_MOST and EXACTLY both take the offered size. UNSPECIFIED falls back to 300 px.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return getPreferredSize();
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int width = measureSize(widthMode, widthSize);
        final int height = measureSize(heightMode, heightSize);
        // The smaller side is used for both dimensions, so the unit-coordinate scale by width also
        // fits the height.
        final int min = Math.min(width, height);

        setMeasuredDimension(min, min);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, StringDecoder.decode("", "") + w + StringDecoder.decode("", "") + h);
        // The face bitmap is rebuilt at the new size, because its pixels were drawn for the old
        // width.
        buildFace();
    }
}

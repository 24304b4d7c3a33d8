/*
 * Draws a round gauge: a white ring cached in a bitmap, with a cyan hand rotated about the centre.
 * All geometry is in unit coordinates (0 to 1) and is scaled by the view width. onMeasure keeps
 * the view square so one scale fits both axes. onSizeChanged rebuilds the face bitmap.
 * setHandRadians clamps and stores a target angle, then invalidates. Each onDraw draws the face,
 * then the hand at handAngle, and only then copies targetAngle into handAngle, so a frame shows
 * the angle stored by the previous draw. The angle fields survive recreation through a Bundle.
 */
package app.obvotec.jmtools.views.gauge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.strings.StringDecoder;

public final class GaugeBearing extends View {
    public static final String TAG = GaugeBearing.class.getSimpleName();

    public Paint ringPaint;
    public RectF ringRect;
    public Paint centerPaint;
    public RectF outerRect;

    public Paint handPaint;
    public Bitmap handBitmap;
    public Paint clearPaint;
    public Paint bitmapPaint;
    public Path handPath;

    public boolean hasTarget = false;
    public double handAngle = 0.0d;
    public double targetAngle = 0.0d;
    public double lastAngle = 0.0d;
    public double lastTarget = 0.0d;
    public long lastTime = -1;

    public Bitmap faceBitmap;
    public RectF centerRect;

    /**
     * Clamps to 0..360, so -5 becomes 0 and 400 becomes 360, then marks a target as present and
     * requests a redraw.
     */
    private void setHandTarget(double angle) {
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        targetAngle = angle;
        hasTarget = true;
        invalidate();
    }

    public GaugeBearing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void initPaints() {
        // Fractions of the view width: the oval spans 12% to 88% of the square.
        outerRect = new RectF(0.12f, 0.12f, 0.88f, 0.88f);

        ringPaint = new Paint();
        ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        ringRect = new RectF();
        // Subtracting 0.04 * -1 widens the rect, giving 0.08..0.92. After outerRect is cleared,
        // this leaves a white band 0.04 wide.
        ringRect.set(outerRect.left + 0.04f * -1, outerRect.top + 0.04f * -1, outerRect.right - 0.04f * -1, outerRect.bottom - 0.04f * -1);

        clearPaint = new Paint();
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The CLEAR mode erases the pixels it covers, which makes the transparent hole inside the
        // ring.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        centerRect = new RectF();
        centerRect.set(outerRect.left + 0.03f, outerRect.top + 0.03f, outerRect.right - 0.03f, outerRect.bottom - 0.03f);
        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setFlags(Paint.HINTING_ON);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.TRANSPARENT);

        handPaint = new Paint();
        handPaint.setAntiAlias(true);
        handPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        handPaint.setColor(Color.CYAN);
        handPaint.setStyle(Paint.Style.FILL);

        handPath = new Path();
        // A thin diamond from (0.5, 0.82) to (0.5, 0.18), 0.04 wide at the middle, plus a hub
        // circle of radius 0.025 at the centre.
        handPath.moveTo(0.50f, 0.82f);
        handPath.lineTo(0.48f, 0.50f);
        handPath.lineTo(0.50f, 0.18f);
        handPath.lineTo(0.52f, 0.50f);
        handPath.lineTo(0.50f, 0.82f);
        handPath.addCircle(0.50f, 0.50f, 0.025f, Path.Direction.CW);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    public final void init() {
        initPaints();
    }

    public final void drawRing(final Canvas canvas) {
        canvas.drawOval(ringRect, ringPaint);
        // The order matters: the full white oval is drawn first, then its inside is erased to
        // leave only the ring.
        canvas.drawOval(outerRect, clearPaint);
    }

    public final void drawCenter(final Canvas canvas) {
        canvas.drawOval(centerRect, centerPaint);
    }

    public final void drawFace(final Canvas canvas) {
        if (faceBitmap == null) {
            // faceBitmap stays null until the first onSizeChanged has run buildFace.
            Log.w(TAG, StringDecoder.decode("", ""));
        } else {
            canvas.drawBitmap(faceBitmap, 0, 0, bitmapPaint);
        }
    }

    public final void drawHand(final Canvas canvas) {
        if (handBitmap != null) {
            handBitmap.recycle();
        }
        // A new full-size bitmap is made on every draw, and the previous one is recycled first.
        handBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas handCanvas = new Canvas(handBitmap);
        // Scaling both axes by the width relies on onMeasure making the view square.
        final float scale = (float) getWidth();
        handCanvas.scale(scale, scale);
        if (hasTarget) {
            handCanvas.save();
            // Rotation is about (0.5, 0.5), the centre in unit coordinates. A positive angle turns
            // clockwise on screen.
            handCanvas.rotate((float) handAngle, 0.5f, 0.5f);
            handCanvas.drawPath(handPath, handPaint);
        } else {
            handCanvas.save();
            handCanvas.rotate((float) handAngle, 0.5f, 0.5f);
            handCanvas.drawPath(handPath, handPaint);
        }

        canvas.drawBitmap(handBitmap, 0, 0, bitmapPaint);
    }

    public final void updateAngle() {
        // The hand jumps straight to the target, with no easing between frames.
        handAngle = targetAngle;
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
        drawCenter(canvas);
    }

    public void setHandRadians(final double angle) {
        // Radians become degrees shifted into 0..360. For -π/2, -90 + 360 = 270. For π, 540 % 360
        // = 180. An angle below -2π stays negative, for example -3π gives -180, and setHandTarget
        // clamps it to 0.
        setHandTarget((float) (360 + Math.toDegrees(angle)) % 360);
    }

    // -------------------------------------------------------------
    // ||                    Lifecycle Methods                    ||
    // -------------------------------------------------------------

    @Override
    public Parcelable onSaveInstanceState() {
        // The super state and every angle field go into one Bundle. onRestoreInstanceState reads
        // them back under the matching keys.
        final Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringDecoder.decode("", ""), superState);
        bundle.putBoolean(StringDecoder.decode("", ""), hasTarget);
        bundle.putDouble(StringDecoder.decode("", ""), handAngle);
        bundle.putDouble(StringDecoder.decode("", ""), targetAngle);
        bundle.putDouble(StringDecoder.decode("", ""), lastAngle);
        bundle.putDouble(StringDecoder.decode("", ""), lastTarget);
        bundle.putLong(StringDecoder.decode("", ""), lastTime);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState. Any other Parcelable type
        // throws ClassCastException.
        final Bundle bundle = (Bundle) state;
        final Parcelable superSate = bundle.getParcelable(StringDecoder.decode("", ""));
        super.onRestoreInstanceState(superSate);
        hasTarget = bundle.getBoolean(StringDecoder.decode("", ""));
        handAngle = bundle.getDouble(StringDecoder.decode("", ""));
        targetAngle = bundle.getDouble(StringDecoder.decode("", ""));
        lastAngle = bundle.getDouble(StringDecoder.decode("", ""));
        lastTarget = bundle.getDouble(StringDecoder.decode("", ""));
        lastTime = bundle.getLong(StringDecoder.decode("", ""));
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The face is drawn first so the hand appears on top. The angle update comes last and
        // affects only the next frame.
        drawFace(canvas);
        drawHand(canvas);
        updateAngle();
    }

    private int getPreferredSize() {
        return 300;
    }

    public final int measureSize(int mode, int size) {
        // AT_MOST and EXACTLY both take the offered size. UNSPECIFIED falls back to 300 px.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return getPreferredSize();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int width = measureSize(widthMode, widthSize);
        final int height = measureSize(heightMode, heightSize);
        // The smaller side is used for both. For example, width EXACTLY 400 and height UNSPECIFIED
        // give 300, so the view is 300 x 300.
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

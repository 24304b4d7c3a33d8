/*
 * Clips an ImageView's drawing to a rectangle whose chosen corners are rounded. The corner radius
 * and a bitmask of corners come from XML attributes or from the setters. A change to either, or to
 * the view's size, rebuilds the shared Path through updatePath, and onDraw clips the canvas to
 * that path before ImageView draws. An empty path means no clipping.
 */
package app.obvotec.jmtools.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.obvotec.jmtools.R;

/** Simple ImageView subclass that clips to a rounded rect. */
public class RoundishImageView extends ImageView {

    /**
     * Bit i selects corner i in the order Path.addRoundRect reads its radii (top-left, top-right,
     * bottom-right, bottom-left), so 0b0001 is top-left and 0b1000 is bottom-left.
     */
    public static final int[] CORNER_MASKS = {0b0001, 0b0010, 0b0100, 0b1000};

    public final Path pathToDraw = new Path();
    public int cornerRadius;
    public int roundedCorners;

    public RoundishImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundishImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray tA = context.obtainStyledAttributes(attrs, R.styleable.RoundishImageView);
        cornerRadius = tA.getDimensionPixelSize(R.styleable.RoundishImageView_cornerRadius, 0);
        // The default of 0 selects no corners, so the view draws unclipped until a mask is given.
        roundedCorners = tA.getInt(R.styleable.RoundishImageView_roundedCorners, 0);
        tA.recycle();
    }

    public final void updatePath() {
        // Rewinding first means that when the radius is below 1 or no corners are selected, the
        // path stays empty and onDraw skips clipping.
        pathToDraw.rewind();
        if (cornerRadius >= 1 && roundedCorners != 0) {
            float[] radii = new float[8];
            for (int i = 0; i < CORNER_MASKS.length; i++) {
                if (hasCorner(CORNER_MASKS[i])) {
                    // Each corner takes an x and y radius at indices 2i and 2i+1. With mask 0b0101
                    // and radius 16, radii[0..1] and radii[4..5] become 16, so top-left and
                    // bottom-right are rounded and the others stay square.
                    radii[i * 2] = radii[i * 2 + 1] = cornerRadius;
                }
            }
            // The rect uses the current size. A setter called before layout builds a 0x0 path, and
            // onSizeChanged rebuilds it once the size is known.
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            pathToDraw.addRoundRect(rect, radii, Path.Direction.CW);
        }
    }

    public boolean hasCorner(int corner) {
        // Every bit of the argument must be set, so a combined mask such as 0b0011 is true only
        // when both corners are rounded.
        return (roundedCorners & corner) == corner;
    }

    @Override
    @SuppressWarnings("MissingSuperCall")
    public void onDraw(Canvas canvas) {
        if (!pathToDraw.isEmpty()) {
            // Clipping before super.onDraw limits the image drawing to the rounded shape.
            canvas.clipPath(pathToDraw);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        updatePath();
    }

    public void setCornerRadius(int radiusPixels) {
        if (cornerRadius != radiusPixels) {
            cornerRadius = radiusPixels;
            updatePath();
            invalidate();
        }
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setRoundedCorners(int corners) {
        if (roundedCorners != corners) {
            roundedCorners = corners;
            updatePath();
            invalidate();
        }
    }
}

/*
 * Draws a 270-degree arc gauge: a grey track, a green arc over it whose sweep is the progress
 * share of the track, and the percent as text in the middle. setProgress clamps to 0..100 and
 * requests a redraw. onDraw recomputes the square bounds from the current size on every draw.
 */
package app.obvotec.jmtools.views.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge: an open arc (270 degrees) filled in proportion to the progress, with the percent in the middle.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(8 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        // The square is inset by the stroke width so the stroke, drawn centred on the path, is not
        // cut at the edges. For example, a 200 x 300 view with an 8-px stroke gives a 192-px
        // square centred in the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        rect.set(left, top, left + size, top + size);
        // Canvas angles run clockwise from 3 o'clock, so 270 is the top. Starting at 270 − 135 =
        // 135 degrees leaves the 90-degree gap at the bottom.
        float start = 270f - ARC_ANGLE / 2f;
        arcPaint.setColor(Color.DKGRAY);
        canvas.drawArc(rect, start, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.rgb(0x1F, 0xDC, 0x28));
        // For example, progress 40 sweeps 270 × 40 / 100 = 108 degrees.
        canvas.drawArc(rect, start, ARC_ANGLE * progress / 100f, false, arcPaint);
        // Offsetting by half of descent plus ascent centres the text vertically on the rect's
        // centre line.
        float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", rect.centerX(), y, textPaint);
    }
}

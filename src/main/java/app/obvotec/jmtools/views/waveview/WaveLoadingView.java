/*
 * Draws a circle filled with a sine-shaped wave up to the progress level, with a border and a
 * centred title. startWave runs an endlessly repeating animator from 0 to 1 that stores each value
 * in phase and redraws. The wave therefore shifts sideways by one full wavelength per
 * animDuration. onDraw builds the wave as a closed path, clips it to the circle, then draws the
 * border and title on top. Detaching cancels the animator, and startWave must be called again for
 * the motion to resume.
 */
package app.obvotec.jmtools.views.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round gauge filled with a moving wave up to the progress level, with a border and a centre title.
 */
public class WaveLoadingView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progressValue;
    private String centerTitle = "";
    private long animDuration = 2000L;
    private float phase;
    private ValueAnimator waveAnimator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.GRAY);
        wavePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setAnimDuration(long duration) {
        // A running animator takes the new duration at once; otherwise the value is used by the
        // next startWave.
        animDuration = duration;
        if (waveAnimator != null) {
            waveAnimator.setDuration(duration);
        }
    }

    public void startWave() {
        // The animator is built only once and then reused, so repeated calls do not add more
        // update listeners.
        if (waveAnimator == null) {
            waveAnimator = ValueAnimator.ofFloat(0f, 1f);
            waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveAnimator.setInterpolator(new LinearInterpolator());
            waveAnimator.addUpdateListener(animation -> {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        waveAnimator.setDuration(animDuration);
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The border stroke is subtracted so the ring stays inside the view; a view too small for
        // it draws nothing.
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The level is measured up from the bottom of the circle. For example, radius 100, cy 150
        // and progress 25 give 150 + 100 − 50 = 200.
        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = radius / 10f;
        // One wavelength equals the circle's diameter, and the wave's height is a tenth of the
        // radius.
        float length = 2 * radius;
        float left = cx - radius;
        wavePath.reset();
        // The path starts one wavelength left of the circle and runs one wavelength past its right
        // edge in 4-px steps, so the shifted wave still covers the whole circle.
        wavePath.moveTo(left - length, level);
        for (float x = left - length; x <= cx + radius + length; x += 4) {
            // phase adds a fraction of a full cycle, so as it goes from 0 to 1 the wave moves a
            // whole wavelength and then repeats without a jump.
            double angle = 2 * Math.PI * ((x - left) / length + phase);
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        // The path is closed along the circle's bottom, so everything below the wave is filled.
        wavePath.lineTo(cx + radius + length, cy + radius);
        wavePath.lineTo(left - length, cy + radius);
        wavePath.close();
        // save and restore limit the circular clip to the wave, so the border is drawn without it.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
        float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(centerTitle, cx, y, textPaint);
    }
}

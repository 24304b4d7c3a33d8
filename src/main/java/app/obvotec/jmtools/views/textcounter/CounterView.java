/*
 * Shows a number that steps from startValue to endValue, one increment every timeInterval ms, by
 * posting the counter Runnable on the view's own message queue. start resets to startValue and
 * schedules the first step, and each step re-posts itself until endValue is reached. With
 * autoStart set, counting begins whenever the view is attached. Detaching drops any pending step.
 */
package app.obvotec.jmtools.views.textcounter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import formatter.CounterFormatter;

// A TextView that counts from the start value to the end value, one increment every time interval.
public class CounterView extends TextView {
    public boolean autoFormat = true;
    public CounterFormatter formatter = new CounterFormatter();
    public boolean autoStart = true;
    public float startValue;
    public float endValue;
    public float increment = 1.0f;
    public long timeInterval = 50L;
    public float currentValue;

    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    public void setFormatter(CounterFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void start() {
        // Any step already queued is removed first, so calling start twice does not run two counts
        // at once.
        removeCallbacks(counter);
        currentValue = startValue;
        showValue(currentValue);
        postDelayed(counter, timeInterval);
    }

    public final Runnable counter = new Runnable() {
        @Override
        public void run() {
            // The value is capped at endValue, so the last step lands exactly on it; for example,
            // 0 to 10 by 3 shows 0, 3, 6, 9, 10. If endValue is not above the start, the first
            // step shows endValue and stops.
            currentValue = Math.min(currentValue + increment, endValue);
            showValue(currentValue);
            if (currentValue < endValue) {
                postDelayed(this, timeInterval);
            }
        }
    };

    public void showValue(float value) {
        // With autoFormat on, the value is rounded to a whole number; otherwise formatter decides
        // the text.
        setText(autoFormat ? String.valueOf(Math.round(value)) : formatter.format(value));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(counter);
        super.onDetachedFromWindow();
    }
}

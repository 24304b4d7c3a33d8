/*
 * A ProgressBar whose indeterminate drawable is a CircularProgressDrawable configured from styled
 * attributes. It reads colour, stroke width, sweep and rotation speeds, sweep-angle limits and an
 * optional colour-array resource, and falls back to resource defaults for each. It then passes
 * them to the drawable's builder. In the layout editor it skips attribute reading and builds the
 * drawable with the builder's own settings.
 */
package app.obvotec.jmtools.views.circularprogressbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.obvotec.jmtools.R;

import support.Styleable;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // Passing cpbStyle as the default style attribute lets a theme supply values that the
        // layout does not set.
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).build());
            return;
        }

        Resources res = context.getResources();
        // Attributes are read by numeric index into Styleable.CIRCULAR_PROGRESS_BAR, so the
        // indices below depend on the order of entries in that array.
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CIRCULAR_PROGRESS_BAR, defStyleAttr, 0);
        int color = a.getColor(1, res.getColor(R.color.cpb_default_color));
        float strokeWidth = a.getDimension(3, res.getDimension(R.dimen.cpb_default_stroke_width));
        // Both speeds are stored as string resources and parsed, so a string that is not a number
        // throws NumberFormatException here.
        float sweepSpeed = a.getFloat(6, Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));
        float rotationSpeed = a.getFloat(7, Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));
        int colorsId = a.getResourceId(2, 0);
        int minSweepAngle = a.getInteger(4, res.getInteger(R.integer.cpb_default_min_sweep_angle));
        int maxSweepAngle = a.getInteger(5, res.getInteger(R.integer.cpb_default_max_sweep_angle));
        a.recycle();

        // A resource id of 0 means the colours attribute was not set.
        int[] colors = (colorsId != 0) ? res.getIntArray(colorsId) : null;
        CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
                .sweepSpeed(sweepSpeed)
                .rotationSpeed(rotationSpeed)
                .strokeWidth(strokeWidth)
                .minSweepAngle(minSweepAngle)
                .maxSweepAngle(maxSweepAngle);
        // A non-empty colour array takes precedence over the single colour, and an empty array
        // falls back to color.
        if(colors != null && colors.length > 0){
            builder.colors(colors);
        } else {
            builder.color(color);
        }
        setIndeterminateDrawable(builder.build());
    }
}

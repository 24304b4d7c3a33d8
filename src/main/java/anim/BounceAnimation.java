/*
 * Moves the view in two hops, the second lower than the first, and each hop returns the view to
 * its place.
 */
package anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Lifts the view by its own height and lets it fall back, bouncing; starts after the given delay (ms).
public class BounceAnimation extends Animation {
    public View view;

    public BounceAnimation(View view, int startDelay) {
        this.view = view;
        setStartOffset(startDelay);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float height = view.getHeight();
        // With t the interpolated time, the lift is |sin(2πt)|·(1−t) of the height: 0.75 at t
        // 0.25, zero at 0.5, 0.25 at 0.75 and zero at 1.
        t.getMatrix().setTranslate(0, -height * Math.abs((float) Math.sin(interpolatedTime * Math.PI * 2)) * (1 - interpolatedTime));
    }
}

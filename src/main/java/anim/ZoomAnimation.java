/*
 * Changes only the scale, pivoting on the view's centre.
 */
package anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Grows the view about its centre and shrinks it back; starts after the given delay (ms).
public class ZoomAnimation extends Animation {
    public View view;

    public ZoomAnimation(View view, int startDelay) {
        this.view = view;
        setStartOffset(startDelay);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // sin(πt) rises from 0 to 1 and falls back, so the scale goes from 1 to 1.5 at t 0.5 and
        // back to 1.
        float scale = 1 + 0.5f * (float) Math.sin(interpolatedTime * Math.PI);
        t.getMatrix().setScale(scale, scale, view.getWidth() / 2f, view.getHeight() / 2f);
    }
}

/*
 * Changes only the view's alpha and leaves its position and size alone.
 */
package anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Fades the view out and back in; starts after the given delay (ms).
public class FadeAnimation extends Animation {
    public View view;

    public FadeAnimation(View view, int startDelay) {
        this.view = view;
        setStartOffset(startDelay);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // t 0 gives alpha 1, t 0.5 gives 0, and t 1 gives 1 again, so the view ends fully shown.
        t.setAlpha(Math.abs(1 - 2 * interpolatedTime));
    }
}

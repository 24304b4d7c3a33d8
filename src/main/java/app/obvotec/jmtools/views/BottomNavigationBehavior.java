/*
 * Slides a BottomNavigationView off the bottom of the screen while content scrolls down and back
 * while it scrolls up, when it is set as the view's CoordinatorLayout behavior. The coordinator
 * first asks onStartNestedScroll whether to follow a nested scroll, and only a purely vertical
 * scroll is accepted. Each following onNestedPreScroll animates translationY toward the view's
 * height or back to zero, chosen by the sign of dy. layoutDependsOn marks every FrameLayout
 * sibling as a dependency.
 */
package app.obvotec.jmtools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    public BottomNavigationBehavior() {}

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named
     * by class in a layout attribute.
     */
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        return isFrameChild(parent, child, dependency);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        slideOnScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        return isVerticalScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }

    public boolean isVerticalScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int axes) {
        // The test is equality, so a scroll that reports both axes (vertical OR horizontal) is
        // refused and the bar stays where it is.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }


    /**
     * consumed is never written, so the scrolling view still gets the whole dy, and a dy of zero
     * leaves the bar unchanged.
     */
    public void slideOnScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed) {
        if (dy < 0) {
            show(child);
        } else if (dy > 0) {
            hide(child);
        }
    }

    public final void show(BottomNavigationView bottomNavigationView) {
        bottomNavigationView.animate().translationY(0);
    }

    public final void hide(BottomNavigationView bottomNavigationView) {
        // Translating by the view's own height, for example 56 px for a 56 px bar, moves its top
        // edge to where its bottom was, so it sits fully below its laid-out position.
        bottomNavigationView.animate().translationY(bottomNavigationView.getHeight());
    }

    public boolean isFrameChild(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        return dependency instanceof FrameLayout;
    }
}

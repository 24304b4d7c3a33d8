/*
 * Draws a colored background, a white delete icon and a text label behind a RecyclerView row while
 * it is swiped, for use with ItemTouchHelper. Subclasses supply onSwiped and may override getText
 * and getColor, which onChildDraw reads on every frame. The icon and background drawables are
 * created lazily on the first draw, using resources from the Context passed to the constructor.
 */
package app.db;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.obvotec.jmtools.R;

/**
 * Class for creating swipe delete simple callback
 */
public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public String text;
    public int color;
    public Context context;
    public Drawable deleteIcon;
    public Drawable background;
    /**
     * Set by initDrawables; until it is true, onChildDraw creates the drawables before drawing.
     */
    public boolean initialized;
    public int iconMargin;

    public SwipeDeleteCallback(int dragDirs, int swipeDirs, Context c) {
        super(dragDirs, swipeDirs);
        context = c;
    }

    public final void initDrawables() {
        background = new ColorDrawable();
        // getDimension returns the dimension in pixels as a float, which is truncated to an int
        // here.
        iconMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        initialized = true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means dragging never reorders rows; only swipes have an effect.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        if (!initialized) initDrawables();

        int itemHeight = itemView.getBottom() - itemView.getTop();
        ((ColorDrawable) background).setColor(getColor());

        // While swiping left, dX is negative, so the background grows from the right edge: with
        // right = 1080 and dX = -300 it spans x from 780 to 1080.
        background.setBounds(itemView.getRight() + (int) dX,
                itemView.getTop(),
                itemView.getRight(),
                itemView.getBottom());
        background.draw(c);

        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicWidth();
        // The icon sits iconMargin in from the right edge and is centered vertically within the
        // row.
        int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;

        deleteIcon.setBounds(deleteIconLeft,
                deleteIconTop + 16,
                itemView.getRight() - iconMargin,
                deleteIconTop + intrinsicHeight);

        deleteIcon.draw(c);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Reading through getText lets a subclass supply the label instead of setting the text
        // field.
        String text = getText();
        c.drawText(text, deleteIconLeft + 40, deleteIconTop + 10, paint);

        // The superclass call moves the row itself by dX, so it is drawn after the background and
        // icon.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

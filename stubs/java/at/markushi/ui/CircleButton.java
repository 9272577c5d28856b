/*
 * A small stand-in for the CircleButton library view, which is not available from a package
 * registry here, with only the members this app calls.
 */
package at.markushi.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button drawn on a filled circle.
 */
public class CircleButton extends ImageView {

    public CircleButton(Context context) {
        super(context);
        init();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /** Makes the button a filled circle of the given colour. */
    public void setColor(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
    }
}

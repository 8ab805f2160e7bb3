/*
 * Check box that swaps in its own check drawable, drops the background and right-aligns its
 * content; every constructor runs init.
 */
package net.dratavio.android.lib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import net.dratavio.android.R;

public class Checkbox extends CheckBox {

    public Checkbox(Context context) {
        super(context);
        init();
    }

    public Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Checkbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // Replace the main check part with your own image
        this.setButtonDrawable(R.drawable.check);
        int current = 5;
        // Remove the drawable that appears
        this.setBackgroundDrawable(null);
        // Left padding is current * 32 + 20, i.e. 5 * 32 + 20 = 180 pixels.
        this.setPadding(current * 32 + 20, 0, 0, 0);
        this.setGravity(Gravity.RIGHT);
        this.setCompoundDrawablePadding(0);
    }

}

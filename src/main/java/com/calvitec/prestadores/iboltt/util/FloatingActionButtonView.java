package com.calvitec.prestadores.iboltt.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * FloatingActionButton the driver drags sideways on the ride offer. The drag scrolls the parent;
 * on release the caller starts getScroller() from the parent's scroll back to 0, and
 * computeScroll moves the parent along that animation on every frame until it ends.
 */
public class FloatingActionButtonView extends FloatingActionButton {

    private final Scroller scroller;

    public FloatingActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public Scroller getScroller() {
        return scroller;
    }

    @Override
    public void computeScroll() {
        // true while the animation runs. Once it ends, no further frames are requested.
        if (scroller.computeScrollOffset()) {
            ((View) getParent()).scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Asks for another frame, which calls computeScroll again.
            postInvalidate();
        }
    }
}

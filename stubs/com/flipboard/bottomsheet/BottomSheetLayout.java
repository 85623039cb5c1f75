package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Flipboard's BottomSheetLayout (not served by Maven Central), over a FrameLayout
 * that holds the screen's content. a(View) shows a sheet view along the bottom edge, over the
 * content; d() tells whether a sheet is showing; c() dismisses it.
 */
public class BottomSheetLayout extends FrameLayout {

    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isSheetShowing
     */
    public boolean d() {
        return sheetView != null;
    }

    /**
     * dismissSheet
     */
    public void c() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }

    /**
     * showWithSheetView: a sheet already showing is replaced.
     */
    public void a(View sheetView) {
        c();
        this.sheetView = sheetView;
        addView(sheetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}

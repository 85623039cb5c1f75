package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Flipboard's BottomSheetLayout (not served by Maven Central), over a FrameLayout
 * that holds the screen's content. showWithSheetView shows a sheet view along the bottom edge,
 * over the content; isSheetShowing tells whether a sheet is showing; dismissSheet dismisses it.
 */
public class BottomSheetLayout extends FrameLayout {

    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }

    /**
     * A sheet already showing is replaced.
     */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        this.sheetView = sheetView;
        // The real layout animates the sheet up, dims the content and dismisses on a tap outside;
        // here the view is simply added.
        addView(sheetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}

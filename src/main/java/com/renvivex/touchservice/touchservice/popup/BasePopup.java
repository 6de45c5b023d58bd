/*
 * Builds anchored popups. The constructor asks the subclass for its content view, measures it, and
 * wraps it in a focusable PopupWindow that closes on outside touches. It then calls onViewCreated
 * so the subclass can wire the view.
 */
package com.renvivex.touchservice.touchservice.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvivex.touchservice.touchservice.TouchServiceViewModel;

public abstract class BasePopup {
    private int contentHeight;
    private int contentWidth;
    protected Context context;
    protected PopupWindow popupWindow;
    protected TouchServiceViewModel model;

    public BasePopup(Context context, TouchServiceViewModel model) {
        this.context = context;
        this.model = model;
        // init runs before subclass field initializers, so createView may use only context and
        // model. The one-argument constructor leaves model null.
        init();
    }

    public BasePopup(Context context) {
        this.context = context;
        init();
    }

    protected abstract View createView();

    private void init() {
        View view = createView();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentHeight = view.getMeasuredHeight();
        contentWidth = view.getMeasuredWidth();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        onViewCreated(view);
    }

    protected void onViewCreated(View view) {
    }

    public void showAt(View v) {
        // Content 200 wide and 100 high, with an anchor 40 high, gives offsets of -175 and -140.
        // This lifts the popup from below the anchor to above it.
        popupWindow.showAsDropDown(v, - contentWidth + 25, -(contentHeight + v.getMeasuredHeight()), Gravity.END);
    }
}

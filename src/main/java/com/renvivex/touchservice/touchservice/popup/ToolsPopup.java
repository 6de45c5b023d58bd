/*
 * Popup with three option rows. A tap on any row goes to the caller's listener with the tapped
 * view, whose id tells which row it was, and then closes the popup.
 */
package com.renvivex.touchservice.touchservice.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvivex.touchservice.R;

public class ToolsPopup extends BasePopup implements View.OnClickListener {
    private View.OnClickListener listener;

    public ToolsPopup(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.layout_upgradeandtest, null);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        view.findViewById(R.id.other_upgrade_view).setOnClickListener(this);
        view.findViewById(R.id.other_signal_test_view).setOnClickListener(this);
        view.findViewById(R.id.other_draw_test_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // listener stays null until setListener is called; without one, a tap only dismisses the
        // popup.
        if (listener != null) {
            listener.onClick(v);
        }
        popupWindow.dismiss();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Wraps a platform Toast whose view is this frame holding an inflated message layout, shown
 * centred on screen. makeText builds an instance and sets its text from a string resource; setText
 * changes the message, and show displays it.
 */
package com.renvivex.touchservice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.touchservice.R;

public class CustomToast extends FrameLayout {

    private View rootView;

    private TextView messageView;

    private Toast toast;

    public CustomToast(Context context) {
        super(context);
        // Because a root is passed, inflate returns this frame itself, so rootView and the Toast's
        // view are this object holding the layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_toast, this);
        messageView = findViewById(R.id.toast_text);
        toast = new Toast(context);
        toast.setView(rootView);
        // 居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static CustomToast makeText(Context context, int resId) {
        CustomToast toast = new CustomToast(context);
        toast.setText(resId);
        return toast;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setText(String text) {
        messageView.setText(text);
    }

    public void setText(int resId) {
        messageView.setText(resId);
    }

    public void show() {
        toast.show();
    }

}

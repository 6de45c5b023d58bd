/*
 * Displays one test result row: a title set once from an XML attribute and a value label whose
 * colour follows the result. setValue shows the text in red for NG, green for PASS and black for
 * anything else, null included.
 */
package com.renvivex.touchservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.touchservice.R;

public class TestProgressView extends LinearLayout {

    private String title;

    private TextView valueView;

    public TestProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating first lets bindViews find the title and value labels among the new children.
        LayoutInflater.from(context).inflate(R.layout.test_item, this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TestProgressView);
        // The title is null when the attribute is unset.
        title = attributes.getString(R.styleable.TestProgressView_title);
        attributes.recycle();
        bindViews();
    }

    private void bindViews() {
        TextView titleView = findViewById(R.id.progress_title_textview);
        titleView.setText(title);
        valueView = findViewById(R.id.progress_value_textview);
    }

    public void setValue(String value) {
        valueView.setText(value);
        // Matching is exact and case-sensitive, so "pass" or "ng" stay black.
        if ("NG".equals(value)) {
            valueView.setTextColor(Color.RED);
        } else if ("PASS".equals(value)) {
            valueView.setTextColor(Color.GREEN);
        } else {
            valueView.setTextColor(Color.BLACK);
        }
    }

}

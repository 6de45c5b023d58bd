/*
 * A clickable TextView whose text is drawn underlined and anti-aliased, set once in the
 * constructor.
 */
package com.renvivex.touchservice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 下划线文字
 */
@SuppressLint("AppCompatCustomView")
public class UnderLineTextView extends TextView {

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is turned back on next.
        getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getPaint().setAntiAlias(true);
        setClickable(true);
    }

}

/*
 * TextView that scrolls its text on a single line as an endless marquee. Every constructor applies
 * the same settings through initView, and isFocused is overridden to return true.
 */
package com.galvevio.mobile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeView extends TextView {

    public MarqueeView(Context paramContext) {
        super(paramContext);
        initView();
    }

    public MarqueeView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initView();
    }

    public MarqueeView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initView();
    }

    /**
     * A repeat limit of -1 means the marquee repeats without end. The size 16 is in scaled pixels,
     * the unit setTextSize(float) uses. These calls run after the superclass constructor, so they
     * override matching XML attributes.
     */
    public void initView() {
        setTextSize(16);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setFocusable(true);
    }

    // always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }
    
}

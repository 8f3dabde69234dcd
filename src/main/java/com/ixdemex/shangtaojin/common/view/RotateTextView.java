/*
 * TextView whose text is drawn turned 45 degrees clockwise about its centre. Its layout size is
 * not rotated.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 旋转textview
 */
public class RotateTextView extends TextView {
    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 旋转45
        canvas.rotate(45,getMeasuredWidth()/2,getMeasuredHeight()/2);
        // The rotation is applied to the canvas before the text draws, so only the drawing turns
        // and the touch and layout bounds stay as measured.
        super.onDraw(canvas);
    }
}

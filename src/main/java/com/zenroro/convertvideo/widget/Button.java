package com.zenroro.convertvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button, as used in its layouts.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

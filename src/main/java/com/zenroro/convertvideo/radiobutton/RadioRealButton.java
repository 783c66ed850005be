/*
 * A plain RadioButton under its own type, inflated from layout XML by the two-argument
 * constructor.
 */
package com.zenroro.convertvideo.radiobutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * One choice of a RadioRealButtonGroup.
 */
public class RadioRealButton extends RadioButton {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

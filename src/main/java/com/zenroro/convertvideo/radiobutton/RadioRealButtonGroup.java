/*
 * Keeps the checked child's index and, once a listener is set, reports each check change as the
 * newly checked button, its index among the children and the index held before it.
 */
package com.zenroro.convertvideo.radiobutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of RadioRealButtons that reports choices by position, the index of the button among
 * the group's children.
 */
public class RadioRealButtonGroup extends RadioGroup {

    public interface OnPositionChangedListener {
        void onPositionChanged(RadioRealButton button, int position, int previousPosition);
    }

    private int position;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangedListener(final OnPositionChangedListener listener) {
        // The starting index is read when the listener is set, so the first report's previous
        // position is the button checked at that moment.
        position = indexOfChild(findViewById(getCheckedRadioButtonId()));
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioRealButton button = findViewById(checkedId);
                // The stored index is swapped before the call, so the listener sees the new
                // position already recorded.
                int previousPosition = position;
                position = indexOfChild(button);
                listener.onPositionChanged(button, position, previousPosition);
            }
        });
    }
}

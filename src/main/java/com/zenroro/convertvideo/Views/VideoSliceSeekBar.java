/*
 * Draws a horizontal range selector and turns touches into a left and right value in 0..maxValue.
 * toX and toValue map between values and pixels over the width minus one thumb radius at each end,
 * so value 0 sits at the centre of a thumb touching the left edge. The two progress setters and
 * every drag step redraw and report the pair through the SeekBarChangeListener, while setMaxValue
 * and setPlaybackProgress only redraw. The minimum gap is applied only while dragging, not by the
 * setters.
 */
package com.zenroro.convertvideo.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over a clip of maxValue milliseconds: the track, the selected slice between two
 * thumbs and, while playing, a marker at the playback position. A touch takes the nearer thumb
 * and drags it within 0..maxValue, keeping the thumbs at least progressMinDiff apart.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void onRangeChanged(int leftThumb, int rightThumb);
    }

    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 12 dp, converted to pixels once; it sets the thumb size, the inset of both track
     * ends and, halved, the stroke width of the lines.
     */
    private final float thumbRadius;
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress;
    private int progressMinDiff;
    /**
     * A negative value means no marker; onDraw draws the marker only for values of 0 or more.
     */
    private int playbackProgress = -1;
    private int selectedThumb = SELECT_THUMB_NONE;
    /**
     * While set, onTouchEvent returns false at once, so no thumb is selected or moved and the
     * event passes on.
     */
    private boolean sliceBlocked;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        notifyRange();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        notifyRange();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void setPlaybackProgress(int playbackProgress) {
        this.playbackProgress = playbackProgress;
        invalidate();
    }

    public void clearPlaybackProgress() {
        setPlaybackProgress(-1);
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    private void notifyRange() {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int value) {
        // Math.max keeps a zero maxValue from dividing by zero. Example: width 1000 px, radius 12,
        // maxValue 3000, value 1500 gives 12 + 976 * 1500 / 3000 = 500.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
    }

    private int toValue(float x) {
        // Inverse of toX, clamped to 0..1 before scaling, so touches past either end give 0 or
        // maxValue. With width 1000 and radius 12, x 500 gives 488 / 976 = 0.5, which rounds to
        // 1500 for maxValue 3000.
        float share = (x - thumbRadius) / Math.max(getWidth() - 2 * thumbRadius, 1);
        return Math.round(Math.max(0, Math.min(1, share)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a press the thumb whose drawn centre lies nearer the touch is taken.
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // Thumbs that meet are told apart by the side the touch is on.
                selectedThumb = toLeft < toRight || (toLeft == toRight && x < toX(leftProgress))
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                // falls through: the touched thumb moves to the touch
            case MotionEvent.ACTION_MOVE:
                // The left thumb is held within 0..rightProgress - progressMinDiff and the right
                // within leftProgress + progressMinDiff..maxValue. Example: max 1000, gap 200,
                // left at 0: dragging the right thumb to value 0 raises it to 200.
                int value = toValue(x);
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
                }
                notifyRange();
                return true;
            // Up, cancel and any other action drop the selection and still consume the event.
            default:
                selectedThumb = SELECT_THUMB_NONE;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting order is the light grey full track, the selected slice over it, the left and
        // right thumbs, then the full-height red playback marker last so it shows above the rest.
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        canvas.drawCircle(left, y, thumbRadius, paint);
        paint.setColor(Color.rgb(0xEF, 0x6C, 0x00));
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (playbackProgress >= 0) {
            float marker = toX(playbackProgress);
            paint.setColor(Color.RED);
            canvas.drawLine(marker, 0, marker, getHeight(), paint);
        }
    }
}

/*
 * Draws a rounded track, a filled part up to the thumb and a shadowed white thumb, and maps
 * touches to a 0-1 position. onDraw and onTouchEvent both inset the track by the padding plus the
 * thumb radius, so a touch maps back to the same position the thumb is drawn at, and the thumb's
 * centre sits at the track ends at 0 and 1. Only touch input reaches the listener; setPosition
 * changes the drawing alone.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.math.MathUtils;

/**
 * A horizontal bar with a thumb; its position runs from 0 (left) to 1 (right). Dragging reports
 * the position; setPosition moves the thumb without reporting.
 */
public class CustomSeekBar extends View {

    public interface OnPositionChangedListener {
        /**
         * @param position 0 to 1
         * @param finished true for the report made when the finger lifts, false while it moves
         */
        void onPositionChanged(float position, boolean finished);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;
    private OnPositionChangedListener listener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and the shadow are given in dp and scaled by density, so the 4 dp track is
        // 12 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFD6DCE3);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(0xFF1E88E5);
        fillPaint.setStrokeWidth(4 * density);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, 0x40000000);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb (clamped to 0-1) without reporting it. */
    public void setPosition(float position) {
        this.position = MathUtils.clamp(position, 0f, 1f);
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    private float thumbRadius() {
        // The thumb is 10 dp but never more than half the view height, so it fits a short bar; a
        // 16 px tall view gets an 8 px radius.
        return Math.min(10 * getResources().getDisplayMetrics().density, getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float cy = getHeight() / 2f;
        // Example: padding 0, width 220 and radius 10 give a track from 10 to 210, and position
        // 0.25 puts the thumb at 10 + 200 * 0.25 = 60.
        float x = left + (right - left) * position;
        canvas.drawLine(left, cy, right, cy, trackPaint);
        canvas.drawLine(left, cy, x, cy, fillPaint);
        canvas.drawCircle(x, cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A cancelled gesture is consumed without moving the thumb or reporting, so the last
        // reported position stands.
        if (action == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from intercepting the rest of a drag that starts on the
            // bar.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        // With width 220, radius 10 and no padding, a touch at 110 gives (110 - 10) / 200 = 0.5; a
        // track with no room snaps to 0 instead of dividing by a zero or negative width.
        position = width <= 0 ? 0f : MathUtils.clamp((event.getX() - left) / width, 0f, 1f);
        invalidate();
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        if (listener != null) {
            // Every touch event other than a cancel is reported, even when the position did not
            // change; only the one for ACTION_UP has finished set.
            listener.onPositionChanged(position, action == MotionEvent.ACTION_UP);
        }
        return true;
    }

}

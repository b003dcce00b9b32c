package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.math.MathUtils;

/**
 * A round colour area: the angle from the centre is the hue (0 at three o'clock, growing
 * clockwise) and the distance from the centre the saturation, at full value. In white mode the
 * same area shows white fading into a cold or warm tint. A touch moves the point and reports
 * its HSV floats (hue 0-360, saturation and value 0-1).
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        /**
         * @param hsv      the point's hue, saturation and value, a new array each time
         * @param finished true for the report made when the finger lifts, false while it moves
         */
        void onColorChanged(float[] hsv, boolean finished);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private boolean whiteMode;
    private int whiteTint;
    private OnColorChangedListener listener;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the colour wheel for true, the white area (in its last tint) for false. */
    public void setBackgroundImg(boolean colorWheel) {
        whiteMode = !colorWheel;
        updateShaders();
        invalidate();
    }

    /**
     * Shows the white area, tinted as the control's white presets are: blue for true, amber for
     * false.
     */
    public void setCWBgImg(boolean warm) {
        whiteMode = true;
        whiteTint = warm ? 0xFF00CEFC : 0xFFFBB41B;
        updateShaders();
        invalidate();
    }

    /** Moves the point to the colour without reporting it. */
    public void setPoint(float[] values) {
        hsv[0] = ((values[0] % 360f) + 360f) % 360f;
        hsv[1] = MathUtils.clamp(values[1], 0f, 1f);
        hsv[2] = MathUtils.clamp(values[2], 0f, 1f);
        invalidate();
    }

    /** The point's hue, saturation and value, as a copy. */
    public float[] getPoint() {
        return hsv.clone();
    }

    private float radius() {
        float pad = markerRadius();
        return Math.max(1f, Math.min(getWidth(), getHeight()) / 2f - pad);
    }

    private float markerRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShaders();
    }

    private void updateShaders() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (whiteMode) {
            areaPaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, whiteTint, Shader.TileMode.CLAMP));
        } else {
            areaPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        }
        whitePaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, areaPaint);
        if (!whiteMode) {
            canvas.drawCircle(cx, cy, r, whitePaint);
        }
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * r;
        canvas.drawCircle(cx + (float) (Math.cos(angle) * distance), cy + (float) (Math.sin(angle) * distance), markerRadius(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = hue < 0 ? hue + 360f : hue;
        hsv[1] = MathUtils.clamp((float) Math.hypot(dx, dy) / radius(), 0f, 1f);
        hsv[2] = 1f;
        invalidate();
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        if (listener != null) {
            listener.onColorChanged(hsv.clone(), action == MotionEvent.ACTION_UP);
        }
        return true;
    }

}

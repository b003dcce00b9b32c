package com.braralor.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: dims everything outside a centred square frame and marks the
 * possible result points the decoder reports.
 */
public final class ViewfinderView extends View {

    public static final int MAX_RESULT_POINTS = 20;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect frame = new Rect();
    /** Size of the preview frames the points come from, set by the activity; null until then. */
    public Point previewResolution;
    /** Filled from the decoding thread, drawn and emptied on the UI thread. */
    public final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the decoding thread with a point in preview frame coordinates; the oldest go
     * when there are too many.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 2 / 3;
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        synchronized (possibleResultPoints) {
            Point preview = previewResolution;
            if (preview != null) {
                // The preview is shown turned 90 degrees clockwise: a frame's x runs down the
                // view and its y runs from right to left.
                for (ResultPoint point : possibleResultPoints) {
                    float x = width - point.getY() * width / preview.y;
                    float y = point.getX() * height / preview.x;
                    canvas.drawCircle(x, y, 6, paint);
                }
            }
            possibleResultPoints.clear();
        }
    }
}

/*
 * Stand-in for com.takwolf.android.lock9.Lock9View, which no registry serves: a view of 9 nodes
 * in a 3x3 grid, numbered 1-9 row by row, that follows a touch gesture over them, draws the
 * joined nodes and reports them, under the library's names: setGestureCallback(GestureCallback);
 * onNodeConnected(int[]) runs as each node joins the gesture, onGestureFinished(int[]) when the
 * finger lifts.
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Lock9View extends View {

    public interface GestureCallback {
        void onNodeConnected(int[] numbers);

        void onGestureFinished(int[] numbers);
    }

    private final List<Integer> nodes = new ArrayList<>();
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint joinedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCallback callback;
    private float touchX;
    private float touchY;

    public Lock9View(Context context, AttributeSet attrs) {
        // Only the base View sees attrs; the library's own node and line attributes are ignored,
        // and the colours and stroke width are fixed below.
        super(context, attrs);
        nodePaint.setColor(Color.GRAY);
        joinedPaint.setColor(Color.rgb(0x00, 0x69, 0x5C));
        joinedPaint.setStrokeWidth(12);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int node) {
        return ((node - 1) % 3 + 0.5f) * cell();
    }

    private float centerY(int node) {
        return ((node - 1) / 3 + 0.5f) * cell();
    }

    private int[] password() {
        int[] password = new int[nodes.size()];
        for (int i = 0; i < password.length; i++) {
            password[i] = nodes.get(i);
        }
        return password;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float radius = cell() * 0.3f;
            for (int node = 1; node <= 9; node++) {
                if (!nodes.contains(node) && Math.hypot(touchX - centerX(node), touchY - centerY(node)) <= radius) {
                    nodes.add(node);
                    if (callback != null) {
                        callback.onNodeConnected(password());
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!nodes.isEmpty() && callback != null && action == MotionEvent.ACTION_UP) {
                callback.onGestureFinished(password());
            }
            nodes.clear();
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < nodes.size(); i++) {
            canvas.drawLine(centerX(nodes.get(i - 1)), centerY(nodes.get(i - 1)),
                    centerX(nodes.get(i)), centerY(nodes.get(i)), joinedPaint);
        }
        if (!nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, joinedPaint);
        }
        for (int node = 1; node <= 9; node++) {
            canvas.drawCircle(centerX(node), centerY(node), cell() * 0.15f,
                    nodes.contains(node) ? joinedPaint : nodePaint);
        }
    }
}

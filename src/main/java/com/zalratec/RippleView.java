/*
 * Stores the touch point on every touch event. Each performClick runs the normal click handling
 * first, then animates a circle's radius from 0 to the view's diagonal over 200 ms and redraws on
 * every frame. dispatchDraw paints the circle above the children while the radius is positive.
 * When the animation ends, the radius returns to 0 and the completion listener, if one is set,
 * receives this view.
 */
package com.zalratec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A clickable container. A click runs any click listener, shows a short ripple from the touch
 * point, and then tells the OnRippleCompleteListener.
 */
public class RippleView extends RelativeLayout {
    private static final int RIPPLE_DURATION = 200;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    private OnRippleCompleteListener onCompletionListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets taps reach performClick; setWillNotDraw(false) turns drawing back
        // on, since ViewGroups skip their own drawing by default.
        setClickable(true);
        setWillNotDraw(false);
        // ARGB: black with an alpha of 0x40, about a quarter opaque.
        ripplePaint.setColor(0x40000000);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before super handles the event, so the click this touch may produce starts its
        // ripple here. A click without a touch reuses the last point.
        rippleX = event.getX();
        rippleY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The diagonal reaches every corner from any start point; e.g. a 300 × 400 view gives 500.
        ValueAnimator ripple = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        ripple.setDuration(RIPPLE_DURATION);
        ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces boxed Float values.
                rippleRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ripple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleRadius = 0;
                invalidate();
                if (onCompletionListener != null) {
                    onCompletionListener.onComplete(RippleView.this);
                }
            }
        });
        ripple.start();
        // Returns the click handling's result; the ripple runs either way, and the completion
        // listener is called even when no click listener handled the click.
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A radius of 0 means that no ripple is running.
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}

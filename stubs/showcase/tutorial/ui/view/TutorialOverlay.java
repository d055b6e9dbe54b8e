// Stand-in for an outside tutorial-overlay library: a small working replacement with the builder members
// that the app calls. After the delay, unless its single-use id was shown before, it dims the activity but
// for the target's rectangle and shows the title, content and dismiss texts.
package showcase.tutorial.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TutorialOverlay extends FrameLayout {
    private static final String PREFS = "tutorial_overlay";
    private final Activity activity;
    private final Paint dim = new Paint();
    private final Rect hole = new Rect();
    private final LinearLayout texts;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private View target;
    private int padding;
    private int delay;
    private boolean dismissOnTouch;
    private boolean dismissOnTargetTouch;
    private boolean targetTouchable;
    private String singleUseId;

    TutorialOverlay(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        dim.setColor(0xCC000000);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(48, 48, 48, 48);
        titleView = addText(22);
        contentView = addText(16);
        dismissView = addText(18);
    }

    private TextView addText(int sizeSp) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        texts.addView(view);
        return view;
    }

    /** The target's rectangle in window coordinates, plus the padding. */
    private void updateHole() {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        hole.set(at[0] - padding, at[1] - padding, at[0] + target.getWidth() + padding,
                at[1] + target.getHeight() + padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateHole();
        canvas.drawRect(0, 0, getWidth(), hole.top, dim);
        canvas.drawRect(0, hole.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, hole.top, hole.left, hole.bottom, dim);
        canvas.drawRect(hole.right, hole.top, getWidth(), hole.bottom, dim);
    }

    /** A touch on the target goes on to the target when it is touchable; the overlay keeps any other. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        updateHole();
        boolean onTarget = hole.contains((int) event.getX(), (int) event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (onTarget ? dismissOnTargetTouch : dismissOnTouch)) {
            dismiss();
        }
        return !(onTarget && targetTouchable);
    }

    public void dismiss() {
        post(new Runnable() {
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TutorialOverlay.this);
                }
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                if (activity.isFinishing() || (singleUseId != null && prefs.getBoolean(singleUseId, false))) {
                    return;
                }
                if (singleUseId != null) {
                    prefs.edit().putBoolean(singleUseId, true).apply();
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                updateHole();
                // The texts go to the half of the screen that the target leaves free.
                int gravity = hole.centerY() < decor.getHeight() / 2 ? Gravity.BOTTOM : Gravity.TOP;
                addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
                decor.addView(TutorialOverlay.this, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }, delay);
    }

    public static class Builder {
        private final TutorialOverlay overlay;

        public Builder(Activity activity) {
            overlay = new TutorialOverlay(activity);
        }

        public Builder setTarget(View target) {
            overlay.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            overlay.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            overlay.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            overlay.dismissView.setText(text);
            return this;
        }

        /** The clear area is the target's rectangle, the only shape here. */
        public Builder withRectangleShape() {
            return this;
        }

        public Builder setShapePadding(int padding) {
            overlay.padding = padding;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            overlay.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismiss) {
            overlay.dismissOnTargetTouch = dismiss;
            return this;
        }

        public Builder setTargetTouchable(boolean touchable) {
            overlay.targetTouchable = touchable;
            return this;
        }

        /** The overlay lies on the window's decor view, which the navigation bar's area is part of. */
        public Builder renderOverNavigationBar() {
            return this;
        }

        public Builder setDelay(int delayMillis) {
            overlay.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String id) {
            overlay.singleUseId = id;
            return this;
        }

        public TutorialOverlay show() {
            overlay.show();
            return overlay;
        }
    }
}

// Stand-in for FancyShowCaseView (not served here): a small tutorial overlay that dims the window around a focus rectangle, shows the custom layout and goes away on click.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {

    private static final int OVERLAY_COLOR = Color.argb(187, 0, 0, 0);

    private final Activity activity;
    private final Builder builder;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();

    private FancyShowCaseView(Activity activity, Builder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
        overlayPaint.setColor(OVERLAY_COLOR);
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                decorView.addView(FancyShowCaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (builder.customViewRes != 0) {
                    View view = LayoutInflater.from(activity).inflate(builder.customViewRes, FancyShowCaseView.this, false);
                    addView(view);
                    if (builder.viewInflateListener != null) {
                        builder.viewInflateListener.onViewInflated(view);
                    }
                }
            }
        }, builder.delay);
    }

    /**
     * hide is private in this stub, so only a click on the overlay removes it. In the library,
     * hide() is public, so the app can also dismiss the overlay itself.
     */
    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        overlayPath.reset();
        if (builder.focusWidth > 0 && builder.focusHeight > 0) {
            RectF focus = new RectF(builder.focusX - builder.focusWidth / 2f, builder.focusY - builder.focusHeight / 2f,
                    builder.focusX + builder.focusWidth / 2f, builder.focusY + builder.focusHeight / 2f);
            overlayPath.addRoundRect(focus, builder.roundRectRadius, builder.roundRectRadius, Path.Direction.CW);
        }
        overlayPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(overlayPath, overlayPaint);
    }

    public static class Builder {

        private final Activity activity;
        private int focusX;
        private int focusY;
        private int focusWidth;
        private int focusHeight;
        private int customViewRes;
        private OnViewInflateListener viewInflateListener;
        private int delay;
        private FocusShape focusShape = FocusShape.ROUNDED_RECTANGLE;
        private int roundRectRadius;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The focus rectangle, centred on (x, y), in window coordinates. */
        public Builder focusRectAtPosition(int x, int y, int width, int height) {
            focusX = x;
            focusY = y;
            focusWidth = width;
            focusHeight = height;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            customViewRes = layoutResource;
            viewInflateListener = listener;
            return this;
        }

        public Builder delay(int delayMillis) {
            delay = delayMillis;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            focusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            roundRectRadius = radius;
            return this;
        }

        /** This overlay never animates its focus, so there is nothing to turn off. */
        public Builder disableFocusAnimation() {
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, this);
        }
    }
}

/*
 * Stand-in for ArcProgressStackView, which no registry here serves. Draws one arc per model,
 * nested from the outside in, each filled to its progress (in percent, up to 100) in its colour
 * over its background colour, with its title. Only the members the app calls.
 */
package devlight.io.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressStackView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Model> models = new ArrayList<>();
    private long animationDuration;
    private float shown = 1f;

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(24);
        paint.setTextSize(28);
    }

    public void setModels(List<Model> models) {
        this.models = new ArrayList<>(models);
        invalidate();
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void animateProgress() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        for (Model model : models) {
            RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(model.bgColor);
            canvas.drawArc(oval, 270, 360, false, paint);
            paint.setColor(model.color);
            canvas.drawArc(oval, 270, 3.6f * Math.min(model.progress, 100f) * shown, false, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(model.title, getWidth() / 2f, inset + paint.getTextSize(), paint);
            inset += paint.getStrokeWidth() * 2;
        }
    }

    public static class Model {
        private final String title;
        private final float progress;
        private final int bgColor, color;

        public Model(String title, float progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }
    }
}

// Stand-in for the circleprogress library's ArcProgress: a small custom View that draws an open
// arc (the unfinished colour over the whole arc angle, the finished colour over progress/max of
// it), the progress as "NN%" in the middle and a bottom text, both in the text colour.
// Usable from an XML layout (no custom attributes are read).
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final int MAX = 100;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;

    private int progress = 0;
    private float arcAngle = 288f;
    private String bottomText = "";
    private int textColor = Color.rgb(66, 66, 66);
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.rgb(72, 106, 176);

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Clamped to 0..100; ObjectAnimator drives it as "Progress". */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Degrees the arc spans, open at the bottom. */
    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText == null ? "" : bottomText;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /** ObjectAnimator drives it as "FinishedStrokeColor". */
    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= strokeWidth) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - strokeWidth) / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The arc is centred on the top, so its gap is at the bottom.
        float startAngle = 270f - arcAngle / 2f;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcBounds, startAngle, arcAngle, false, arcPaint);
        if (progress > 0) {
            arcPaint.setColor(finishedStrokeColor);
            canvas.drawArc(arcBounds, startAngle, arcAngle * progress / MAX, false, arcPaint);
        }

        textPaint.setColor(textColor);
        textPaint.setTextSize(radius * 0.5f);
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", cx, textY, textPaint);

        if (!bottomText.isEmpty()) {
            textPaint.setTextSize(radius * 0.2f);
            canvas.drawText(bottomText, cx, cy + radius - textPaint.descent(), textPaint);
        }
    }
}

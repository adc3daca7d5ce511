/*
 * Stand-in for the bar-chart library (see BarEntry.java): a view that draws one bar per entry in
 * its x slot, scaled to the highest value, with the value above it and the x labels below.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private boolean touchEnabled = true;
    private float phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch only reaches the plain View here; the library's chart also uses touches to
        // highlight, drag and zoom.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the stub draws nothing, where MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        BarDataSet dataSet = data.getDataSet();
        String[] labels = data.getXVals();
        int slots = Math.max(labels.length, 1);
        float max = 0;
        for (BarEntry entry : dataSet.getEntries()) {
            max = Math.max(max, entry.getVal());
            slots = Math.max(slots, entry.getXIndex() + 1);
        }
        float textSize = dataSet.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float slotWidth = (float) getWidth() / slots;
        float barWidth = slotWidth * (1 - dataSet.getBarSpacePercent() / 100f);
        float bottom = getHeight() - textSize * 1.5f;
        float top = textSize * 1.5f;
        for (BarEntry entry : dataSet.getEntries()) {
            float centre = slotWidth * (entry.getXIndex() + 0.5f);
            // Bars are scaled against the largest value alone, and no axes, grid lines or legend
            // are drawn, all of which MPAndroidChart draws by default.
            float height = max <= 0 ? 0 : (bottom - top) * entry.getVal() / max * phaseY;
            paint.setColor(dataSet.getColor(entry.getXIndex()));
            canvas.drawRect(centre - barWidth / 2, bottom - height, centre + barWidth / 2, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(Math.round(entry.getVal())), centre, bottom - height - textSize / 2, paint);
        }
        paint.setColor(Color.BLACK);
        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i], slotWidth * (i + 0.5f), getHeight() - textSize / 3, paint);
        }
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth(), top, paint);
        }
    }
}

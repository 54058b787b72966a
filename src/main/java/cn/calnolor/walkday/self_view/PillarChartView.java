/*
 * Draws a text-and-bar chart. Each setter stores its input and calls invalidate. onDraw stacks the
 * three title lines from the top. Then, if the chart state is on and there are values, it splits
 * the width into equal slots and draws one bar per value, with the value above it. Bar heights are
 * relative to the largest value.
 */
package cn.calnolor.walkday.self_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain bar chart: three title lines on top, then one bar per day value, scaled to the largest
 * value. The bars show only while the chart state is on.
 */
public class PillarChartView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as three empty strings; a null title that is passed in is drawn as empty.
     */
    private final String[] titles = {"", "", ""};
    private int[] days = new int[0];
    private boolean chartState;

    public PillarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.parseColor("#1D58FA"));
    }

    public void setTitleText(String title, String subTitle, String note) {
        titles[0] = title;
        titles[1] = subTitle;
        titles[2] = note;
        invalidate();
    }

    public void setChartState(boolean show) {
        chartState = show;
        invalidate();
    }

    public void setDayData(int... values) {
        // The array is kept as given, not copied.
        days = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 14 * density;
        float y = 0;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setTextSize(i == 0 ? textSize * 1.2f : textSize);
            textPaint.setColor(i == 0 ? Color.parseColor("#222222") : Color.parseColor("#888888"));
            // Each line moves down by 1.4 times its own text size, so the larger first line takes
            // more room; y ends at the baseline of the last line.
            y += textPaint.getTextSize() * 1.4f;
            canvas.drawText(titles[i] == null ? "" : titles[i], 0, y, textPaint);
        }
        if (!chartState || days.length == 0) return;
        // max starts at 1, so all-zero values never divide by zero, and a value of 0 gives a bar
        // of no height.
        int max = 1;
        for (int day : days) max = Math.max(max, day);
        // Leaves two text heights of room below the titles for the value labels above the tallest
        // bar.
        float top = y + textSize * 2;
        float bottom = getHeight() - textSize;
        float slot = (float) getWidth() / days.length;
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#222222"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < days.length; i++) {
            float centre = slot * i + slot / 2;
            // Float math, so there is no integer rounding. Example: top 100, bottom 500, max 8 and
            // value 2 give barTop = 500 - 400*2/8 = 400, a bar 100 px high.
            float barTop = bottom - (bottom - top) * days[i] / max;
            // Each bar is half its slot wide and centred in the slot.
            canvas.drawRect(centre - slot / 4, barTop, centre + slot / 4, bottom, barPaint);
            canvas.drawText(String.valueOf(days[i]), centre, barTop - textSize / 3, textPaint);
        }
        // The alignment is reset so the next onDraw draws its titles from the left edge again.
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}

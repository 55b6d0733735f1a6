/*
 * Draws a pie chart from the shared static ViewRate data inside a square of side equal to the view
 * height, centered horizontally. Slices start at the top (-90 degrees) and run clockwise, each
 * sweeping its row's cost divided by ViewRate.totalCost times 360 degrees. The first ten rows take
 * colors from Utils.color in order, and every later row shares one grey. An empty list draws a
 * full salmon circle with the text "No Data!".
 */
package mo.in.an;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

import mo.in.an.utils.Utils;

/**
 * Pie chart of the rows in ViewRate.rateData. Each row's "cost" is a numeric String, and slices are
 * sized against ViewRate.totalCost.
 */
class DrawGraphics extends View {
    /**
     * Set in onSizeChanged, so both are zero until the view is first laid out.
     */
    int displayWidth;
    int displayHeight;
    private Resources res = getResources();
    private String other = res.getString(R.string.other);

    public DrawGraphics(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // setting draw properties
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int z = 0;
        Float total_cost = (float) ViewRate.totalCost;
        Float start = -90f;
        String text;

        ArrayList<Map<String, Object>> list = ViewRate.rateData;


        // For a 1080 by 600 view, left is 240 and right is 840, giving a 600 by 600 square in the
        // middle. If the width is smaller than the height, left becomes negative and the circle is
        // clipped at the sides.
        int left = (displayWidth - displayHeight) / 2;

        int right = (displayWidth - displayHeight) / 2 + displayHeight;


        RectF oval = new RectF(left, 0, right, displayHeight);

        if (list.size() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(255, 160, 122));
            canvas.drawArc(oval, start, 360, true, paint);
            text = "No Data!";
            paint.setColor(Color.BLACK);
            paint.setTextSize(20f);
            paint.setTextScaleX(2);


            // The text is drawn at a fixed 60-pixel offset left of the center.
            canvas.drawText(text, displayWidth / 2 - 60, displayHeight / 2, paint);
        } else {

            for (int i = 0; i < list.size(); i++) {
                Float handle;
                // normal 10 category
                if (i < 10) {

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Utils.color[z++]);
                    // A cost of "250" against a total of 1000 sweeps 90 degrees. Float division by
                    // a zero total gives an infinite or NaN sweep, not an exception.
                    handle = Float.parseFloat((String) list.get(i).get("cost")) / total_cost * 360;
                    canvas.drawArc(oval, start, handle, true, paint);

                    // The start angle accumulates so each slice begins where the last ended; when
                    // costs add up to the total, the last slice ends back at the top.
                    start = start + handle;
                } else {
                    // remaining categories share one color
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(180, 178, 167));
                    handle = Float.parseFloat((String) list.get(i).get("cost")) / total_cost * 360;
                    canvas.drawArc(oval, start, handle, true, paint);
                    start = start + handle;

                }
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        displayWidth = w;
        displayHeight = h;
    }


}

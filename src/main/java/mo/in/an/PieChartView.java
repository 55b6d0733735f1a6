/*
 * Draws a pie chart of the per-category expense shares held in the static ViewRate.rateData list
 * and ViewRate.totalCost, which ViewRate fills before adding this view. onSizeChanged records the
 * view's size, and onDraw fits a centered square into it and sweeps one wedge per entry clockwise
 * from the top. An empty list draws one full disc with a "No Data!" label.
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

import app.calc.AppUtils;

class PieChartView extends View{
	
	private Resources resources = getResources();
	private String otherLabel = resources.getString(R.string.other);
	
	public PieChartView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
			
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		float mTotalValue = ViewRate.totalCost;
		// Minus 90 degrees puts the first wedge's start at twelve o'clock, since canvas angles run
		// clockwise from three o'clock.
		float mStartAngle = -90;
			

		final ArrayList rateItemList = ViewRate.rateData;
		// set our chart to be a perfect circle, as wide as the shorter side
		int size = Math.min(width, height);
		// For a 400 by 300 view, size is 300, so the square spans 50 to 350 across and 0 to 300
		// down.
		int left = (width - size) / 2;
		int right = (width - size) / 2 + size;
		RectF mRectF = new RectF(left, (height - size) / 2, right, (height - size) / 2 + size);
	
		if(rateItemList.size() == 0){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(-24454);
			canvas.drawArc(mRectF, mStartAngle, 360, true, paint);
			paint.setColor(Color.BLACK); 
			paint.setTextSize(20);
			paint.setTextScaleX(2);
			canvas.drawText("No Data!", width/2 - 60, height/2, paint);
		}else{
			
			int j = 0;
			
			for(int i=0; i<rateItemList.size(); i++){

					// Only the first ten entries get their own palette color, indexed like the
					// list rows in ViewRate so wedge and row match; later entries share one fixed
					// color.
					if (i < 10){
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AppUtils.monthColors[j]);
					
						float mCurrentValue = Float.parseFloat((String) ((Map) rateItemList.get(i)).get("cost"));
						// A cost of 250 out of a total of 1000 sweeps 90 degrees; adding the sweep
						// to the start angle makes the next wedge begin where this one ends.
						float mSweepAngle = (mCurrentValue / mTotalValue) * 360;	
						canvas.drawArc(mRectF, mStartAngle, mSweepAngle, true, paint);
						mStartAngle += mSweepAngle;	
						j++;
					}else{
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(-4935001);
						float mCurrentValue = Float.parseFloat((String) ((Map) rateItemList.get(i)).get("cost"));
						float mSweepAngle = (mCurrentValue / mTotalValue) * 360;	
						canvas.drawArc(mRectF, mStartAngle, mSweepAngle, true, paint);
						mStartAngle += mSweepAngle;		
					}	
				
			}
		}
	}

	int width;
	int height;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
	}
	
}

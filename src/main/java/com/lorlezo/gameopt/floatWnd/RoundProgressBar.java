/*
 * A circular gauge that draws a base drawable, then the overlay drawable clipped to a pie sector
 * proportional to progress, with a percentage text and a label. setProgress passes the target to
 * ProgressAnimator, while the drawn value changes through setProgressImpl, which rebuilds the
 * sector and text positions in updateLayout. Sizes come from the base drawable: onMeasure uses its
 * intrinsic size or a square, and onSizeChanged sets the drawable bounds and lays out again. Only
 * the attribute constructor creates the drawables and paints; a view built with the one-argument
 * constructor draws nothing.
 */
package com.lorlezo.gameopt.floatWnd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lorlezo.gameopt.RoundProgressBarIds;

public class RoundProgressBar extends View {

	// Drawable object
	private Drawable overlay = null, base = null;
	
	// progress model
	private Path progressPath = new Path();
	/**
	 * The drawn value in percent. getProgress returns the animator's target instead, which can
	 * differ from it.
	 */
	private int progress = 0;
	public int getProgress() { return progressModel.getTarget(); }
	final int getProgressImpl() { return progress; }
	/**
	 * Entry point for ProgressAnimator; each change rebuilds the sector and invalidates.
	 */
	final void setProgressImpl(int newProg) { 
		progress = newProg;	
		updateLayout();		
	}
	
	/**
	 * Created on the constructing thread, so it is bound to that thread's looper.
	 */
	Handler handler = new Handler();
	ProgressAnimator progressModel = new ProgressAnimator(this);
	public void setProgress(int progr) {
		// Values above 100 wrap: 150 becomes 50 and 200 becomes 0, while 100 stays 100 and
		// negative values pass through unchanged.
		if(progr > 100)
			progr = progr % 100;
		progressModel.setTarget(progr);
	}
	
	// label text, "90%" percentage text, their paints and positions
	private Paint labelPaint=null, percentPaint=null;
	private String label="";
	private int labelX=0, labelY=0, percentX=0, percentY=0;
		
	public RoundProgressBar(Context context) {
		super(context);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		// use a software layer from Honeycomb on
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
			// A software layer lets the clipPath in onDraw work on hardware-accelerated windows,
			// which did not support it on older releases.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		}

		float density = getResources().getDisplayMetrics().scaledDensity;
		
		// prepare percentage text, label text draw
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Initial sizes only; updateLayout replaces them with sizes scaled from the drawable
		// width.
		labelPaint.setTextSize(28 / density);
		labelPaint.setColor(Color.argb(255, 151, 147, 142));
		
		percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		percentPaint.setTextSize(36 / density); // scaledDensity: scaled pixel
		percentPaint.setColor(Color.argb(255, 255, 77, 56));
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, RoundProgressBarIds.RoundProgressBar);
		overlay = typedArray.getDrawable(RoundProgressBarIds.RoundProgressBar_barForeground);
		base = typedArray.getDrawable(RoundProgressBarIds.RoundProgressBar_barBackground);	
		// Defaults to 50 when the attribute is absent, and the label defaults to "800M".
		progress = typedArray.getInt(RoundProgressBarIds.RoundProgressBar_position, 50);
		label = typedArray.getString(RoundProgressBarIds.RoundProgressBar_tipText);
		if(label == null)
			label = "800M";
		// Seeds the animator with the layout value, so getProgress matches the drawn value from
		// the start.
		progressModel.setTarget(progress);
		typedArray.recycle();
	}
	
	private void updateLayout() {
		if(base == null) 
			return;

		Rect bounds = base.getBounds();	
		int radius = bounds.width() / 2;
		// The angle 270 points straight up because screen y grows downward, and the sweep runs
		// clockwise. Progress 25 ends at 360, which covers the quarter from the top to the right
		// edge.
		progressPath = buildSectorPath(radius, radius, radius, 270, 270 + progress * 360 / 100);
		
		// Text scales with the gauge: a 200 px width gives 50 px percentage text and 25 px label
		// text.
		percentPaint.setTextSize(bounds.width() / 4);
		labelPaint.setTextSize(bounds.width() / 8);
		
		Rect rc = new Rect();
		String str = progress + "%";
		percentPaint.getTextBounds(str, 0, str.length(), rc);
		// Centres the text horizontally. rc.top is negative above the baseline, so subtracting it
		// turns the centred box into a baseline y.
		percentX = (bounds.width() - (rc.left + rc.width())) / 2 - rc.left;	
		percentY = bounds.height() / 2 - rc.height() / 2 - rc.top;

		if(!label.isEmpty())
			percentY += bounds.height() / 20;
		
		labelPaint.getTextBounds(label, 0, label.length(), rc);
		labelX = (bounds.width() - (rc.left + rc.width())) / 2 - rc.left;
		labelY = percentY - rc.height() + rc.top - bounds.height() / 20;
		
		invalidate();
	}
	
	/**
	 * The triangle from the centre to both arc ends, together with the arc, covers the whole pie
	 * slice. Angles are in degrees, with 0 pointing right.
	 */
	Path buildSectorPath(float cx, float cy, float radius, float beginAngle, float endAngle) {
		Path sectorPath = new Path();
		sectorPath.moveTo(cx, cy);
		sectorPath.lineTo((float)(cx + radius * Math.cos(beginAngle * Math.PI / 180)), (float)(cy + radius * Math.sin(beginAngle * Math.PI / 180)));
		sectorPath.lineTo((float)(cx + radius * Math.cos(endAngle * Math.PI / 180)), (float)(cy + radius * Math.sin(endAngle * Math.PI / 180)));
		sectorPath.close();
		sectorPath.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), beginAngle, endAngle - beginAngle);
		
		return sectorPath;
	}
	
	/**
	 * The label must be non-null once a base exists, because updateLayout calls isEmpty on it.
	 */
	public void setLabel(String newLabel) {
		label = newLabel;
		updateLayout();
	}
	
	@Override
	public void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		
		if(base != null) {
			// Save and restore keep the sector clip from cutting the text drawn afterwards.
			int restoreCount = canvas.save();

			base.draw(canvas);
			canvas.clipPath(progressPath, Region.Op.INTERSECT);	
			// The overlay is drawn only when the base exists, so the two drawables are expected to
			// be set together.
			overlay.draw(canvas);
			canvas.restoreToCount(restoreCount);
		}
	
		if(labelPaint != null)
			canvas.drawText(label, labelX, labelY, labelPaint);
		if(percentPaint != null)
			canvas.drawText(progress + "%", percentX, percentY, percentPaint);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// With no base the view is a square as wide as offered.
		if(base == null) {
			setMeasuredDimension(width, width);
			return;
		}
		
		switch(widthSpecMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.UNSPECIFIED:
			// The intrinsic size is used as is, even when AT_MOST offers less space.
			setMeasuredDimension(base.getIntrinsicWidth(), base.getIntrinsicHeight());
			break;
		case MeasureSpec.EXACTLY:
			// Only the width mode is checked; a 300x200 offer gives 200x200.
			int diameter = width > height ? height : width;
			setMeasuredDimension(diameter, diameter);
            break;
		}
    }
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(base != null) {
			base.setBounds(0, 0, w, h);
			// The overlay keeps its size ratio to the base: w=200 with intrinsic widths 100 and 80
			// gives oW=160, centred at oLeft=20.
			int oW = w * overlay.getIntrinsicWidth() / base.getIntrinsicWidth();
			int oH = h * overlay.getIntrinsicHeight() / base.getIntrinsicHeight();
			int oLeft = (w - oW) / 2, oTop = (h - oH) / 2;
			overlay.setBounds(oLeft, oTop, oLeft + oW, oTop + oH);

			updateLayout();
		}
	}
}

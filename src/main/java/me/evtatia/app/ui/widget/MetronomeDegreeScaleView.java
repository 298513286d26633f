/*
 * Draws a dial of evenly spaced radial ticks around a center point. DegreeScale holds the geometry
 * and turns a tick index into outer and inner points on two circles. onDraw builds the tick for
 * index 0 once as a path, then rotates the canvas around the view's center to stamp that tick for
 * every segment. The middle index is drawn in the green color and all the others in the line
 * color.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.ScreenMetrics;

public class MetronomeDegreeScaleView extends View {
	
	public MetronomeDegreeScaleView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (degreeScale != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth((float) degreeScale.getStrokeWidth());
			paint.setColor(degreeScale.getColor3());
			
			Path path = new Path();
			// Index 0 lies straight below the center (sine 0, cosine 1), so the template tick
			// points from the outer circle up toward the inner one.
			path.moveTo(
					ScreenMetrics.getInstance().roundTo(degreeScale.getOuterX(0), 4), 
					ScreenMetrics.getInstance().roundTo(degreeScale.getOuterY(0), 4));
			path.lineTo(
					ScreenMetrics.getInstance().roundTo(degreeScale.getInnerX(0), 4), 
					ScreenMetrics.getInstance().roundTo(degreeScale.getInnerY(0), 4));
			path.close();
			
			for (int i = 0; i < degreeScale.getSegments(); ++i) {
				canvas.save();
				// With 60 segments, index 30 is rotated 180°, so the highlighted tick is the one
				// at the top.
				if (i == degreeScale.getSegments() / 2) {
					paint.setColor(getResources().getColor(R.color.green_color));
				}
				else {
					paint.setColor(getResources().getColor(R.color.metronome_degree_scale_line_color));
				}
				// The pivot is half the layout-params size, so it must match centerX and centerY
				// for the rotated ticks to stay on one circle; the view also needs layout params
				// before it draws.
				canvas.rotate(360f * i / (float) degreeScale.getSegments(), 
						0.5f * getLayoutParams().width, 
						0.5f * getLayoutParams().height);
				canvas.drawPath(path, paint);
				canvas.restore();
			}
		}
	}

	private DegreeScale degreeScale;
	
	public static class DegreeScale {
		private int segments;
		private int marks;
		private double radius;
		private double outerRadius;
		private double innerOffset;
		private int style = 0;
		private double dotSize = 2;
		private double strokeWidth = 3;
		private double centerX;
		private double centerY;
		private int color;

		public int getSegments() {
			return segments;
		}

		public void setSegments(int segments) {
			this.segments = segments;
		}

		public void setMarks(int marks) {
			this.marks = marks;
		}

		public void setRadius(double radius) {
			this.radius = radius;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public void setOuterRadius(double outerRadius) {
			this.outerRadius = outerRadius;
		}

		public void setInnerOffset(double innerOffset) {
			this.innerOffset = innerOffset;
		}

		public void setCenterX(double centerX) {
			this.centerX = centerX;
		}

		public void setCenterY(double centerY) {
			this.centerY = centerY;
		}

		public double getOuterX(int section) {
			return circleX(radius, section);
		}

		public double getOuterY(int section) {
			return circleY(radius, section);
		}

		/**
		 * Inner points lie on a circle innerOffset smaller than radius, and that offset sets the
		 * tick length.
		 */
		public double getInnerX(int section) {
			return circleX(radius - innerOffset, section);
		}

		public double getInnerY(int section) {
			return circleY(radius - innerOffset, section);
		}

		/**
		 * The angle is 2π·section/segments, measured from straight down, and segments must be
		 * positive; with 60 segments, section 15 sits at 90° with x = centerX + radius.
		 */
		private double circleX(double radius, int section) {
			return centerX + Math.sin(2 * Math.PI * section / (double) segments) * radius;
		}

		private double circleY(double radius, int section) {
			return centerY + Math.cos(2 * Math.PI * section / (double) segments) * radius;
		}

		public double getStrokeWidth() {
			return strokeWidth;
		}

		public void setStrokeWidth(double strokeWidth) {
			this.strokeWidth = strokeWidth;
		}

		public void setDotSize(double dotSize) {
			this.dotSize = dotSize;
		}

		public int getColor3() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	public DegreeScale getDegreeScale() {
		return degreeScale;
	}

	/**
	 * This only stores the reference; the view uses it on its next draw.
	 */
	public void setDegreeScale(DegreeScale degreeScale) {
		this.degreeScale = degreeScale;
	}
	
}

/*
 * Draws a bend-style mark above a note in one of seven forms chosen by type: bend, release, bend
 * then release, hold, pre-bend, pre-bend then bend, and pre-bend then release. The constructor
 * derives arrow and curve sizes from the helper's six-line unit height and base beat width, giving
 * every mark a height of two unit heights and a type-dependent width. onDraw and
 * createUnitShapeBitmap both route through draw, which switches to one private routine built from
 * quadratic curves, lines and filled triangles on the shared paint. A type outside 1 to 7 draws
 * nothing.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

//推弦，弹弦，推味等节奏标注
public class UnitShapBend extends UnitShape {
	
	public static final int BEND = 1; // 推音
	public static final int RELEASE = 2; // 弹音
	public static final int BEND_RELEASE = 3; // 先推后弹
	public static final int HOLD = 4; //  保持
	public static final int PREBEND = 5; // 预按
	public static final int PREBEND_BEND = 6; // 预按推
	public static final int PREBEND_RELEASE =7; // 预按推后弹

	private final float arrawWidth;
	private final float arrawHeight;
	private final float arrawStrokeWidth;
	private final float arrawLineHeight;
	private final float arrawLineWidth;
	
	/**
	 * Mark type, fixed at construction; it selects the width, the line height, the drawing routine
	 * and the value getNum returns.
	 */
	private final int num;
	
	public UnitShapBend(Context context, int type, AutoShapeHelper helper) {
		super(context, helper);
		num = type;		
		// Order matters: arrawStrokeWidth and arrawHeight must be assigned before
		// getArrawLineHeight reads them, and arrawLineWidth before getWidth, or those reads see 0.
		// Example with unit height 20 and base beat width 100: arrow width 6, arrow height 8, line
		// width 100*0.5*0.5 - 3 = 22, mark height 40.
		arrawWidth = shapeHelper.mSixlineUnitHeight*0.3f;
		arrawHeight = shapeHelper.mSixlineUnitHeight*0.4f;
		arrawStrokeWidth = 3;
		arrawLineHeight = getArrawLineHeight(type);
		arrawLineWidth = (shapeHelper.baseBeatWidth* 0.5f)*0.5f - arrawWidth*0.5f;		
		mHeight = shapeHelper.mSixlineUnitHeight*2;
		mWidth = getWidth();
	}	

	public float getWidth() {
		float w = arrawWidth;
		switch (num) {
		case BEND:
			w = arrawLineWidth+arrawWidth*0.6f;
			break;
		case RELEASE:
			w = arrawLineWidth+arrawWidth*0.6f;
			break;
		case BEND_RELEASE:
			w = (arrawLineWidth+arrawWidth*0.6f)*2;
			break;
		case HOLD:
			w = (arrawLineWidth+arrawWidth*0.6f)*2;
			break;
		case PREBEND:
			w = arrawWidth;
			break;	
		case PREBEND_BEND:
			w = arrawWidth+arrawLineWidth+arrawWidth*0.6f;			
			break;
		case PREBEND_RELEASE:
			w = arrawWidth+arrawLineWidth+arrawWidth*0.6f;
		   break;		
		}
		
		return w;
	}
	
	// 推弦，弹弦，推味等节奏标注的高度
	private float getArrawLineHeight(int num) {
		float lineh = 0;
		switch (num) {
		case BEND: // 圆弧线的高度
			lineh = shapeHelper.mSixlineUnitHeight*2 - arrawHeight;
			break;
		case RELEASE:
			lineh = shapeHelper.mSixlineUnitHeight*2 -  arrawHeight;
			break;
		case BEND_RELEASE:
			lineh = shapeHelper.mSixlineUnitHeight*2 -  arrawHeight;
			break;
		case HOLD:
			lineh = arrawStrokeWidth;
			break;
		case PREBEND:
			lineh = shapeHelper.mSixlineUnitHeight*2 -  arrawHeight;
			break;
		case PREBEND_BEND:
			lineh = shapeHelper.mSixlineUnitHeight*2*0.5f - arrawHeight;
			break;
		case PREBEND_RELEASE:
			lineh = shapeHelper.mSixlineUnitHeight*2 -  arrawHeight;
		   break;		
		}

		return lineh;
	}

	@Override
	public void onDraw(Canvas canvas, Object[] p) {		
		canvas.save();
		// Lifts the mark by its own height, so the y the caller passes is the mark's bottom edge
		// and the mark rises above it.
		canvas.translate(0, -mHeight);			
		draw(canvas);
		canvas.restore();	
	}
	
	@Override
	Bitmap createUnitShapeBitmap() {
		// Sizes are rounded up, so a width of 25.6 becomes 26 and the right edge is not cut off;
		// Bitmap.createBitmap throws if either size is 0. The bitmap is returned to the caller,
		// not kept in mBitmap.
		Bitmap bmp = Bitmap.createBitmap((int)Math.ceil(mWidth), (int)Math.ceil(mHeight), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);		
		// Clears the new bitmap to fully transparent so that only the mark's strokes carry color.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
		draw(c);
		return bmp;
	}
	
	private void draw(Canvas canvas) {
		switch (num) {
		case BEND:
			drawBend(canvas);
			break;
		case RELEASE:
			drawRelease(canvas);
			break;
		case BEND_RELEASE:
			drawBendRelease(canvas);
			break;
		case HOLD:
			drawHold(canvas);
			break;
		case PREBEND:
			drawPrebend(canvas);
			break;
		case PREBEND_BEND:
			drawPrebendBend(canvas);
			break;
		case PREBEND_RELEASE:
			drawPrebendRelease(canvas);
		   break;		
		}			
	}

	// 画推弦    ↑
	private void drawBend(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStrokeWidth(arrawStrokeWidth);
		Path path = new Path();	
		// 下面是颅横线		
        canvas.save();  
        // The curve starts at the bottom-left corner and bends up to (line width, height - line
        // height), which with the example sizes is (22, 8), exactly the arrow's base.
        canvas.translate(0, mHeight);
        path.moveTo(0, 0);
        path.quadTo(arrawLineWidth, 0, arrawLineWidth, - arrawLineHeight);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
	    canvas.restore();
		//箭头
		canvas.save();		
		// The arrow's apex sits on the top edge and its base at arrow height, so it points up and
		// caps the curve.
		canvas.translate(arrawLineWidth, 0);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		// Every routine resets the style before each shape because the paint is shared: curves and
		// stems are stroked, arrows are filled.
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();
	}
	
	private void drawRelease(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStrokeWidth(arrawStrokeWidth);
		Path path = new Path();		
	    canvas.save();  
	    canvas.translate(0, 0);
	    path.moveTo(0, 0);
	    // 终点
	    path.quadTo(arrawLineWidth, 0, arrawLineWidth, arrawLineHeight);
	    mPaint.setStyle(Paint.Style.STROKE);
	    canvas.drawPath(path, mPaint);
        canvas.restore();
        
        canvas.save();
		canvas.translate(arrawLineWidth, mHeight);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, -arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, -arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();	
	}
	
	private void drawBendRelease(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStrokeWidth(arrawStrokeWidth);
		Path path = new Path();	
		
		// 下面是颅横线
        canvas.save();  
        canvas.translate(0, mHeight);
        path.moveTo(0, 0);
        path.quadTo(arrawLineWidth, 0, arrawLineWidth, -arrawLineHeight);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
	    canvas.restore();  
	    
		//第一个箭头
		canvas.save();		
		canvas.translate(arrawLineWidth, 0);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();
		
		// 上面是颅横线
	    canvas.save();  
	    // The second half starts at half the width, which equals one bend's width, so the release
	    // curve begins where the bend part ends, at 25.6 in the example.
	    canvas.translate(mWidth*0.5f, 0);
	    path.reset();
	    path.moveTo(0, 0);
	    path.quadTo(arrawLineWidth, 0, arrawLineWidth, arrawLineHeight);
	    mPaint.setStyle(Paint.Style.STROKE);
	    canvas.drawPath(path, mPaint);
        canvas.restore();
        	    
        //第二个箭头
        canvas.save();
		// The second arrow sits half an arrow in from the right edge, so it stays inside the
		// mark's width.
		canvas.translate(mWidth-arrawWidth*0.5f, mHeight);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, -arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, -arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();	
	}
	
	private void drawHold(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(arrawStrokeWidth);
	    // Dashes of 3 on and 3 off, shifted by 1. The effect stays on mPaint, and because the type
	    // never changes, only hold marks draw with this paint afterwards.
	    DashPathEffect effect = new DashPathEffect(new float[]{3, 3}, 1);   
        mPaint.setPathEffect(effect);
        
		canvas.save();		
		canvas.translate(0, mHeight);
		Path path = new Path();		
		path.moveTo(0, 0);
		// 终点
		path.lineTo(mWidth, 0);
		canvas.drawPath(path, mPaint);
		canvas.restore();
	}
	
	private void drawPrebend(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStrokeWidth(arrawStrokeWidth);
		Path path = new Path();		
		
		// 竖线
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.save();
		// Stem centered in the arrow-wide mark, rising 32 from the bottom in the example to y = 8,
		// where the arrow's base is.
		canvas.translate(mWidth*0.5f, mHeight);
		canvas.drawLine(0, 0, 0, -arrawLineHeight, mPaint);
		canvas.restore();
	
		// 箭头
		canvas.save();		
		canvas.translate(mWidth*0.5f, 0);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();
	}
	
	private void drawPrebendBend(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStrokeWidth(arrawStrokeWidth);
		Path path = new Path();		
		
		// 竖线
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.save();
		// The stem rises 12 from the bottom to y = 28, which is mid height 20 plus arrow height 8,
		// so it meets the base of the pre-bend arrow whose apex sits at mid height.
		canvas.translate(arrawWidth*0.5f, mHeight);
		canvas.drawLine(0, 0, 0, -arrawLineHeight, mPaint);
		canvas.restore();
		
		// 预按箭头
		canvas.save();		
		canvas.translate(arrawWidth*0.5f, mHeight*0.5f);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, arrawHeight);
		// 右底点 
		path.close(); 
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();
	    
		// 推弦圆弧曲线
		canvas.save();  
		// The bend curve starts at mid height just right of the pre-bend arrow and rises 12 to y =
		// 8, meeting the base of the final arrow at the top.
		canvas.translate(arrawWidth, mHeight*0.5f);
        path.reset();
        path.moveTo(0, 0);
        path.quadTo(arrawLineWidth, 0, arrawLineWidth, - arrawLineHeight);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
	    canvas.restore();
	    
		// 推弦箭头
		canvas.save();		
		canvas.translate(mWidth-arrawWidth*0.5f, 0);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();
	}
	
	private void drawPrebendRelease(Canvas canvas) {		
		mPaint.setColor(shapeHelper.getColors()
				.getSixline_beat_effect_bend_color());
		mPaint.setStrokeWidth(arrawStrokeWidth);
		Path path = new Path();		
		
		// 竖线
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.save();
		// Here the stem is full length, rising to y = 8 under a pre-bend arrow whose apex touches
		// the top edge.
		canvas.translate(arrawWidth*0.5f, mHeight);
		canvas.drawLine(0, 0, 0, -arrawLineHeight, mPaint);
		canvas.restore();
		
		// 预按箭头
		canvas.save();		
		canvas.translate(arrawWidth*0.5f, 0);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();
	    
		// 弹弦横线
		canvas.save();  
		// The release curve starts at the top just right of the pre-bend arrow and falls 32 to the
		// base of the downward arrow at the bottom.
		canvas.translate(arrawWidth, 0);
        path.reset();
        path.moveTo(0, 0);
        path.quadTo(arrawLineWidth, 0, arrawLineWidth,  arrawLineHeight);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
	    canvas.restore();
	    
		// 弹弦箭头
		canvas.save();		
		canvas.translate(mWidth-arrawWidth*0.5f, mHeight);	
		path.reset();
		path.moveTo(0, 0);
		// 顶点
		path.lineTo(-arrawWidth*0.5f, -arrawHeight);
		// 左底点
		path.lineTo(arrawWidth*0.5f, -arrawHeight);
		// 右底点 
		path.close(); // 回到出发点
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, mPaint);		
		canvas.restore();		
	}
	
	public int getNum() {
		int n =  0;
		switch (num) {
		case BEND:
			n = num;
			break;
		case RELEASE:
			n = num;
			break;
		case BEND_RELEASE:
			n = num;
			break;
		case HOLD:
			n = num;
			break;
		case PREBEND:
			n = num;
			break;
		case PREBEND_BEND:
			n = num;
			break;
		case PREBEND_RELEASE:
			n = num;
		   break;		
		}
		return n;
	}
}

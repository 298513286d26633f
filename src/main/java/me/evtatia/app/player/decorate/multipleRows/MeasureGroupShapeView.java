/*
 * Shows a MeasureGroupShape in a view that scrolls horizontally. Taps become beat selections,
 * drags become scrolling, releases become flings and playback drives automatic scrolling. A
 * Scroller animates scrollX through computeScroll, and onScrollChanged accumulates the offset into
 * proScrollPosition, which the tap hit test, the drawing layer and playback following all read.
 * The group shape must be set before the view is measured or touched. The gesture flags and the
 * record list are reset on ACTION_DOWN and read by later moves and the final up.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;

public class MeasureGroupShapeView extends View implements BeatShape.OnBeatPalyStateListener{

	private boolean isScrollable;//是否可以滚动
	private boolean isScroll;//是否正在滚动
	private boolean isScrollInterupt;//滚动是否被打断
	private float touchPositionX;
	private float touchPositionY;
	private float recordScrollPositionX;
	/**
	 * Holds the down event at index 0 plus at most the three newest moves.
	 */
	private List<MotionRecording> motionEventList = new ArrayList<>();

	protected boolean touchable = true;

	public void setTouchable(boolean flag){
		touchable = flag;
	}

	class MotionRecording {
		float X;
		float Y;

		float downTime;
		long eventTime;

		public MotionRecording(float x, float y, float downTime, long eventTime) {
			X = x;
			Y = y;
			this.downTime = downTime;
			this.eventTime = eventTime;
		}

		public float getX() {
			return X;
		}

		public void setX(float x) {
			X = x;
		}

		public float getY() {
			return Y;
		}

		public void setY(float y) {
			Y = y;
		}

		public long getEventTime() {
			return eventTime;
		}

		public void setEventTime(long eventTime) {
			this.eventTime = eventTime;
		}

		public float getDownTime() {
			return downTime;
		}

		public void setDownTime(float downTime) {
			this.downTime = downTime;
		}
		
	}
	
	private Scroller mScroller;
	
	private MeasureGroupShape measureGroupShape;
	
	private OnItemSelecteListener onItemSelecteListener;

	private int proScrollPosition;

	private BeatShape.OnBeatPalyStateListener onBeatPalyStateListener;

	public interface OnItemSelecteListener{
		/**
		 * 按钮按下事件返回的对象
		 * @param beatShape
		 * @param beatIndex  在整个曲谱中索引
		 * @param x
		 * @param y
		 */
		void onItemSelected( BeatShape beatShape,int beatIndex, int x, int y);
	}

	public MeasureGroupShapeView(Context context) {
		super(context);
		init();
	}
	
	public MeasureGroupShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MeasureGroupShapeView(Context context, AttributeSet attrs,
								 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MeasureGroupShapeView(Context context, AttributeSet attrs,
								 int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		mScroller = new Scroller(getContext());
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			mScroller.setFriction(0.2f);
		}

		setDrawingCacheEnabled(true);
	}
	
	


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!touchable) return false;

		boolean super_flag = super.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			
			if(isScroll){
				
				if(!isScrollInterupt){
					// A fling needs more than three records, that is, the down plus three moves,
					// and uses the last two. Example: samples 10 px apart in x and 2 px in y over
					// 16 ms give sqrt(104)*50000/16, about 31869. A finger moving right makes it
					// negative, and the floor raises it to -50000.
					if(motionEventList.size()>3){
						float offX = (motionEventList.get(motionEventList.size()-1).getX()-motionEventList.get(motionEventList.size()-2).getX());
						float offY = (motionEventList.get(motionEventList.size()-1).getY()-motionEventList.get(motionEventList.size()-2).getY());
						float offTime =(float) (motionEventList.get(motionEventList.size()-1).getEventTime()-motionEventList.get(motionEventList.size()-2).getEventTime());
						long multiples= offX>0?-1:1;//滑动方向
						offX = (float) (Math.sqrt(Math.pow(offX, 2)+Math.pow(offY, 2))*50000/offTime);
						offX = Math.round(offX);
						offX = offX*multiples;
						offX = multiples*Math.max(Math.abs(offX), 50000);//最少匀速滑动率
						fling((int) offX, 0);
					}
				}
				isScroll=false;
				isScrollInterupt = false;
				// Any gesture that became a scroll, even one cut off for a steep angle, ends here
				// and selects no beat.
				return true;
			}else{
				isScroll=false;
				isScrollInterupt = false;
			}
			
			// The tap x is the midpoint of the down and up positions; for example, 100 and 110
			// give 105.
			touchPositionX = (touchPositionX+event.getX())/2;

			//获取在窗口中的位置
			int[] array={0,0};
			getLocationInWindow(array);

			// Subtracting proScrollPosition turns group positions into view positions. The first
			// measure ending right of the tap wins, then its first beat ending right of the tap,
			// or its last beat if none does. A tap right of every measure falls through to the
			// superclass result.
			for(int i=0;i<measureGroupShape.getMeasureShapeArr().length;i++){
				MeasureShape measureShape = measureGroupShape.getMeasureShapeArr()[i];
				if ((measureShape.getPositionEndXInGroup() - proScrollPosition) > touchPositionX) {
					for(int j=0;j<measureShape.getBeatShapes().length;j++){
						BeatShape beatShape = measureShape.getBeatShape(j);
						if ((beatShape.getPositionEndXInMeasureGroup() - proScrollPosition) > touchPositionX ) {
							if(onItemSelecteListener!=null){
								onItemSelecteListener.onItemSelected(beatShape, beatShape.getBeatIndex(), array[0], array[1]);
							}

							return true;
						} 
					}
					if(onItemSelecteListener!=null){
						BeatShape beatShape = measureShape.getBeatShape(measureShape.getBeatShapes().length - 1);
						onItemSelecteListener.onItemSelected(beatShape, beatShape.getBeatIndex(), array[0], array[1]);
					}
					return true;
				}
			}
			

			break;
		case MotionEvent.ACTION_DOWN:
			// Stops any running fling so the finger takes over. Returning true makes the view
			// receive the moves and the up that follow.
			mScroller.forceFinished(true);
			isScroll = false;
			isScrollInterupt = false;
			motionEventList.clear();
			motionEventList.add(new MotionRecording(event.getX(), event.getY(), event.getDownTime(), event.getEventTime()));
			touchPositionX = event.getX();
			recordScrollPositionX =proScrollPosition;
			touchPositionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if(!isScrollable) return false;
			if(isScrollInterupt) return false;
			
			motionEventList.add(new MotionRecording(event.getX(), event.getY(), event.getDownTime(), event.getEventTime()));
			// Removing index 1 keeps the down record at 0 along with the three newest moves.
			while(motionEventList.size()>4){
				motionEventList.remove(1);
			}
			float distanceX = (event.getX()-touchPositionX);
			float distanceY = (event.getY()-touchPositionY);
			// The angle is measured from the down point. atan folds left and right drags together,
			// so the accepted ranges amount to a drag within 30 degrees of horizontal either way.
			// A purely vertical move gives a right angle and is rejected.
			double rad = Math.atan(distanceY / distanceX);
			rad = rad<0? (2*Math.PI)+rad: rad;
			
			// Nothing happens until the finger is more than 50 px from the down point. After that,
			// each move re-tests the angle, so a drag that turns steep is cut off for the rest of
			// the gesture.
			if(Math.pow(distanceX, 2)+Math.pow(distanceY,2)>Math.pow(50,2)){
				
			    if((rad>=0d&&rad<=Math.PI/6d)||(rad>=(Math.PI*5d)/6d&&rad<=(Math.PI*7d)/6d)||(rad>=(Math.PI*11d)/6d&&rad<=Math.PI*2d)){
					isScroll = true;
				}else{
					isScroll = true;
					isScrollInterupt = true;
				}
				
				
				if(isScroll&&!isScrollInterupt){
					// Scrolls by the finger's last step, reversed, so a finger moving 8 px left
					// scrolls 8 px right. The scroll is clamped between 0 and the group width
					// minus the view width, measured from the target of any scroll still running.
					int xOffset = Math.round(motionEventList.get(motionEventList.size()-2).getX())-Math.round(motionEventList.get(motionEventList.size()-1).getX());
					//到达左边界
					if((scrollStartX()+xOffset)<0){
						xOffset = -scrollStartX();
					//到达右边界	
					}else if(scrollStartX()+xOffset>(measureGroupShape.getWidth()-getMeasuredWidth())){
						xOffset =(int) ((measureGroupShape.getWidth()-getMeasuredWidth())-scrollStartX());
					}
					smoothScrollBy(xOffset, 0);
				}
				
			}
			return true;
		}
		return super_flag;
	}
	
	
	
	public void rigestOnBeatPalyStateListener(BeatShape.OnBeatPalyStateListener listener){
		this.onBeatPalyStateListener = listener;
		// The group shape must already be set here. The view listens to the group and passes on
		// only some of its events.
		measureGroupShape.registBeatPlayingListener(this);
	}
	
	
	public boolean isScroll() {
		return isScroll;
	}

	/**
	 * 到位置
	 * @param x
	 * @param y
	 */
	public void smoothScrollTo(int x, int y) {
		// Targets are relative to the final position of a running scroll, or the current position
		// otherwise, so a scroll still running is retargeted instead of added on top.
		smoothScrollBy(x - scrollStartX(), y - scrollStartY());
	}
	
	/**
	 * 移动位置
	 * @param x
	 * @param y
	 */
	public void smoothScrollBy(int x, int y) {
		// Starting from a running scroll's final position makes repeated calls add up to a target
		// instead of restarting mid-animation. invalidate leads to computeScroll.
		mScroller.startScroll(scrollStartX(), scrollStartY(), x, y);
		invalidate();
	}

	private int scrollStartX() {
		return mScroller.isFinished() ? mScroller.getCurrX() : mScroller.getFinalX();
	}

	private int scrollStartY() {
		return mScroller.isFinished() ? mScroller.getCurrY() : mScroller.getFinalY();
	}
	
	@Override
	public void computeScroll() {
		// Each frame advances the Scroller, applies the new position and asks for another frame
		// until the Scroller finishes.
		if ( mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
	
	public void fling(int velocityX, int velocityY) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int bottom =(int) measureGroupShape. getHeight();
		int right = (int)measureGroupShape. getWidth();
		// Unlike smoothScrollBy, this starts from the current position. The bounds keep the fling
		// between 0 and the content size minus the padded view size, or at 0 when the content
		// fits.
		mScroller.fling(mScroller.getCurrX(), mScroller.getCurrY(), velocityX,
				velocityY, 0, Math.max(0, right - width), 0, Math.max(0,
						bottom - height));
		invalidate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Adds each change of horizontal scroll, so starting from 0 this value follows scrollX.
		proScrollPosition += (l-oldl);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {

		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);// 调用父View的onMeasure()
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));// 设置宽和高

		// Uses the width just measured.
		isScrollable = getMeasuredWidth()<measureGroupShape.getWidth();
	}

	public void setMeasureGroupShape(MeasureGroupShape measureGroupShape) {
		// Only a different group triggers a new layout, a redraw and a scroll back to the start.
		if(this.measureGroupShape!=measureGroupShape){
			this.measureGroupShape = measureGroupShape;
			requestLayout();
			invalidate();
			scrollToReset();
		}
	}


	public MeasureGroupShape getMeasureGroupShape() {
		return measureGroupShape;
	}

	private int measureWidth(int widthMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);// 得到测量模式
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);// 得到测量大小（建议的大小）

		// EXACTLY keeps the given size. AT_MOST takes the smaller of that size and the group
		// width, and UNSPECIFIED takes the group width, or 0 without a group.
		switch (widthSpecMode) {
		case MeasureSpec.EXACTLY:
			break;
		default:
			int width = (measureGroupShape!=null?Math.round(measureGroupShape.getWidth()):0);
			widthSpecSize = widthSpecMode == MeasureSpec.AT_MOST ? Math.min(width,
					widthSpecSize) : width;
			break;
		}

		return widthSpecSize;
	}

	private int measureHeight(int heightMeasureSpec) {
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);// 得到测量模式
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);// 得到测量大小（建议的大小）
		switch (heightSpecMode) {// 根据不同的测试模式确定测量大小
		case MeasureSpec.EXACTLY:
			break;
		default:// MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED
			// This reads the group's height, so a group must be set before the view is measured.
			int height = (int)measureGroupShape.getHeight();
			heightSpecSize = heightSpecMode == MeasureSpec.AT_MOST ? Math.min(height,
					heightSpecSize) : height;
			break;
		}

		return heightSpecSize;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(measureGroupShape!=null){
			// The canvas is already shifted by the scroll, so this layer covers just the visible
			// part of the group. Clearing it drops earlier pixels before the group draws itself in
			// group coordinates.
			canvas.saveLayer(new RectF(proScrollPosition,0,proScrollPosition+getWidth(),getHeight()),new Paint(),Canvas.ALL_SAVE_FLAG);

			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			measureGroupShape.onDraw(canvas);

			canvas.restore();
		}
	}
	
	/**
	 *   小节单后的Beat图像

	 * @param onItemSelecte
	 */
	public void setOnItemSelecteListener(OnItemSelecteListener onItemSelecte) {
		this.onItemSelecteListener = onItemSelecte;
	}


	@Override
	public void onPlayingIndexChanged(MeasureGroupShapeView groupShapeView, BeatShape beatShape) {
		if(beatShape.isPlaying()){
			// When a playing beat ends past the right edge, the view scrolls so the beat's start
			// lands 50 px from the left, capped at the last scroll position. Example: a group 2000
			// wide in an 800-wide view puts a beat starting at 1400 at 1350, capped to 1200.
			if((beatShape.getPositionEndXInMeasureGroup()-proScrollPosition)>getMeasuredWidth()){
				int dis = (int) (beatShape.getPositionStartXInMeasureGroup() -50);
				dis = (dis>(measureGroupShape.getWidth()-getMeasuredWidth())?(int)(measureGroupShape.getWidth()-getMeasuredWidth()):dis);
				smoothScrollTo(dis, 0);
			}
		}
		if(beatShape.isPlaying()){
			// When the group's beat at index 1 starts playing, the view returns to 0.
			// smoothScrollTo retargets, so this overrides a scroll started just above.
			if(beatShape.getBeatIndexInGroup()==1){
				scrollToReset();
			}
		}

		if(onBeatPalyStateListener != null)
		if(!beatShape.isPlaying()&&beatShape.getBeatIndexInGroup()==(measureGroupShape.getBeatCount()-1)){
			onBeatPalyStateListener.onPlayingIndexChanged(this,beatShape);
		}
	}

	/**
	 * 复原滑动位置
	 */
	public void scrollToReset() {
		 smoothScrollTo(0, 0);
	}
	
	
}

/*
 * Shows a post-game result board: it draws the background, avatar, texts, percent bars, digit
 * images and buttons, and turns taps on the close, restart and upload areas into listener
 * callbacks. init() decodes the background and scales layout values from a 1136x640 design grid by
 * the background's width, and onMeasure and onDraw both use those scaled sizes. onDraw composes
 * everything into a fresh offscreen bitmap, then copies it onto the view canvas.
 * dispatchTouchEvent records the button hit on ACTION_DOWN, updates the pressed highlight on
 * ACTION_MOVE, and fires a callback on ACTION_UP only if the finger is still inside that button.
 * When no avatar bitmap is present, drawing shows a placeholder and requests the avatar through
 * ImageCache, then repaints once it arrives.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.AppSettings;
import me.evtatia.app.imagecache.ImageCache;
import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.utils.EvtaTiaUtils;

/**
 * 游戏结束后弹出的分数窗口
 **/
public class GameResultShowView extends View {

	/**
	 * Holds the ScreenMetrics instance fetched in init; the measuring below goes through
	 * ScreenMetrics' static helpers instead.
	 */
	private ScreenMetrics textMeasurer;

	private String songName;

	/**
	 * onDraw passes this to drawLevelTitle as its index: -1 draws the full-track label, and any
	 * other value n draws stage n + 1.
	 */
	private int score;
	private String gradeText;
	private int comboCount;
	/** 从0开始，0表示最好的成绩 **/
	private int levelIndex;
	private String nickname;
	private String levelName;
	/**
	 * Taken from the login in init; when it is empty, loadAvatar requests nothing and the
	 * placeholder stays.
	 */
	private String avatarUrl;

	private Paint paint;
	/** 背景 **/
	private Bitmap background;
	/**
	 * The decoded width of this image sets the scale ratio for every layout value computed in
	 * init.
	 */
	private int backgroundRes = R.drawable.game_result_bg;
	/** 不同成绩等级图标 **/
	private int[] levelIcons = new int[] { R.drawable.level_aa, R.drawable.level_a ,R.drawable.level_bb, R.drawable.level_b,
	R.drawable.level_cc, R.drawable.level_c, R.drawable.level_d, R.drawable.level_e, R.drawable.level_f };
	/**
	 * Scaled design size, used both as the preferred measured size and as the size of the
	 * offscreen bitmap in onDraw.
	 */
	private float viewWidth;
	private float viewHeight;
	private float avatarSize;
	private float avatarX;
	private float avatarY;
	private float nicknameX;
	private float nicknameY;
	private float songNameX;
	private float songNameY;
	private float scoreX;
	private float scoreY;
	private float gradeX;
	private float gradeY;
	private float comboX;
	private float comboY;
	private float comboHeight;
	private float rankTitleX;
	private float rankTitleY;
	private float levelTextX;
	private float levelTextY;
	private float levelIconX;
	private float levelIconY;
	private float levelIconSize;
	/**
	 * Shared bottom edge from which each percent bar grows upward.
	 */
	private float barBaseY;
	private float barMaxHeight;
	private float barWidth;
	private float labelY;

	/**
	 * Horizontal centres of the four result columns, shared by the labels and the bars above them.
	 */
	private float earlyX;
	private float perfectX;
	private float laterX;
	private float errorX;
	private float restartX;
	private float restartY;
	private float restartWidth;
	private float restartHeight;
	private float uploadX;
	private float uploadY;
	private float uploadWidth;
	private float uploadHeight;
	private float deleteX;
	private float deleteY;
	private float deleteSize;
	private float levelTextSize;
	private float textSize;
	private float labelTextSize;

	/** 顺序：Early, Perfect, Later, Error **/
	private float earlyPercent;
	/**
	 * Each value is read as a percentage, so 100 gives a bar of barMaxHeight plus the fixed 5
	 * pixels.
	 */
	private float perfectPercent;
	private float laterPercent;
	private float errorPercent;

	/**
	 * Colour resource ids in the same Early, Perfect, Later, Error order as the percent fields.
	 */
	private int[] barColors = new int[] { R.color.blue_color, R.color.green_color, R.color.orange_color, R.color.red };
	/**
	 * Indexed by the digit being drawn, so entry 7 is the image for "7".
	 */
	private int[] numberIcons = new int[] { R.drawable.number0, R.drawable.number1, R.drawable.number2,
			R.drawable.number3, R.drawable.number4, R.drawable.number5, R.drawable.number6, R.drawable.number7,
			R.drawable.number8, R.drawable.number9 };

	/** 重新再来按钮已经上传按钮图标 **/
	private int[] restartIcons = new int[] { R.drawable.btn_bg_blue_touched, R.drawable.btn_bg_blue };
	/**
	 * Same layout as restartIcons: index 0 is drawn while pressed, index 1 otherwise.
	 */
	private int[] uploadIcons = new int[] { R.drawable.btn_bg_green_touched, R.drawable.btn_bg_green };

	/**
	 * These flags only drive the pressed look; which action runs is decided by pressedButton.
	 */
	private boolean uploadPressed = false;
	private boolean restartPressed = false;

	/**
	 * Button hit by the latest ACTION_DOWN, or null if it hit none; it is compared by identity
	 * with the three rects below.
	 */
	private ButtonRect pressedButton;
	private ButtonRect deleteButton;
	private ButtonRect restartButton;
	private ButtonRect uploadButton;
	private OnBoardClickListener listener;
	/**
	 * Index 0 labels the restart button and index 1 the upload button.
	 */
	private String[] buttonLabels = new String[] { "重新再来", "保存并发布" };
	/**
	 * One row per button, one column per pressed state; both columns hold the same drawable, so
	 * the icon looks the same when pressed.
	 */
	private int[][] buttonIcons = new int[][] { new int[] { R.drawable.restart_icon, R.drawable.restart_icon },
			new int[] { R.drawable.upload_icon, R.drawable.upload_icon } };

	/**
	 * Button area in view coordinates; hit tests treat all four edges as inside.
	 */
	private class ButtonRect {
		float left, top, right, bottom;

		ButtonRect(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	public interface OnBoardClickListener {
		/** 点击叉叉 **/
		void onClose();

		/** 点击上传 **/
		void onUpload();

		/** 点击重新开始 **/
		void onRestart();
	}

	/**
	 * When false, the upload button is drawn at half alpha and releasing on it does not call
	 * onUpload.
	 */
	private boolean saveable = true;

	/**
	 * Every constructor runs init, so the scaled sizes and button rects exist before measuring,
	 * drawing or touch handling.
	 */
	public GameResultShowView(Context context) {
		super(context);
		init();
	}

	public GameResultShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameResultShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public GameResultShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY returns the given size, AT_MOST clamps the scaled width to the limit, and
	 * UNSPECIFIED returns the scaled width truncated to an int.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = (int) viewWidth;
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}
	/**
	 * Same rule as measureWidth: with viewHeight 320 and an AT_MOST limit of 300 the result is
	 * 300, with UNSPECIFIED it is 320.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = (int) viewHeight;
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * Handles the whole gesture here; when the view is disabled, returning false means nothing is
	 * consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Cleared first so a button from an earlier gesture is never reused.
				pressedButton = null;
				// 根据坐标探测是删除案件还是保存按钮
				float x = event.getX();
				float y = event.getY();

				if (x >= deleteButton.left && x <= deleteButton.right && y >= deleteButton.top && y <= deleteButton.bottom) {
					pressedButton = deleteButton;
					invalidate();
					return true;
				}
				if (x >= restartButton.left && x <= restartButton.right && y >= restartButton.top && y <= restartButton.bottom) {
					restartPressed = true;
					pressedButton = restartButton;
					invalidate();
					return true;
				}
				if (x >= uploadButton.left && x <= uploadButton.right && y >= uploadButton.top && y <= uploadButton.bottom) {
					pressedButton = uploadButton;
					uploadPressed = true;
					invalidate();
					return true;
				}
				// Falls through to return false, so a down outside every button is not consumed
				// and the rest of that gesture is normally not delivered here.
				break;
			// The highlight is cleared first, and the action runs only if the release point is
			// inside the rect chosen on ACTION_DOWN, so dragging off a button cancels it.
			case MotionEvent.ACTION_UP:
				restartPressed = false;
				uploadPressed = false;
				invalidate();
				x = event.getX();
				y = event.getY();

				if (x >= pressedButton.left && x <= pressedButton.right && y >= pressedButton.top && y <= pressedButton.bottom) {
					if (listener != null) {
						if (pressedButton == restartButton) {
							listener.onRestart();
							break;
						}
						if (pressedButton == uploadButton) {
							// Upload is reported only when saving is allowed and
							// AppSettings.isAutoRecordDefault() is true; otherwise the release
							// just removes the highlight.
							if(saveable && AppSettings.isAutoRecordDefault()){
								listener.onUpload();
							}
							break;
						}
						if (pressedButton == deleteButton) {
							listener.onClose();
							break;
						}
					}
				}
				break;
			// Inside the pressed rect, the matching flag is set and the other cleared, repainting
			// only on a change; outside it, both are cleared. The delete button has no flag, so it
			// shows no highlight.
			case MotionEvent.ACTION_MOVE:
				x = event.getX();
				y = event.getY();

				if (x >= pressedButton.left && x <= pressedButton.right && y >= pressedButton.top && y <= pressedButton.bottom) {
					if (restartPressed != (pressedButton == restartButton)) {
						restartPressed = (pressedButton == restartButton);
						invalidate();
					}
					if (uploadPressed != (pressedButton == uploadButton)) {
						uploadPressed = (pressedButton == uploadButton);
						invalidate();
					}
					return true;
				}
				restartPressed = false;
				uploadPressed = false;
				invalidate();
				return true;
		}

		return false;
	}

	/**
	 * Draws at the scaled design size from the view origin, whatever size the layout gave the
	 * view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// A new layer is allocated each frame and recycled after being copied to the real canvas.
		Bitmap window = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
		Canvas layer = new Canvas(window);

		layer.save();

		// The background is stretched over the whole layer.
		Rect src = new Rect(0, 0, background.getWidth(), background.getHeight());
		RectF dst = new RectF(0, 0, window.getWidth(), window.getHeight());

		layer.drawBitmap(background, src, dst, paint);

		if (avatarBitmap != null) {
			drawCircularBitmap(avatarBitmap, avatarSize, avatarSize, layer, avatarX, avatarY);
		} else {
			Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.picture_placeholder);

			drawCircularBitmap(defaultAvatar, avatarSize, avatarSize, layer, avatarX, avatarY);

			// The placeholder is decoded per frame, so it is recycled right after use; loadAvatar
			// then asks for the real image.
			defaultAvatar.recycle();
			loadAvatar();
		}

		// Texts up to the four labels use this colour. Song names longer than nine characters are
		// cut to their first eight plus an ellipsis, so a 12-character title shows 8 characters
		// and a 9-character title is kept whole.
		paint.setColor(getContext().getResources().getColor(R.color.text_game_result_dialog_default_color));
		// 用户名
		drawTextVCentered(nickname, textSize, layer, nicknameX, nicknameY);
		// 曲名
		drawTextAt(songName != null && songName.length() > 9 ? songName.substring(0, 8) + "…" : songName,
			textSize, layer, songNameX, songNameY);
		// 关卡
		drawLevelTitle(score, layer, scoreX, scoreY);
		// 排名
		drawTextVCentered("战绩排名", textSize, layer, rankTitleX, rankTitleY);
		// 成绩等级
		drawTextVCentered(levelName, levelTextSize, layer, levelTextX, levelTextY);

		// 四个label
		drawTextHCentered("Early", labelTextSize, layer, earlyX, labelY);
		drawTextHCentered("Perfect", labelTextSize, layer, perfectX, labelY);
		drawTextHCentered("Later", labelTextSize, layer, laterX, labelY);
		drawTextHCentered("Error", labelTextSize, layer, errorX, labelY);

		// Only the grade text uses orange, because drawPercentBar and drawScore set their own
		// colours.
		paint.setColor(getContext().getResources().getColor(R.color.orange_color));
		// 成绩评语
		drawTextVCentered(gradeText, textSize, layer, gradeX, gradeY);
		// 四个百分比
		drawPercentBar(barMaxHeight, barWidth, earlyPercent, barColors[0], layer, earlyX, barBaseY);
		// All four bars share barBaseY and are centred on the same x as their label.
		drawPercentBar(barMaxHeight, barWidth, perfectPercent, barColors[1], layer, perfectX, barBaseY);
		drawPercentBar(barMaxHeight, barWidth, laterPercent, barColors[2], layer, laterX, barBaseY);
		drawPercentBar(barMaxHeight, barWidth, errorPercent, barColors[3], layer, errorX, barBaseY);
		// 成绩图标
		drawIcon(levelIcons[levelIndex], levelIconSize, levelIconSize, layer, levelIconX, levelIconY);
		// 删除按钮
		drawIcon(R.drawable.delete, deleteSize, deleteSize, layer, deleteX, deleteY);
		// 得分
		drawScore(comboCount, textSize, comboHeight, layer, comboX, comboY);
		// 绘制底部的大按钮
		drawIcon(restartIcons[restartPressed ? 0 : 1], restartWidth, restartHeight, layer, restartX, restartY);
		// Half alpha dims the upload button, and alpha is reset to 255 so later drawing is not
		// faded.
		if (!saveable) {
		    paint.setAlpha(128);
			drawIcon(uploadIcons[uploadPressed ? 0 : 1], uploadWidth, uploadHeight, layer, uploadX, uploadY);
            paint.setAlpha(255);
		} else {
			drawIcon(uploadIcons[uploadPressed ? 0 : 1], uploadWidth, uploadHeight, layer, uploadX, uploadY);
		}

		// Sets the button text size before measuring, so the widths used below match the drawn
		// labels.
		paint.setTextSize(textSize);
		// 绘制大按钮文字
		drawTextVCentered(buttonLabels[0], textSize, layer,
			restartX + (restartWidth - ScreenMetrics.measureTextWidth(paint, buttonLabels[0]) - (uploadHeight / 2f)) / 2f
				+ restartHeight / 2f,
			restartY + restartHeight / 2f);
		// Icon and label are centred as one group of width textWidth + height/2. For example, with
		// ratio 1, width 218, height 74 and a 120-pixel label, (218 - 120 - 37) / 2 = 30.5, so the
		// icon starts 30.5 in and the text at 30.5 + 37 = 67.5.
		drawTextVCentered(buttonLabels[1], textSize, layer,
			uploadX + (uploadWidth - ScreenMetrics.measureTextWidth(paint, buttonLabels[1]) - (uploadHeight / 2f)) / 2f
				+ uploadHeight / 2f,
			uploadY + uploadHeight / 2f);
		// 绘制大按钮图标
		drawIcon(buttonIcons[0][restartPressed ? 0 : 1], restartHeight / 3, restartHeight / 3, layer,
			restartX + (restartWidth - ScreenMetrics.measureTextWidth(paint, buttonLabels[0]) - (uploadHeight / 2f)) / 2f,
			restartY + restartHeight / 3);
		// The icon is a third of the button height and sits a third of the way down; restart and
		// upload heights are equal by init's values.
		drawIcon(buttonIcons[1][uploadPressed ? 0 : 1], uploadHeight / 3, uploadHeight / 3, layer,
			uploadX + (uploadWidth - ScreenMetrics.measureTextWidth(paint, buttonLabels[1]) - (uploadHeight / 2f)) / 2f,
			uploadY + restartHeight / 3);

		layer.restore();

		// Copies the finished layer at the view origin using the shared paint, whose alpha is back
		// at 255 here.
		canvas.drawBitmap(window, 0, 0, paint);
		window.recycle();
	}

	/**
	 * Draws score as one image per decimal digit, each scaled to subHeight tall with its aspect
	 * ratio kept, for example a 40x60 image at subHeight 55 is about 36.7 wide. y is the bottom of
	 * the digits. Each character is parsed as a digit index, so score must be non-negative.
	 */
	private void drawScore(int score, float textSize, float subHeight, Canvas canvas, float x, float y) {
		paint.setTextSize(textSize);
		paint.setColor(getResources().getColor(R.color.text_game_result_dialog_default_color));

		canvas.save();
		canvas.translate(x, y - subHeight);

		String str = String.valueOf(score);
		for (int i = 0; i < str.length(); i++) {
			int num = Integer.valueOf(str.substring(i, i + 1));
			Bitmap num_bg = BitmapFactory.decodeResource(getResources(),
					numberIcons[num]);

			float numWidth = (num_bg.getWidth() * subHeight * 1f) / (float) num_bg.getHeight();

			canvas.drawBitmap(num_bg, new Rect(0, 0, num_bg.getWidth(), num_bg.getHeight()), new RectF(0, 0, numWidth, subHeight), paint);

			canvas.translate(numWidth, 0);

			num_bg.recycle();
		}

		String fenStr = "分";
		float hFen = ScreenMetrics.measureTextHeight(paint, fenStr);
		// Moves to the text baseline, half the character's height above the bottom of the digits.
		canvas.translate(0, subHeight - hFen * 0.5f);
		canvas.drawText(fenStr, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * Decodes the resource on each call, stretches it to width x height with its top-left at (x,
	 * y), then recycles it.
	 */
	private void drawIcon(int iconResId, float width, float height, Canvas canvas, float x, float y) {
		Bitmap icon = BitmapFactory.decodeResource(getResources(), iconResId);

		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		RectF dst = new RectF(0, 0, width, height);

		canvas.save();
		canvas.translate(x, y);

		canvas.drawBitmap(icon, src, dst, paint);

		canvas.restore();

		icon.recycle();
	}

	/**
	 * Paints a filled oval into a transparent bitmap, then draws src with SRC_IN so only pixels
	 * inside the oval remain. The local paint is used for masking, and the field paint is used for
	 * the final copy.
	 */
	private void drawCircularBitmap(Bitmap src, float width, float height, Canvas canvas, float x, float y) {
		Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
		RectF dstRect = new RectF(0, 0, width, height);

		Bitmap avatar = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(avatar);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		c.drawARGB(0, 0, 0, 0);
		c.drawOval(dstRect, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		c.drawBitmap(src, srcRect, dstRect, paint);

		canvas.save();
		canvas.drawBitmap(avatar, x, y, this.paint);
		canvas.restore();
	}

	/**
	 * Height is 5 + maxHeight * percent / 100, so 0 still gives a 5-pixel stub; with ratio 1 and
	 * 40 percent it is 45. The bar is centred on x with its bottom at y, and a radius of half the
	 * smaller side gives rounded ends.
	 */
	private void drawPercentBar(float maxHeight, float width, float percent, int color, Canvas canvas, float x, float y) {
		paint.setColor(getResources().getColor(color));

		float barHeight = 5 + maxHeight * percent / 100;

		canvas.save();
		canvas.translate(x - 0.5f * width, y - barHeight);
		RectF rect = new RectF(0, 0, width, barHeight);

		float roundRadius = Math.min(barHeight, width) * 0.5f;
		canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
		canvas.restore();

	}

	private void init() {
		textMeasurer = ScreenMetrics.getInstance();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 如果已经登入
		if (EvtaTiaUtils.getApplication(this.getContext()).isLoggedIn()) {
			nickname = EvtaTiaUtils.getApplication(this.getContext()).getLogin().getNickname();
			avatarUrl = EvtaTiaUtils.getApplication(this.getContext()).getLogin().getAvatar();
		}

		background = BitmapFactory.decodeResource(getResources(), backgroundRes);

		// For example, a 568-pixel-wide background gives ratio 0.5, so the view becomes 568x320
		// and restartX becomes 238.
		float ratio = (1.0f * background.getWidth()) / 1136;

		// 各个UI控件位置的换算
		viewWidth = ratio * 1136;
		viewHeight = ratio * 640;
		avatarSize = ratio * 65;
		avatarX = ratio * 141;
		avatarY = ratio * 64;
		nicknameX = ratio * 216;
		nicknameY = ratio * 97;
		songNameX = ratio * 523;
		songNameY = ratio * 112;
		scoreX = ratio * 974;
		scoreY = ratio * 112;
		gradeX = ratio * 141;
		gradeY = ratio * 187;
		comboX = ratio * 365;
		comboY = ratio * 274;
		comboHeight = ratio * 55;
		rankTitleX = ratio * 670;
		rankTitleY = ratio * 240;
		levelTextX = ratio * 800;
		levelTextY = ratio * 240;
		levelIconX = ratio * 143;
		levelIconY = ratio * 244;
		levelIconSize = ratio * 220;
		barBaseY = ratio * 444;
		barMaxHeight = ratio * 100;
		barWidth = ratio * 20;
		labelY = ratio * 472;
		earlyX = ratio * 548;
		perfectX = ratio * 643;
		laterX = ratio * 741;
		errorX = ratio * 836;
		restartX = ratio * 476;
		restartY = ratio * 498;
		restartWidth = ratio * 218;
		restartHeight = ratio * 74;
		uploadX = ratio * 727;
		uploadY = ratio * 498;
		uploadWidth = ratio * 218;
		uploadHeight = ratio * 74;
		deleteX = ratio * 978;
		deleteY = ratio * 33;
		deleteSize = ratio * 58;
		levelTextSize = ratio * 50;
		textSize = ratio * 30;
		labelTextSize = ratio * 20;

		// The hit rects use the same scaled values as the drawn icons and buttons, so touch areas
		// match what is shown.
		deleteButton = new ButtonRect(deleteX, deleteY, deleteX + deleteSize, deleteY + deleteSize);
		restartButton = new ButtonRect(restartX, restartY, restartX + restartWidth, restartY + restartHeight);
		uploadButton = new ButtonRect(uploadX, uploadY, uploadX + uploadWidth, uploadY + uploadHeight);
	}

	/**
	 * Null until ImageCache delivers an image; it is assigned only inside the posted Runnable.
	 */
	private Bitmap avatarBitmap;

	/**
	 * Called from onDraw each time avatarBitmap is still null.
	 */
	public void loadAvatar() {
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageCache.getInstance().loadBitmap(avatarUrl,
					new ImageCache.OnImageLoadListener() {

						@Override
						public void onLoaded(final Bitmap bitmap, String url) {
							// post runs the assignment and repaint on the view's UI thread instead
							// of the loader's callback thread.
							post(new Runnable() {
								@Override
								public void run() {
									avatarBitmap = bitmap;
									invalidate();
								}
							});

						}
					});
		}
	}

	/**
	 * x is the left edge and y the vertical centre: the baseline is shifted down by half the
	 * measured text height. Null or empty text draws nothing.
	 */
	private void drawTextVCentered(String text, float textSize, Canvas canvas, float x, float y) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		paint.setTextSize(textSize);
		float h = ScreenMetrics.measureTextHeight(paint, text);

		canvas.save();
		canvas.translate(x, y + h * 0.5f);
		canvas.drawText(text, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * x is the left edge and y the baseline; null or empty text draws nothing.
	 */
	private void drawTextAt(String text, float textSize, Canvas canvas, float x, float y) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		paint.setTextSize(textSize);

		canvas.save();
		canvas.translate(x, y);
		canvas.drawText(text, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * x is the horizontal centre and y the baseline; null or empty text draws nothing.
	 */
	private void drawTextHCentered(String text, float textSize, Canvas canvas, float x, float y) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		paint.setTextSize(textSize);
		float w = ScreenMetrics.measureTextWidth(paint, text);

		canvas.save();
		canvas.translate(x - w * 0.5f, y);
		canvas.drawText(text, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * Right-aligns a stage title at x. For -1 it draws a fixed label; otherwise it draws three
	 * pieces, with the number larger and orange. It measures all three first, so for index 2 "第",
	 * "3" and "关" end exactly at x.
	 */
	private void drawLevelTitle(int levelIndex, Canvas canvas, float x, float y) {
		// 完整曲谱
		if (levelIndex == -1) {
			paint.setColor(getResources().getColor(R.color.text_game_result_dialog_default_color));
			paint.setTextSize(textSize);

			float w = ScreenMetrics.measureTextWidth(paint, "完整曲目");

			canvas.save();
			canvas.translate(x - w, y);
			canvas.drawText("完整曲目", 0, 0, paint);
			canvas.restore();
		} else {
			String[] levelStrs = new String[] { "第   ", (levelIndex + 1) + "", "  关" };
			int[] colorResIds = new int[] { R.color.text_game_result_dialog_default_color, R.color.orange_color,
					R.color.text_game_result_dialog_default_color, };
			float[] size = new float[] { this.textSize, this.levelTextSize, textSize };
			float[][] wh = new float[levelStrs.length][2];

			float totalW = 0;
			for (int i = 0; i < levelStrs.length; i++) {
				paint.setTextSize(size[i]);
				wh[i][0] = ScreenMetrics.measureTextWidth(paint, levelStrs[i]);
				wh[i][1] = ScreenMetrics.measureTextHeight(paint, levelStrs[i]);

				totalW += wh[i][0];
			}

			float drawX = 0;
			for (int i = 0; i < levelStrs.length; i++) {
				paint.setColor(getResources().getColor(colorResIds[i]));
				paint.setTextSize(size[i]);
				canvas.save();
				canvas.translate(x - totalW + drawX, y);
				canvas.drawText(levelStrs[i], 0, 0, paint);

				drawX += wh[i][0];
				canvas.restore();
			}
		}
	}

	/**
	 * Takes effect on the next draw and the next release; it does not repaint by itself.
	 */
	public void setSaveable(boolean saveable) {
		this.saveable = saveable;
	}

	/**
	 * May be null, in which case releases on any button do nothing besides clearing the highlight.
	 */
	public void setOnBoardClickListener(OnBoardClickListener listener) {
		this.listener = listener;
	}

}

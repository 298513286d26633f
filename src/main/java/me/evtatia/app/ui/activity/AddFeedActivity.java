/*
 * Composes and submits a feed post made of text with hashtags and emoji, up to nine pictures shown
 * in draggable slots, or an attached audio, video or score work. The static factory methods pack
 * extras into an Intent. onCreate builds the views, reads those extras in loadIntentData, draws
 * the picture slots and requests tags, whose reply reaches showTags through tagHandler and
 * WrhHandleMessage. A click on the actionbar_right_container view runs submitFeed, which does one
 * of three things: posts the text straight to "posts", sends a challenge replacement whose reply
 * returns through apiHandler and calls submitFeed again, or hands everything to
 * UploadFilesService. picPaths is shared by the slot views, drag-and-drop, delete buttons and
 * photo picker, and each of them rewrites it and then calls refreshPicViews.
 */
package me.evtatia.app.ui.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.adapter.EmojiPagerAdapter;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.NoUnderlineClickableSpan;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.model.WorkSaveEvent;
import me.evtatia.app.net.Api;
import me.evtatia.app.net.Api.ApiCallBack;
import me.evtatia.app.service.UploadFilesService;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.MessageObj;

import org.json.JSONArray;
import org.json.JSONObject;
import me.evtatia.app.util.ToastUtil;

/**
 * 创建朋友圈
 */
public class AddFeedActivity extends BaseActivity implements OnClickListener,
		MessageListener {
	/**
	 * Shown only for video; loadIntentData and bindWorkInfo give it the file path or the work's
	 * media URL.
	 */
	private VideoView videoView;

	private View playButton;
	private View emojiButton;
	private View addTagButton;
	private View addPicsButton;

	// 工作（作业）容器，包括作品背景，作品封面，作品名称/分数等
	private View workContainer;
	private ImageView workImage;
	private TextView workNameView;
	private TextView scoreView;
	private TextView levelView;
	private TextView typeView;

	/** 表情框 **/
	private View emojiContainer;

	/** 描述输入框(用于输入内容的输入框) **/
	private EditText descriptionEdit;

	/** 已加tag视图 **/
	private TextView tagView;

	/** 标签请求类 **/
	private WeakHandler<AddFeedActivity> tagHandler = new WeakHandler<AddFeedActivity>(this);
	private boolean emojiVisible = false;
	private ViewPager viewPager;							// 表情包界面
	private LinearLayout pageContainer;						// 表情包下面的小图标包括小点点
	private List<ImageView> pageIndicators = new ArrayList<ImageView>();	// 表情包也面需要的小点点

	/**
	 * Post kind taken from the "type" extra. loadIntentData treats 4 as a recorded audio or video,
	 * 0 to 3 as a work passed in WorkInfor, and anything else as plain pictures or text.
	 */
	private int type = 0;
	private String filePath;

	private ScrollView scrollView;
	private HorizontalScrollView horizontalScroll;
	private LinearLayout picsLayout;
	private int selectedIndex = -1;
	private boolean flag = false;
	private GestureDetector gestureDetector;
	private View touchedView;

	/** 图片路径 **/
	private ArrayList<String> picPaths = new ArrayList<String>();
	/** tags **/
	private ArrayList<String> tags = new ArrayList<String>();

	private String workName;

	/** 作业相关 **/
	private WorkInfor workInfor;
	/**
	 * 0 means audio and 1 means video, as loadIntentData sets the type label. 2 means plain
	 * pictures or text. For a bound work it is copied from WorkInfor. onResume restarts playback
	 * only when it is 1.
	 */
	private int mediaType = 0;
	/**
	 * Length in seconds, formatted with formatSecondsDuration for the score label. It is sent to
	 * the upload service only when non-zero.
	 */
	private int duration = 0;

	/**
	 * 新的作业封面截取时间点
	 */
	private int snapMillisecond = 0;
	
	public static boolean enabled = true;
	
	/**
	 * Holds the form body of the latest direct post sent by submitFeed.
	 */
	RequestBody requestBody;

	/**
	 * 作业来自游戏
	 */
	boolean fromGame = false;

	/**
	 * 本地作业是否已经保存至本地
	 */
	boolean savedToLocal = false;

	/**
	 * 新的家庭作业Entity
	 */
	private ReplayScoreEntity replayEntity;
	/**
	 * job_id
	 */
	private String jobId;

	/*
	 * 参加挑战
	 */
	private String challengeId;
	/**
	 * Reset to false on each confirm click and set to true once the challenge reply arrives, so
	 * the follow-up submitFeed call skips the challenge branch.
	 */
	private boolean challengeSubmitted;
	/**
	 * Set only when the user picks replace in the challenge dialog; otherwise it is sent as null
	 * under "rwid".
	 */
	private String rwId;
	private Dialog dialog;
	/**
	 * Receives the reply of replaceChallengeWork, which is tagged through
	 * MessageObj.obtain(apiHandler, 4, 1). Only arg1 4 is handled.
	 */
	private Handler apiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {

			case 4:

				if (msg.arg2 == 1) {
					challengeSubmitted = true;

					TypeToken<APIData<Map<String, Object>>> typeToken = new TypeToken<APIData<Map<String, Object>>>() {
					};

					// Parses the reply into a map. When the result is null or has no data, no
					// dialog is built and the submission stops here.
					APIData<Map<String, Object>> apiData = (APIData<Map<String, Object>>) Api.isHttpResponseSuccess(
							typeToken.getType(), msg);

					final Map<String, Object> result = apiData == null?null:apiData.data;

					if (result != null) {
						String tip = (String) result.get("message");
						// A reply without a "hasrank" entry reads as false. The value itself is
						// never used afterwards.
						boolean hasrank = Boolean.TRUE.equals(result.get("hasrank"));

						// Both choices call submitFeed again. Because challengeSubmitted is
						// already true, that call falls through to the upload-service branch.
						dialog = DisplayUtils
								.createDialog(
										AddFeedActivity.this,
										getString(R.string.app_name),
										tip,
										getString(R.string.replace),
										null,
										getString(R.string.unreplace),
										new OnClickListener() {

											// Replace keeps the server's "rwid" so the upload
											// service can overwrite the earlier challenge entry.
											@Override
											public void onClick(View v) {
												// 替换上一次挑战信息
												rwId = (String) result
														.get("rwid");
												submitFeed();
											}
										}, null, new OnClickListener() {

											@Override
											public void onClick(View v) {
												// 不替换上一次挑战
												submitFeed();

											}
										});
					}

				}
				break;
			}
		}
	};

	/**
	 * Packs a stored work's fields into extras. The work and any images share one Bundle, so both
	 * arrive under "bundle". No "cid" is added, so challengeId stays null and the challenge branch
	 * is never taken.
	 */
	public static Intent getWorkIntent(Context ctx, WorkInfor workInfor,
			ReplayScoreEntity replayEntity, ArrayList<String> images,
			boolean fromGame) {
		Intent i = new Intent(ctx, AddFeedActivity.class);
		Bundle b = new Bundle();
		if (workInfor != null) {
			b.putSerializable("workinfor", workInfor);
			i.putExtra("bundle", b);
		}
		i.putExtra("filepath", workInfor.getMediaUrl());
		i.putExtra("type", workInfor.getType());
		i.putExtra("duration", (int) workInfor.getDuration());
		i.putExtra("media_type", workInfor.getMediatype());
		i.putExtra("form_game", fromGame);

		if (!TextUtils.isEmpty(workInfor.getName())) {
			i.putExtra("workname", workInfor.getName());
		}

		// Marks the work as already stored, so saveWorkLocally does nothing for it.
		i.putExtra("isSavedToLocal", true);

		if (!TextUtils.isEmpty(workInfor.getJob_id())) {
			i.putExtra("job_id", workInfor.getJob_id());
		}
		if (!ListUtils.isEmpty(images)) {
			b.putStringArrayList("images", images);
			i.putExtra("bundle", b);
		}

		if (replayEntity != null) {
			i.putExtra("replay_entity", replayEntity);
		}

		return i;
	}

	/**
	 * 保存本地未保存的作业进行分析后发布
	 * 
	 * @param ctx
	 * @param workInfor
	 * @param replayEntity
	 * @param forGame
	 * @return
	 */
	public static Intent getSavedWorkIntent(Context ctx, WorkInfor workInfor,
			ReplayScoreEntity replayEntity, boolean forGame) {
		// Unlike getWorkIntent, this adds "cid" and, for a video, the cover snapshot time. When
		// the first thumb is made of digits only, it is read as milliseconds, so "1500" gives
		// 1500.
		Intent i = new Intent(ctx, AddFeedActivity.class);
		Bundle b = new Bundle();
		if (workInfor != null) {
			b.putSerializable("workinfor", workInfor);
			i.putExtra("bundle", b);
		}
		i.putExtra("filepath", workInfor.getMediaUrl());
		i.putExtra("type", workInfor.getType());

		if (workInfor.getMediatype() == 1) {
			// 视频的封面截取位置
			try {
				String thumb = workInfor.getThumb(0);
				if (!TextUtils.isEmpty(thumb) && TextUtils.isDigitsOnly(thumb)) {
					i.putExtra("snapMillisecond", Integer.parseInt(thumb));
				}
			} catch (Exception e) {

			}
		}

		i.putExtra("duration", (int) workInfor.getDuration());
		i.putExtra("media_type", workInfor.getMediatype());
		i.putExtra("form_game", forGame);
		i.putExtra("cid", workInfor.getCid());

		if (!TextUtils.isEmpty(workInfor.getName())) {
			i.putExtra("workname", workInfor.getName());
		}

		i.putExtra("isSavedToLocal", true);

		if (!TextUtils.isEmpty(workInfor.getJob_id())) {
			i.putExtra("job_id", workInfor.getJob_id());
		}

		if (replayEntity != null) {
			i.putExtra("replay_entity", replayEntity);
		}

		return i;
	}

	/**
	 * 选择媒体文件发送
	 * 
	 * @param ctx
	 * @return
	 */
	public static Intent getNewFeedIntent(Context ctx) {
		// Type 5 with no file, so loadIntentData sets mediaType to 2 and the post carries only
		// text and pictures.
		Intent i = new Intent(ctx, AddFeedActivity.class);
		i.putExtra("type", 5);
		return i;
	}

	/**
	 * @param context
	 * @param filePath
	 * @param width
	 * @param height
	 * @param workName
	 * @param recordTime
	 * @param isSavedToLocal
	 * @return
	 */
	public static Intent getRecordedVideoIntent(Context context,
			String filePath, int width, int height, String workName,
			int recordTime, boolean isSavedToLocal, String cid,
			int snapMillisecond) {
		// Always a video (media_type 1) under type 4. The snapshot time and challenge id are
		// passed through to the upload service.
		Intent intent = new Intent(context, AddFeedActivity.class);
		intent.putExtra("snapMillisecond", snapMillisecond);
		intent.putExtra("type", 4);
		intent.putExtra("cid", cid);

		if (!TextUtils.isEmpty(filePath))
			intent.putExtra("filepath", filePath);

		if (!TextUtils.isEmpty(workName))
			intent.putExtra("workname", workName);

		intent.putExtra("duration", recordTime);
		intent.putExtra("media_type", 1);
		intent.putExtra("video_width", width);
		intent.putExtra("video_height", height);
		intent.putExtra("isSavedToLocal", isSavedToLocal);
		return intent;
	}

	/**
	 * 音频/视频录制页面的动态录制图标
	 * 
	 * @param ctx
	 * @param intType
	 * @param path
	 * @param imglist
	 * @param workName
	 * @param mediaType
	 * @param duration
	 * @return
	 */
	public static Intent getMediaIntent(Context ctx, int intType, String path,
			ArrayList<String> imglist, String workName, int mediaType,
			int duration) {
		// isSavedToLocal is false here, so a challenge submission from this intent first stores
		// the work with saveWorkLocally.
		Intent i = new Intent(ctx, AddFeedActivity.class);
		i.putExtra("type", intType);

		if (!TextUtils.isEmpty(path))
			i.putExtra("filepath", path);

		if (!TextUtils.isEmpty(workName))
			i.putExtra("workname", workName);
		i.putExtra("duration", duration);
		i.putExtra("media_type", mediaType);
		i.putExtra("isSavedToLocal", false);

		if (!ListUtils.isEmpty(imglist)) {
			Bundle b = new Bundle();
			b.putStringArrayList("images", imglist);
			i.putExtra("bundle", b);
		}

		return i;
	}

	/**
	 * setupViews must run before loadIntentData, which writes into the views it finds.
	 * refreshPicViews then draws any pictures that arrived in the bundle, and fetchTags fills the
	 * tag line later, when its reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_feed);
		setupViews();
		loadIntentData();
		refreshPicViews();
		fetchTags();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		Bundle b;
		String content;
		if (intent.getExtras() != null) {
			// -1 marks a missing snapshot time. When there are no extras at all, the whole block
			// is skipped and type keeps its initial 0.
			snapMillisecond = getIntent().getIntExtra("snapMillisecond", -1);
			replayEntity = (ReplayScoreEntity) getIntent()
					.getSerializableExtra("replay_entity");
			savedToLocal = intent.getBooleanExtra("isSavedToLocal", false);
			filePath = intent.getStringExtra("filepath");

			// 作业的job_id
			jobId = intent.getStringExtra("job_id");
			challengeId = intent.getStringExtra("cid"); // 音视频所在的挑战的id

			type = intent.getIntExtra("type", 5);

			workName = intent.getStringExtra("workname");

			// 初始化相关资料
			b = getIntent().getBundleExtra("bundle");
			// A non-null "images" list replaces picPaths, so the slots start with those pictures.
			if (b != null) {
				workInfor = (WorkInfor) b.getSerializable("workinfor");
				if (b.getStringArrayList("images") != null) {
					picPaths = b.getStringArrayList("images");
				}
			}
			if (type == 4) { // 音视频的情况下
				mediaType = intent.getIntExtra("media_type", 0);
				// Audio replaces the picture strip with the work card. The cover is the first
				// chosen picture, or else the work's first thumb as a local file. For example, a
				// duration of 75 is shown by formatSecondsDuration.
				if (mediaType == 0) {
					horizontalScroll.setVisibility(View.GONE);
					workContainer.setVisibility(View.VISIBLE);
					duration = intent.getIntExtra("duration", 0);
					workNameView.setText(workName);
					if (!ListUtils.isEmpty(picPaths)) {
						ImageLoader.loadImage(this, workImage, "file://"
								+ picPaths.get(0), DisplayUtils.dpToPx(72));
					} else if (workInfor != null
							&& !ListUtils.isEmpty(workInfor.getThumbs())) {
						String currentTemple = "file://"
								+ workInfor.getThumbs().get(0);
						ImageLoader.loadImage(this, workImage, currentTemple,
								DisplayUtils.dpToPx(72));
					}
					scoreView.setText(TimeUtil.formatSecondsDuration(duration));
					typeView.setText(getString(R.string.audio));

				} else { // 视频
					// Without a file path, the picture strip stays visible and no video is set.
					// Size defaults are 640 by 480 when the extras are absent.
					if (!TextUtils.isEmpty(filePath)) {
						horizontalScroll.setVisibility(View.GONE);
						workContainer.setVisibility(View.VISIBLE);
						int videoWidth = intent.getIntExtra("video_width", 640);
						int videoHeight = intent.getIntExtra("video_height",
								480);
						duration = intent.getIntExtra("duration", 0);
						workNameView.setText(workName);
						scoreView.setText(TimeUtil
								.formatSecondsDuration(duration));
						typeView.setText(getString(R.string.video));
						videoView.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.GONE);
						videoView.setVideoPath(filePath);
						videoView.requestFocus();
						scrollView.smoothScrollTo(0, 0);
					}
				}

			} else if (type == 1 || type == 2
					|| type == 3 || type == 0) { // 乐谱或专辑
				// The key "form_game" matches the spelling used by the factory methods.
				fromGame = intent.getBooleanExtra("form_game", false);
				bindWorkInfo();
			} else { // 单纯的图片或者文字
				mediaType = 2;
			}
		}

		// 先判断WorkInfor的Content
		if (workInfor != null) {
			content = workInfor.getContent();
		} else {
			content = null;
		}

		// Text from the work wins. The draft text is used only when the work has none.
		if (!TextUtils.isEmpty(content)) {
			descriptionEdit.setText(content);
		} else if (!TextUtils.isEmpty(draftContent)) {
			descriptionEdit.setText(draftContent);
		}

		DisplayUtils.notifyTextChanged(descriptionEdit, descriptionEdit
				.getText().toString(), this);
	}
	
	/**
	 * initViews runs first so the base action bar is set up before this screen looks up its own
	 * views.
	 */
	private void setupViews() {
		initViews();
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		tagView = (TextView) findViewById(R.id.tv_tag);
		addTagButton = findViewById(R.id.imv_add_tag);
		descriptionEdit = (EditText) findViewById(R.id.description_value); // 描述输入框
		addPicsButton = findViewById(R.id.imv_add_pics);

		horizontalScroll = (HorizontalScrollView) findViewById(R.id.hscroll);
		picsLayout = (LinearLayout) findViewById(R.id.ll_pics);
		// Drag-and-drop with startDrag needs API 11, so below that no detector exists and long
		// presses start nothing.
		if (VERSION.SDK_INT >= 11) {
			gestureDetector = new GestureDetector(this, new GestureListener());
		}
		// Each slot child is assumed to carry the id "rl_image" plus its position. The fixed index
		// stored as the tag later finds that slot's image, cover and delete views even after
		// dragging moves it.
		for (int i = 0; i < picsLayout.getChildCount(); i++) {
			int id = getResources().getIdentifier("rl_image" + i, "id",
					getPackageName());
			RelativeLayout layout = (RelativeLayout) findViewById(id);
			layout.setTag(i);
		}

		emojiButton = findViewById(R.id.chatting_biaoqing_btn);		// 表情按钮
		workContainer = findViewById(R.id.work_container);			// 作品容器
		workImage = (ImageView) findViewById(R.id.imv_work);		// 作品封面
		workNameView = (TextView) findViewById(R.id.tv_work);		// 作品名称
		scoreView = (TextView) findViewById(R.id.tv_score);			// 作品分数
		levelView = (TextView) findViewById(R.id.tv_level);			// 作品级别
		typeView = (TextView) findViewById(R.id.tv_type);			// 是视频还是音频作业
		videoView = (VideoView) findViewById(R.id.videoview);		// 视频循环播放
		playButton = findViewById(R.id.play_btn);					// 视频或者音频界面的播放按钮
		emojiContainer = findViewById(R.id.biaoqing_container);		// 表情选择区域
		pageContainer = (LinearLayout) findViewById(R.id.page_select);
		viewPager = (ViewPager) findViewById(R.id.viewpager);		// 表情选择ViewPager

		videoView.setVisibility(View.GONE);
		workContainer.setVisibility(View.GONE);
		emojiContainer.setVisibility(View.GONE);

		// 监听这是点击以下的按钮
		addPicsButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		addTagButton.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int initial) {
				// Exactly one indicator, the one matching the selected page, is shown as focused.
				for (int i = 0; i < pageIndicators.size(); i++) {
					ImageView imageView = pageIndicators.get(i);
					setPageIndicator(i == initial, imageView);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Returning false lets the EditText still take focus and place the cursor after the panel
		// and keyboard are hidden.
		descriptionEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideEmojiAndKeyboard();
				return false;
			}
		});

		EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter(this,
				descriptionEdit);
		viewPager.setAdapter(emojiAdapter);
		// One dot per emoji page, with the first marked focused, which matches the pager's
		// starting page.
		for (int i = 0; i < emojiAdapter.getCount(); i++) {
			ImageView imageView = new ImageView(this);
			setPageIndicator(i == 0, imageView);
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 15;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.MATRIX);
			pageIndicators.add(imageView);
			pageContainer.addView(imageView);
		}
	}

	/**
	 * Without a media URL, the work card is hidden and the picture strip is shown instead, even
	 * for types 0 to 3.
	 */
	private void bindWorkInfo() {
		if (workInfor != null
				&& !TextUtils.isEmpty(workInfor.getMediaUrl())) {
			mediaType = workInfor.getMediatype();
			workContainer.setVisibility(View.VISIBLE);
			horizontalScroll.setVisibility(View.GONE);
			if (workInfor.getMediatype() == 0) {
				if (!ListUtils.isEmpty(picPaths)) {
					ImageLoader.loadImage(this, workImage,
							"file://" + picPaths.get(0), DisplayUtils.dpToPx(72));
				} else if (workInfor != null
						&& !ListUtils.isEmpty(workInfor.getThumbs())) {
					String thumb = workInfor.getThumbs().get(0);
					if (!TextUtils.isEmpty(thumb)) {
						// Only lower-case "http" or upper-case "HTTP" prefixes count as remote.
						// Any other value is loaded as a local file.
						if (thumb.startsWith("http")
								|| thumb.startsWith("HTTP")) {
							ImageLoader.loadImage(this, workImage, thumb,
									DisplayUtils.dpToPx(72));
						} else {
							// 本地线谱文件路径没有Scheme，需要手动添加
							ImageLoader.loadImage(this, workImage, "file://" + thumb,
									DisplayUtils.dpToPx(72));
						}
					}
				}
			} else { // 视频和音频
				// Audio and video works play straight away in the video view instead of showing a
				// cover image.
				playButton.setVisibility(View.GONE);
				workImage.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(workInfor.getMediaUrl());
				videoView.start();
			}
			workNameView.setText(workInfor.getName());
			// Concatenation with an empty string turns the int score into text, so it is not taken
			// as a resource id.
			scoreView.setText(workInfor.getScore() + "");
			levelView.setText(workInfor.getLevel());
		} else {
			workContainer.setVisibility(View.GONE);
			horizontalScroll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param tagContent
	 * @return
	 */
	public String wrapTag(String tagContent) {
		// Wraps a tag as it appears in the text, so "pop" becomes " #pop# ". The spaces let
		// contains checks match whole tags. Null or empty input gives "".
		if (!TextUtils.isEmpty(tagContent))
			return " #" + tagContent + "# ";
		else
			return "";
	}

	/**
	 * The local state is the dragged slot, since onLongPress passes touchedView to startDrag. The
	 * target is the slot under the finger.
	 */
	private OnDragListener dragListener = new OnDragListener() {

		@Override
		public boolean onDrag(View target, DragEvent event) {
			View view = (View) event.getLocalState();
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_ENTERED:
				// Near either edge, within 72 dp of the visible area, the strip scrolls toward
				// that side. smoothScrollTo takes absolute positions, not offsets.
				target.setAlpha(0.5f);
				Log.e("test", "_______" + (int) event.getX() + "___"
						+ horizontalScroll.getScrollX());
				// 拖到边缘时滚动图片列表
				if (event.getX() < horizontalScroll.getScrollX()
						+ DisplayUtils.dpToPx(72)) {
					horizontalScroll.smoothScrollTo(-DisplayUtils.dpToPx(160), 0);
				} else if (event.getX() > horizontalScroll.getScrollX()
						+ DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(72)) {
					horizontalScroll.smoothScrollTo(DisplayUtils.dpToPx(160), 0);
				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				target.setAlpha(1.0f);
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				target.setAlpha(1.0f);
				break;
			// Finds the drop target's position and the dragged slot's position among the children,
			// then moves both the view and its path.
			case DragEvent.ACTION_DROP:
				int i = 0;
				int hit = 0, targetIndex = 0;
				int origindex = 0;
				// 找到命中view以及原始view的位置
				for (i = 0; i < picsLayout.getChildCount(); i++) {
					// While fewer than 9 pictures exist, the last slot is the add button and
					// cannot take a drop.
					if (picsLayout.getChildAt(i) == target) {
						// 末尾的添加按钮位置不参与交换
						if (picPaths.size() != 9
								&& i == picSlotCount() - 1) {
							continue;
						}
						if (hit == 0) {
							targetIndex = i;
							hit = 1;
						}
					}
					if (picsLayout.getChildAt(i) == view) {
						origindex = i;
					}
				}
				// Example: with picPaths [a, b, c], dragging slot 0 onto slot 2 moves that view to
				// index 2, and the list becomes [b, c, a]. A drop on the add button leaves
				// everything unchanged.
				if (hit != 0) {
					picsLayout.removeView(view);
					picsLayout.addView(view, targetIndex);

					String path = picPaths.get(origindex);
					picPaths.remove(origindex);
					picPaths.add(targetIndex, path);
					refreshPicViews();
				}
				break;
			default:
				break;
			}
			// Returning true on every event keeps this view receiving the rest of the drag,
			// including the drop.
			return true;
		}
	};

	/**
	 * @return
	 */
	private int picSlotCount() {
		// Picture count plus one add-button slot, capped at 9. Empty gives 1, 3 pictures give 4,
		// and 9 pictures give 9.
		return ListUtils.isEmpty(picPaths) ? 1
				: picPaths.size() > 8 ? picPaths.size() : picPaths.size() + 1;
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stores the touched slot for the gesture detector's long press. Returning false
			// leaves the event to the slot's own handling.
			touchedView = v;
			if (gestureDetector == null || !gestureDetector.onTouchEvent(event)) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
			}
			return false;
		}
	};

	/**
	 * onDown returns true so the detector keeps tracking the touch and can report a long press.
	 */
	private class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			// The clip data is empty because the drop handler reads only the local state, which is
			// the slot view itself.
			ClipData data = ClipData.newPlainText("", "");
			ShadowBuilder shadowBuilder = new ShadowBuilder(touchedView);
			touchedView.startDrag(data, shadowBuilder, touchedView, 0);
		}
	}

	/**
	 * Builds a drag image 1.5 times the slot size, held at its centre. A weak reference avoids
	 * keeping the view alive through the builder.
	 */
	private class ShadowBuilder extends DragShadowBuilder {
		private final WeakReference<View> viewRef;

		public ShadowBuilder(View view) {
			super(view);

			viewRef = new WeakReference<View>(view);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			// Scaling before the base class draws makes the view's picture fill the enlarged
			// shadow area.
			canvas.scale(1.5f, 1.5f);
			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point outShadowSize,
				Point outShadowTouchPoint) {
			View view = viewRef.get();
			if (view != null) {
				// Example: a 100 by 80 slot gives a 150 by 120 shadow, touched at 75, 60. If the
				// view is gone, the sizes stay unset.
				outShadowSize.set((int) (1.5f * view.getWidth()),
						(int) (1.5f * view.getHeight()));

				outShadowTouchPoint.set(outShadowSize.x / 2,
						outShadowSize.y / 2);
			}
		}
	}

	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag id0 holds the slot layout, which is hidden at once. Tag id1 holds the slot
			// position, which selects the path to remove.
			View parent = (View) v.getTag(R.id.add_pics_items_tag_id0);
			if (parent != null) {
				parent.setVisibility(View.GONE);
			}

			int index = (int) v.getTag(R.id.add_pics_items_tag_id1);

			picPaths.remove(index);

			refreshPicViews();
		}
	};

	/**
	 * 重新解析位置
	 */
	public void refreshPicViews() {
		// The position i decides each slot's role, while its fixed tag index finds its inner
		// views. After a drag these two differ, but both stay consistent.
		for (int i = 0; i < picsLayout.getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) picsLayout.getChildAt(i);
			// Each slot's tag is the fixed index set in setupViews from its "rl_image<i>" id, not
			// its current position. That index picks the matching imv_del, imv_image and
			// imv_image_cover views by name.
			int index = (int) layout.getTag();
			int delId = getResources().getIdentifier("imv_del" + index, "id",
					getPackageName());
			int imvId = getResources().getIdentifier("imv_image" + index, "id",
					getPackageName());
			int coverId = getResources().getIdentifier("imv_image_cover"
					+ index, "id", getPackageName());
			ImageView image = (ImageView) findViewById(imvId);
			ImageView del = (ImageView) findViewById(delId);
			ImageView cover = (ImageView) findViewById(coverId);
			// Every slot gets the drag and touch listeners again on each redraw, and the listener
			// instances are the same each time.
			if (layout != null) {
				layout.setVisibility(View.VISIBLE);
				if (VERSION.SDK_INT >= 11) {
					layout.setOnDragListener(dragListener);
				}
				layout.setOnTouchListener(touchListener);
			}
			if (image != null && del != null) {
				// The slot at position picSlotCount()-1 becomes the add button only while fewer than
				// 9 pictures are chosen. Slots holding a picture show it with a delete icon, and
				// all others are hidden.
				if (picPaths.size() < 9 && i == picSlotCount() - 1) {
					layout.setVisibility(View.VISIBLE);
					image.setVisibility(View.INVISIBLE);
					cover.setVisibility(View.VISIBLE);
					cover.setImageResource(R.drawable.icon_add_pic);
					del.setVisibility(View.GONE);
					// The tag true marks this cover as the add button. Its click opens the
					// multi-photo picker under request 333.
					cover.setTag(true);
					cover.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean add = (boolean) v.getTag();
							if (add) {
								// 相片选择
								startActivityForResult(MultiPhotoSelectActivity
										.createIntent(AddFeedActivity.this,
												picPaths, true), 333);
							}
						}
					});

				} else if (i < picPaths.size()) {
					// A picture slot hides the add cover and loads its path as a local file.
					cover.setTag(false);
					cover.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					image.setVisibility(View.VISIBLE);
					del.setVisibility(View.VISIBLE);
					ImageLoader
							.loadImage(this, image,
									"file://" + picPaths.get(i),
									DisplayUtils.dpToPx(72));
				} else {
					cover.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
				}
				// The slot position stored here is read by deleteClickListener to remove that
				// path.
				del.setTag(R.id.add_pics_items_tag_id0, layout);
				// The delete button remembers its slot position, which deleteClickListener uses to
				// remove that entry from picPaths before redrawing all the slots.
				del.setTag(R.id.add_pics_items_tag_id1, i);
				del.setOnClickListener(deleteClickListener);
			}
		}
	}

	@Override
	protected void onResume() {
		// Resuming restarts only videos, so the attached clip plays again after the screen comes
		// back.
		super.onResume();
		// 当视频状态是需要循环播放的时候
		if (videoView != null
				&& mediaType == 1) {
			videoView.start();
		}
	}

	private void showTags(List<String> tags) {
		List<String> tagsList = new ArrayList<String>();
		// A non-empty list, from the server, is only displayed. A null or empty list shows the
		// chosen tags and also puts them into the text.
		if (!ListUtils.isEmpty(tags)) {
			tagsList.addAll(tags);
		} else if (!ListUtils.isEmpty(this.tags)) { // 从已选择tag那里跳转出来
			tagsList.addAll(this.tags);
			String content = "";
			// Of the first 5 chosen tags, those not already in the text are put in front of it.
			// The cursor goes just before the last character.
			for (int i = 0; i < this.tags.size() && i < 5; i++) {
				// Of the first 5 chosen tags, only those whose wrapped form is missing from the
				// text are put in front of it.
				if (!descriptionEdit.getText().toString()
						.contains(wrapTag(this.tags.get(i)))) {
					content += " #" + this.tags.get(i) + "# ";
				}
			}
			content += descriptionEdit.getText();
			descriptionEdit.setText(content);
			// The cursor lands before the last character, which is the trailing text or the space
			// after the last tag.
			descriptionEdit.setSelection(content.length() - 1);
			DisplayUtils.notifyTextChanged(descriptionEdit, descriptionEdit
					.getText().toString(), this);
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();// 用来保存已选TAG
		for (final String current : tagsList) {
			// Tags are added while the whole line still fits the view's inner width, and the first
			// one that does not fit ends the loop. A view not yet measured has width 0, so it
			// shows none.
			if (tagView.getMeasuredWidth() - tagView.getPaddingLeft()
					- tagView.getPaddingRight() > ScreenMetrics
					.measureTextWidth(tagView.getPaint(), builder.toString()
							+ "   " + current + "   ")) {
				// The span skips the three leading spaces. Example: with an empty builder, "pop"
				// spans 3 to 6 in "   pop   ".
				int startPos = builder.length() + "   ".length();
				int endPos = startPos + current.length();
				NoUnderlineClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
					@Override
					public void onClick(View widget) {
						addTag(current);
					}
				};
				builder.append("   " + current + "   ");
				builder.setSpan(clickableSpan, startPos, endPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.text_link_color)), startPos, endPos,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				break;
			}
		}
		tagView.setText(builder);
		tagView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 在描述内容前添加标签
	 * 
	 * @param currentTag
	 *            标签
	 */
	private void addTag(String currentTag) {
		// The tag is added unless it is already chosen and also present in the text. A chosen tag
		// missing from the text is prepended and added to tags again.
		String tagContent = descriptionEdit.getText().toString();
		boolean hasContained = false;
		for (final String tag : tags) {
			if (tag.equals(currentTag)) {
				hasContained = true;
				break;
			}
		}
		if (!hasContained || !tagContent.contains(wrapTag(currentTag))) {
			tagContent = wrapTag(currentTag) + tagContent;
			tags.add(currentTag);
			descriptionEdit.setText(tagContent);
		}
		descriptionEdit.requestFocus();
		// The cursor moves to the end whether or not the text changed.
		descriptionEdit.setSelection(tagContent.length());
		DisplayUtils.notifyTextChanged(descriptionEdit, descriptionEdit
				.getText().toString(), this);
	}

	/**
	 * 获取标签
	 */
	private void fetchTags() {
		// Requests tags from the "tag" endpoint. The result travels to the main thread through
		// tagHandler.
		Api.getInstance().get("tag", null, new ApiCallBack() {

			@Override
			protected void onSuccess(String json) {
				try {
					super.onSuccess(json);
					JSONObject jsonObj = new JSONObject(json);
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					// A non-empty array is sent as what 1 and also cached under "loctags", joined
					// with "+", so ["a", "b"] becomes "a+b".
					if (jsonArray != null && jsonArray.length() > 0) {
						Message msg = tagHandler.obtainMessage();
						StringBuffer sb = new StringBuffer();
						List<String> tagForAdapter = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							sb.append(jsonArray.optString(i) + "+");
							tagForAdapter.add(jsonArray.optString(i));
						}
						msg.obj = tagForAdapter;
						msg.what = 1; // HandleMsg = 1
						tagHandler.sendMessage(msg);
						// Drops the trailing "+". This is safe here because the array has at least
						// one entry.
						sb.deleteCharAt(sb.length() - 1);
						// 本地数据缓存
						PreferenceHelper.getInstance().putString("loctags",
								sb.toString());
					} else {
						// An empty array sends what 0 and a parse error sends 11. WrhHandleMessage
						// acts only on 1, so in those cases no tags appear.
						tagHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tagHandler.sendEmptyMessage(11);
				}
			}
		});
	}

	@Override
	public void WrhHandleMessage(Message msg) {
		if (msg.what == 1) {
			List<String> tags = (List<String>) msg.obj;
			showTags(tags);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 添加相片
		case 333:
			// The picker's list replaces picPaths whenever data returns, whatever the result code
			// is.
			if (data != null) {
				picPaths = (ArrayList<String>) data.getSerializableExtra("MultiPhotosSelect");
				refreshPicViews();
				// The delay gives the redrawn slots time to lay out before the strip scrolls to
				// its right end, where the add button sits.
				horizontalScroll.postDelayed(new Runnable() {
					@Override
					public void run() {
						horizontalScroll.fullScroll(ScrollView.FOCUS_RIGHT);
					}
				}, 100);
			}
			break;

		// 添加标签
		case 8731:
			// The tag picker's list replaces the chosen tags. showTags(null) then puts them into
			// the text and redraws the tag line.
			if (resultCode == RESULT_OK && data != null) {
				Bundle b = data.getBundleExtra("bundle");
				ArrayList<String> socialTagList = b
						.getStringArrayList("tag");
				tags.clear();
				if (!ListUtils.isEmpty(socialTagList)) {
					tags.addAll(socialTagList);
				}
				showTags(null);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 表情布局切换时,需要下滑表情布局
	private void showEmojiPanel() {
		// Opening the emoji panel also shows the keyboard for the description box.
		DisplayUtils.showKeyboard(this, descriptionEdit);
		emojiContainer.setVisibility(View.VISIBLE);
	}

	private void hideEmojiPanel() {
		emojiContainer.setVisibility(View.GONE);
	}

	private void hideEmojiAndKeyboard() {
		emojiContainer.setVisibility(View.GONE);
		DisplayUtils.hideKeyboard(this, descriptionEdit);
	}

	/**
	 * 设置emoji下标图标
	 * 
	 * @param boolvalue
	 *            当前页是否被选中
	 * @param imageView
	 *            下标图标
	 */
	private void setPageIndicator(boolean boolvalue, ImageView imageView) {
		if (!boolvalue) {
			imageView.setImageResource(R.drawable.page_unfocused);
		} else {
			imageView.setImageResource(R.drawable.page_focused);
		}
	}

	private String draftContent;

	/**
	 * searchContainer and leftContainer come from the base activity. The right one becomes the
	 * confirm icon, handled in onClick as actionbar_right_container.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		setTitle(getString(R.string.post_feeds));
		searchContainer.setOnClickListener(this);
		searchIcon.setImageResource(R.drawable.icon_ab_sure);
		leftContainer.setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key release broadcasts WorkSaveEvent(false), the same event the left action bar
		// button posts.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//  将数据广播到其他界面
			EvtaTiaApplication.getEventBus().post(
					new WorkSaveEvent(false));
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_add_tag:
			startActivityForResult(
					AddFeedTagActivity.newIntent(this, tags),
					8731);
			break;

		case R.id.imv_add_pics:
			startActivityForResult(
					MultiPhotoSelectActivity.createIntent(AddFeedActivity.this,
							picPaths, true), 333);
			break;

		case R.id.chatting_biaoqing_btn:
			// emojiVisible only tracks this button. Closing the panel by back press or by touching
			// the text box leaves it unchanged.
			emojiVisible = !emojiVisible;
			if (emojiVisible) {
				showEmojiPanel();
			} else {
				hideEmojiPanel();
			}
			break;

		case R.id.play_btn:
			if (!TextUtils.isEmpty(filePath)) {
				// Only audio opens the audio screen. Video plays inline.
				if (mediaType == 0) {
					startActivity(RecordAudioActivity.newIntent(this, filePath));
				}
			}
			break;

		case R.id.actionbar_left_container:
			//  将数据广播到其他界面
			EvtaTiaApplication.getEventBus().post(
					new WorkSaveEvent(false));
			finish();
			break;

		case R.id.actionbar_right_container:
			// 是否submit状态
			challengeSubmitted = false;
			// Clearing the flag makes each confirm click go through the challenge step again when
			// a challenge id exists.
			submitFeed();
			
			break;

		default:
			break;
		}
	}
	
	//  提交内容
	private void submitFeed() {
		// 获取内容
		String content = descriptionEdit.getText().toString();

		// A missing job id becomes the current millis followed by a random number below 100000000.
		// For example, 5000 and 42 give "500042".
		if (TextUtils.isEmpty(jobId)) {
			jobId = "" + System.currentTimeMillis()
					+ new Random().nextInt(100000000);
		}

		int picCount = ListUtils.isEmpty(picPaths) ? 0 : picPaths
				.size();

		// Empty text blocks every submission, including one with only pictures or media.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(R.string.say_something);
		} else if (picCount <= 0 && TextUtils.isEmpty(filePath)
				&& workInfor == null) { // 如果不存在图片和音视频和作业信息
			// The text-only path posts the form directly. has_media is "0" and pic_count is 0.
			requestBody = new FormEncodingBuilder()
					.add("type", "" + type)  //  类别
					.add("content", content)  //  内容
					.add("job_id", jobId)
					.add("has_media", "0")
					.add("pic_count", "" + picCount)  //  图片数量
					.build();
			
			Api.getInstance().post("posts", requestBody,
					new ApiCallBack() {

						@Override
						protected void onSuccess(String json) {
							// Success clears the saved draft and marks the text as sent, so
							// onPause does not store it again.
							contentSubmitted = true;
							// 清空草稿
							PreferenceHelper.getInstance().putString(
									"last_content", "");
							ToastUtil.showToast(AddFeedActivity.this, getString(R.string.success));
							finish();
						}

						@Override
						protected void onFailure() {
							super.onFailure();
							ToastUtil.showToast(AddFeedActivity.this, getString(R.string.fail));
						}

						@Override
						protected void onError(int status) {
							super.onError(status);
							ToastUtil.showToast(AddFeedActivity.this, getString(R.string.fail) + status);
						}
					});

		}  else if (!TextUtils.isEmpty(challengeId) && !challengeSubmitted) {

			// 保存本地作业
			saveWorkLocally();
			// 如果是测评进来的话记得要拿到相应的信息
			int score = workInfor == null ? 0 : workInfor.getScore();
			// The challenge path runs when a challenge id exists and this round has not yet been
			// answered. The local save runs on its own thread while the request starts at once.
			String level = workInfor == null ? "" : workInfor.getLevel();

			// The reply comes back to apiHandler as arg1 4 and arg2 1. Score and level are 0 and
			// "" when there is no work.
			Api.getInstance().replaceChallengeWork(challengeId, type, score,
					level, MessageObj.obtain(apiHandler, 4, 1));

		} else {
			// 后台添加友圈
			Intent i = new Intent(this, UploadFilesService.class);

			// The upload path leaves all sending to UploadFilesService and closes the screen right
			// after starting it.
			if (picCount > 0) {
				i.putExtra("uploadList", picPaths);
			}
			if (!TextUtils.isEmpty(filePath)) {
				i.putExtra("filepath", filePath);
			}
			if (duration != 0) {
				i.putExtra("duration", duration);
			}

			i.putExtra("media_type", mediaType);
			i.putExtra("type", type);
			i.putExtra("job_id", jobId);
			i.putExtra("content", content);
			i.putExtra("pic_count", picCount);
			i.putExtra("name", workName);
			i.putExtra("rwid", rwId);
			i.putExtra("cid", challengeId);
			i.putExtra("snapMillisecond", snapMillisecond);

			// For works of type below 4, the file path extra is replaced by the work's media URL,
			// and the work itself is passed in the bundle.
			if (workInfor != null && workInfor.getType() < 4) {
				Bundle b = new Bundle();
				b.putSerializable("workinfor", workInfor);
				i.putExtra("bundle", b);
				i.putExtra("form_game", fromGame);
				i.putExtra("filepath", workInfor.getMediaUrl());
			}

			i.putExtra("isSavedToLocal", savedToLocal);

			if (replayEntity != null) {
				i.putExtra("replay_entity", replayEntity);
			}

			startService(i);

			finish();
		}
	}
	
	/**
	 * 保存本地作业
	 */
	private void saveWorkLocally() {
		// The save runs on a new thread and does nothing when the work is already stored or has no
		// file path.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!savedToLocal) {
					// The variable is true when the path is empty, so the save goes ahead only for
					// a non-empty path.
					boolean hasMediaFile = TextUtils.isEmpty(filePath);
					if (!hasMediaFile) {
						try {
							WorkInfor work = new WorkInfor();
							String workname = workName;
							// The default name is the video or audio string resource. Only the
							// non-video branch copies the pictures and sets thumbs.
							if (mediaType == 1) {
								workname = TextUtils.isEmpty(workname) ? getString(R.string.video_works) : workname;
							} else {
								workname = TextUtils.isEmpty(workname) ? getString(R.string.audio_works) : workname;
								List<String> thumbs = new ArrayList<String>();
								String workDirectory = FileUtils2.getDir("localWorks");
								
								//  将作品缩略图拷贝到指定文件
								for (String picPath : picPaths) {
									// Each copy is named by the current millis with ".jpg" in the
									// "localWorks" directory.
									String savedPicPath = workDirectory + "/" + System.currentTimeMillis() + ".jpg";
									thumbs.add(savedPicPath);
									FileUtils2.copyFile(picPath, savedPicPath, true);
								}
								if (!ListUtils.isEmpty(picPaths)) {
									work.setThumbs(picPaths);
								}
							}
							work.setName(workname);
							work.setDuration(duration);
							work.setCid(TextUtils.isEmpty(work.getCid()) ? challengeId : work.getCid());
							work.setMediatype(mediaType);
							// Saved as type 4 with the time in seconds. Setting savedToLocal
							// afterwards makes later calls skip the save.
							work.setType(4);
							work.setMediaUrl(filePath);
							work.setTime(System.currentTimeMillis() / 1000);
							work.setJob_id(jobId);
							WorkInfor.insertNotSaved(getApplicationContext(), work);
							savedToLocal = true;
						} catch (Exception e) {
							// A failure is only logged, so savedToLocal stays false and a later
							// challenge submission tries again.
							LogUtil.logError("Save Works to local Err!");
						}
					}
				}
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel. Only a second press leaves the screen.
		if (emojiContainer.getVisibility() == View.VISIBLE) {
			emojiContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Stays false unless a direct text post succeeds. While false, each pause stores the current
	 * text as the draft under "last_content".
	 */
	boolean contentSubmitted = false;
	@Override
	protected void onPause() {
		// 未发送成功时保存草稿
		if (!contentSubmitted) {
			PreferenceHelper.getInstance().putString("last_content",
					descriptionEdit.getText().toString());
		}
		super.onPause();
	}
}

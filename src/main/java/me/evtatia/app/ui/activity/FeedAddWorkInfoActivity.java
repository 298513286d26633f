/*
 * Lets the user attach cover pictures and a name to a recorded media file or to an existing work,
 * reorder the pictures by long-press drag, and then either pass them to AddFeedActivity or save
 * the work locally. The extras written by newIntent or newIntentForFile are read in onCreate.
 * picPaths is the shared list that the picker result, drag and drop, delete buttons, cover image
 * and saveTask all read or change, and refreshPicItems re-syncs the slot views after each change.
 * bindItemTags must run before refreshPicItems, because refreshPicItems reads each slot's integer
 * tag. Saving posts saveTask to handler, and the outcome is reported to WrhHandleMessage as what 0
 * or 1.
 */
package me.evtatia.app.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmetro.evtatia.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.evtatia.app.model.Constants;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.WeakHandler;

public class FeedAddWorkInfoActivity extends BaseActivity implements
		View.OnClickListener, MessageListener {
	private LinearLayout picsLayout;
	/**
	 * Track length from the launch intent; it stays 0 when the extra is absent and is copied into
	 * both the saved work and the media intent.
	 */
	private int duration = 0;
	private EditText nameEdit;
	private WorkInfor workInfo;
	/**
	 * Only newIntent sets this extra to true. It decides whether the name is prefilled and whether
	 * the next step uses getWorkIntent.
	 */
	private boolean fromGame = false;
	/**
	 * Created only on API 11 and later; it stays null before that, so touchListener skips it.
	 */
	private GestureDetector gestureDetector;
	private Runnable saveTask;
	private ProgressDialog savingDialog;
	private Dialog exitDialog;
	private Dialog appExitDialog;
	private HorizontalScrollView picScrollView;

	/**
	 * Records the touched slot before feeding the detector, so onLongPress knows which view to
	 * drag. Every path returns false.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touchedView = v;
			if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
				return false;
			}
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			return false;
		}
	};

	/**
	 * The work goes inside a nested Bundle under "workinfor", and fromgame is always true here.
	 * The media URL is copied to "filepath" only when it is non-empty, so mediaPath can be null
	 * later.
	 */
	public static Intent newIntent(Context ctx, WorkInfor workinfo,
			ReplayScoreEntity entity) {
		Intent intent = new Intent(ctx, FeedAddWorkInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("workinfor", workinfo);
		intent.putExtra("bundle", bundle);
		if (entity != null) {
			intent.putExtra("replay_entity", entity);
		}
		intent.putExtra("fromgame", true);
		if (workinfo != null) {
			String mediaUrl = workinfo.getMediaUrl();
			if (!TextUtils.isEmpty(mediaUrl)) {
				intent.putExtra("filepath", mediaUrl);
			}
			intent.putExtra("duration", workinfo.getDuration());
		}
		return intent;
	}

	/**
	 * Carries no work and no fromgame extra, so onCreate keeps fromGame false and the bare-media
	 * branch of onClick applies.
	 */
	public static Intent newIntentForFile(Context ctx, String file, int duration) {
		Intent intent = new Intent(ctx, FeedAddWorkInfoActivity.class);
		if (!TextUtils.isEmpty(file))
			intent.putExtra("filepath", file);
		intent.putExtra("duration", duration);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_add_workinfo);
		picScrollView = (HorizontalScrollView) findViewById(R.id.hscroll);
		addPicsImage = (ImageView) findViewById(R.id.imv_add_pics);
		nameEdit = (EditText) findViewById(R.id.ed_name);
		mediaPath = getIntent().getStringExtra("filepath");
		// Passing the field as the default keeps 0 when the extra is missing; fromgame below works
		// the same way.
		duration = getIntent().getIntExtra("duration", duration);
		fromGame = getIntent().getBooleanExtra("fromgame", fromGame);
		Intent intent = getIntent();
		Bundle b = intent.getBundleExtra("bundle");
		if (b != null) {
			workInfo = (WorkInfor) b.getSerializable("workinfor");
		}
		replayEntity = (ReplayScoreEntity) getIntent().getSerializableExtra(
				"replay_entity");
		addPicsImage.setOnClickListener(this);
		// Until pictures are picked, the cover shows the work's first existing thumb;
		// refreshCoverImage replaces it later.
		if (workInfo != null && !ListUtils.isEmpty(workInfo.getThumbs())) {
			ImageLoader.loadImageDefault(this, addPicsImage, workInfo.getThumb(0));
		}
		picsLayout = (LinearLayout) this.findViewById(R.id.ll_pics);
		initViews();

		// Needs at least one picture and a non-empty name, otherwise it reports what 1. Each
		// picture is copied into the localWorks folder, and the copies are recorded as the thumbs
		// of a new work.
		saveTask = new Runnable() {

			@Override
			public void run() {
				if (ListUtils.isEmpty(picPaths)
						|| TextUtils.isEmpty(nameEdit.getText().toString())) {
					handler.sendEmptyMessage(1);
					return;
				}
				String folder = FileUtils2.getDir("localWorks");
				List<String> thumbs = new ArrayList<String>();
				for (String temp : picPaths) {
					// The copy is named after the current time in milliseconds.
					String file = folder + "/" + System.currentTimeMillis()
							+ ".jpg";
					thumbs.add(file);
					FileUtils2.copyFile(temp, file, true);
				}
				WorkInfor work = new WorkInfor();
				work.setName(nameEdit.getText().toString());
				work.setThumbs(thumbs);
				work.setDuration(duration);
				work.setMediatype(0);
				work.setType(4);
				work.setMediaUrl(mediaPath);
				long size = 0;
				// Any exception, for example the NullPointerException that new File(null) throws
				// when mediaPath is null, leaves size at 0.
				try {
					size = new File(mediaPath).length();
				} catch (Exception e) {
				}
				work.setSize(size);
				// Stored in seconds, while the job id below uses milliseconds.
				work.setTime(System.currentTimeMillis() / 1000);
				// The millisecond timestamp is concatenated with a random number from 0 to
				// 99999999; for example, 1234567890123 and 42 give "123456789012342".
				work.setJob_id(""
						+ System.currentTimeMillis()
						+ new Random().nextInt(100000000));
				WorkInfor.insertNotSaved(FeedAddWorkInfoActivity.this, work);
				handler.sendEmptyMessage(0);
			}
		};
		// Long-press dragging relies on the drag-and-drop API, which exists from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			gestureDetector = new GestureDetector(this,
					new PicGestureListener());
		}
		if (fromGame && workInfo != null
				&& !TextUtils.isEmpty(workInfo.getName()))
			nameEdit.setText(workInfo.getName());
		// Tags must be set before refreshPicItems reads them.
		bindItemTags();
		refreshPicItems();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle(R.string.works_info);
		// searchContainer and leftContainer are routed to onClick, which handles the back and next
		// actions by view id.
		subtitleView.setText(getString(R.string.next));
		searchContainer.setVisibility(View.VISIBLE);
		searchContainer.setOnClickListener(this);
		leftContainer.setOnClickListener(this);
	}

	private String mediaPath;
	private ReplayScoreEntity replayEntity;
	/**
	 * Attached to every slot. v is the slot under the pointer, and the local state is the slot
	 * being dragged, passed in by onLongPress.
	 */
	private View.OnDragListener dragListener = new View.OnDragListener() {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			View view = (View) event.getLocalState();
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				v.setAlpha(0.5f);
				Log.e("test", "_______" + ((int) event.getX()) + "___"
						+ picScrollView.getScrollX());
				// A drag entering within 72 dp of either visible edge scrolls the strip to the
				// absolute x offset given, -160 dp or 160 dp.
				if (event.getX() < picScrollView.getScrollX()
						+ DisplayUtils.dpToPx(72f)) {
					picScrollView.smoothScrollTo(-DisplayUtils.dpToPx(160f), 0);
				} else if (event.getX() > picScrollView.getScrollX()
						+ DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(72f)) {
					picScrollView.smoothScrollTo(DisplayUtils.dpToPx(160f), 0);
				}
				break;
			// Finds the positions of the target slot and the dragged slot. With fewer than nine
			// pictures, the last slot is the add slot and cannot take a drop; for example, with 3
			// pictures the slot count is 4 and slot 3 is rejected.
			case DragEvent.ACTION_DROP:
				boolean canDrop = false;
				int viewIndex = 0;
				int childCount = picsLayout.getChildCount();
				int dragpicIndex = 0;
				for (int i = 0; i < childCount; i++) {
					// the trailing "add picture" slot is not a drop target
					if (picsLayout.getChildAt(i) == v
							&& (picPaths.size() == 9
							|| i != getPicSlotCount() - 1)
							&& !canDrop) {
						canDrop = true;
						viewIndex = i;
					}
					if (picsLayout.getChildAt(i) == view) {
						dragpicIndex = i;
					}
				}

				if (canDrop) {
					// The view move is mirrored in picPaths, so layout position i keeps matching
					// picPaths index i. For example, dragging from 0 to 2 removes path 0 and
					// inserts it at 2 after the others shift left.
					picsLayout.removeView(view);
					picsLayout.addView(view, viewIndex);
					String path = picPaths.get(dragpicIndex);
					picPaths.remove(dragpicIndex);
					picPaths.add(viewIndex, path);
					// A picture dropped into the first position becomes the new cover.
					if (viewIndex == 0) {
						refreshCoverImage();
					}
				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				v.setAlpha(1f);
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				v.setAlpha(1f);
				break;
			default:
				break;
			}
			// Returning true for every event keeps this view receiving the rest of the drag
			// events.
			return true;
		}
	};

	private View touchedView;

	private class PicGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * The touched slot is both the shadow source and the local state, which is how
		 * dragListener identifies the dragged view.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadowBuilder = new PicDragShadow(touchedView);
			touchedView.startDrag(data, shadowBuilder, touchedView, 0);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}
	private class PicDragShadow extends View.DragShadowBuilder {
		private final WeakReference<View> viewRef;

		public PicDragShadow(View view) {
			super(view);
			viewRef = new WeakReference<View>(view);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			// Scaling before the default draw enlarges the view drawing to fit the 1.5x metrics
			// below.
			canvas.scale(1.5f, 1.5f);
			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
			View view = viewRef.get();
			if (view != null) {
				// A 72x72 view gives a 108x108 shadow touched at its centre (54, 54). If the view
				// has been collected, the default metrics are left untouched.
				shadowSize.set((int) (view.getWidth() * 1.5f), (int) (view.getHeight() * 1.5f));
				shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
			}
		}
	}

	/**
	 * Slots in use are the picture count plus one add slot, capped once nine pictures exist: 0
	 * gives 1, 3 gives 4, 9 gives 9.
	 */
	private int getPicSlotCount() {
		return ListUtils.isEmpty(picPaths) ? 1
				: picPaths.size() > 8 ? picPaths.size() : picPaths.size() + 1;
	}

	/**
	 * Tags child i with i through its rl_image<i> id. The tag stays with the view when it is
	 * reordered, so it later finds the slot's own inner views.
	 */
	public void bindItemTags() {
		for (int i = 0; i < picsLayout.getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) findViewById(getResources()
					.getIdentifier("rl_image" + i, "id", getPackageName()));
			layout.setTag(i);
		}
	}

	public void refreshPicItems() {
		// i is the slot's current position, which indexes picPaths, while tagId is its fixed
		// identity, which selects its inner views.
		for (int i = 0; i < picsLayout.getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) picsLayout.getChildAt(i);
			int tagId = (Integer) layout.getTag();
			int delId = getResources().getIdentifier("imv_del" + tagId, "id",
					getPackageName());
			int imageId = getResources().getIdentifier("imv_image" + tagId,
					"id", getPackageName());
			int imageCoverId = getResources().getIdentifier("imv_image_cover"
					+ tagId, "id", getPackageName());
			ImageView image = (ImageView) findViewById(imageId);
			ImageView del = (ImageView) findViewById(delId);
			ImageView coverImage = (ImageView) findViewById(imageCoverId);
			if (layout != null) {
				layout.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					layout.setOnDragListener(dragListener);
				}
				layout.setOnTouchListener(touchListener);
			}
			if (image != null && del != null) {
				// A slot shows a picture when its position is a valid picPaths index and is hidden
				// otherwise. The add-slot branch is used only for the last slot while 1 to 8
				// pictures exist. With no pictures, every slot is hidden and addPicsImage is the
				// only way to add one.
				if (picPaths.size() >= 9
						|| (i != getPicSlotCount() - 1)
						|| ListUtils.isEmpty(picPaths)) {
					if (i < picPaths.size()) {
						coverImage.setTag(false);
						coverImage.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
						del.setVisibility(View.VISIBLE);
						ImageLoader.displayImage(this, image, "file://"
								+ picPaths.get(i), 0,
								DisplayUtils.dpToPx(72f));
					} else {
						coverImage.setVisibility(View.GONE);
						layout.setVisibility(View.GONE);
					}

				} else {
					layout.setVisibility(View.VISIBLE);
					image.setVisibility(View.INVISIBLE);
					coverImage.setVisibility(View.VISIBLE);
					coverImage.setImageResource(R.drawable.icon_add_pic);
					del.setVisibility(View.GONE);
					coverImage.setTag(true);
					coverImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							boolean isAddClick = (Boolean) view.getTag();
							if (isAddClick) {
								startActivityForResult(MultiPhotoSelectActivity
										.createIntent(
												FeedAddWorkInfoActivity.this,
												picPaths, true), 333);
							}
						}
					});
				}
				// The delete button keeps its own slot and tag, so it still works after the slot
				// has been reordered.
				del.setTag(R.id.add_pics_items_tag_id0, layout);
				del.setTag(R.id.add_pics_items_tag_id1, tagId);
				del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The slot's current position is its picPaths index. The slot is hidden,
						// that path is removed, and the cover and slots are redrawn.
						View remove = (View) v.getTag(R.id.add_pics_items_tag_id0);
						if (remove != null) {
							remove.setVisibility(View.GONE);
						}
						int index = picsLayout.indexOfChild(remove);
						picPaths.remove(index);
						refreshCoverImage();
						refreshPicItems();
					}
				});
			}

		}
	}

	/**
	 * Falls back in order from the first picked picture to the work's first thumb, and then to the
	 * add-picture icon.
	 */
	private void refreshCoverImage() {
		if (!ListUtils.isEmpty(picPaths)) {
			ImageLoader.displayImage(this, addPicsImage, Constants.FileScheme
					+ picPaths.get(0), 0,
					getResources().getDimensionPixelSize(
							R.dimen.avatar_image_most_size));
		} else {
			if (workInfo != null && !ListUtils.isEmpty(workInfo.getThumbs())) {
				ImageLoader.loadImageDefault(this, addPicsImage, workInfo.getThumb(0));
			} else {
				addPicsImage.setImageResource(R.drawable.icon_add_pic);
			}
		}
	}

	/**
	 * Request 333 is the multi-photo picker started from the cover and from the add slot. Its
	 * result replaces picPaths whenever data is present, whatever the resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		switch (requestCode) {
		case 333:
			if (data != null) {
				picPaths = (ArrayList<String>) data
						.getSerializableExtra("MultiPhotosSelect");
				refreshPicItems();
				// Scrolling to the end is delayed 100 ms so that it runs after the refreshed slots
				// are laid out.
				picScrollView.postDelayed(new Runnable() {

					@Override
					public void run() {
						picScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				}, 100);
				refreshCoverImage();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * what 0 means the work was saved, so the activity closes. Any other value, which saveTask
	 * sends when the name or pictures are missing, shows an error and stays open.
	 */
	@Override
	public void WrhHandleMessage(Message msg) {
		DialogUtil.dismissDialog(savingDialog);
		if (msg.what == 0) {
			ToastUtil.showToast(R.string.save_success);
			finish();
		} else {
			ToastUtil.showToast(R.string.save_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_add_pics:
			startActivityForResult(
					MultiPhotoSelectActivity.createIntent(this, picPaths, true),
					333);
			break;
		case R.id.actionbar_left_container:
			onBackPressed();
			break;
		case R.id.actionbar_right_container:
			// Newlines and spaces are stripped before the emptiness check, and the stripped form
			// is what getMediaIntent receives; "my song" is passed as "mysong".
			String name = nameEdit.getText().toString().replace("\n", "")
					.replace(" ", "");
			if (!TextUtils.isEmpty(name)) {
				if (!ListUtils.isEmpty(picPaths)) {
					// A work opened through newIntent has its thumbs replaced by the picked
					// pictures and is passed on together with the replay entity.
					if (fromGame && workInfo != null) {
						workInfo.setThumbs(picPaths);
						startActivity(AddFeedActivity.getWorkIntent(this,
								workInfo, replayEntity, picPaths, true));
					} else {
						startActivity(AddFeedActivity.getMediaIntent(this, 4,
								mediaPath, picPaths, name, 0, duration));
					}
					finish();
				} else if (workInfo != null
						&& !ListUtils.isEmpty(workInfo.getThumbs())) {
					startActivity(AddFeedActivity.getWorkIntent(this,
							workInfo, replayEntity, null, true));
					finish();
				} else {
					ToastUtil.showToast(R.string.please_add_some_pic);
				}
			} else {
				ToastUtil.showToast(R.string.no_work_name);
			}
			break;
		}
	}

	/**
	 * Only the first back press with incomplete input shows the confirmation; later ones go
	 * straight to the default back handling.
	 */
	private boolean showExitHint = true;
	@Override
	public void onBackPressed() {
		// With a name and pictures present, the three listeners in order exit without saving,
		// cancel, and save locally.
		if (!ListUtils.isEmpty(picPaths)
				&& !TextUtils.isEmpty(nameEdit.getText().toString())) {
			exitDialog = DisplayUtils.createDialog(FeedAddWorkInfoActivity.this,
					getString(R.string.are_you_sure_exit), getString(R.string.save_to_local), getString(R.string.exit),
					getString(com.hyphenate.easeui.R.string.cancel), getString(com.hyphenate.easeui.R.string.save),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog(exitDialog);
							finish();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog(exitDialog);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							savingDialog = new ProgressDialog(
									FeedAddWorkInfoActivity.this);
							savingDialog.setTitle(getString(R.string.saving));
							DialogUtil.showDialog(savingDialog);
							DialogUtil.dismissDialog(exitDialog);
							// The saving dialog is dismissed in WrhHandleMessage once saveTask
							// reports its result.
							handler.post(saveTask);
						}
					});
		} else {
			if (showExitHint) {
				showExitHint = false;
				appExitDialog = DisplayUtils.createDialog(FeedAddWorkInfoActivity.this,
						getString(R.string.app_name), getString(R.string.are_you_sure_exit), null, getString(R.string.exit),
						getString(com.hyphenate.easeui.R.string.cancel), null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog(appExitDialog);
								finish();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog(appExitDialog);
							}
						});
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Shared picture list, kept in step with the visible slot order. onActivityResult replaces the
	 * whole list rather than changing it in place.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	private ImageView addPicsImage;
	/**
	 * Constructed with this activity, which implements MessageListener, as the receiver for
	 * saveTask's result messages.
	 */
	private WeakHandler<FeedAddWorkInfoActivity> handler = new WeakHandler<FeedAddWorkInfoActivity>(
			this);
}

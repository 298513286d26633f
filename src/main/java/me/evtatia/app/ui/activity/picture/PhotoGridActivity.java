/*
 * Lists the device's images from the external MediaStore in a grid and lets the user filter them
 * by album through a popup list. It returns either one cropped image or several raw paths as the
 * activity result. onCreate reads the extras, fills the grid and the album list, then binds the
 * listeners. Grid cell 0 starts the camera; any other cell either goes straight to cropping in
 * single choice mode or toggles a selection that the sure button submits. Results use the
 * image_count and image_path0..n-1 extras, and a finished crop also sets has_crop_ended.
 */
package me.evtatia.app.ui.activity.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.ImageGroupInfo;
import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.ui.adapter.ImageAdapter;
import me.evtatia.app.ui.adapter.ImageGroupAdapter;
import me.evtatia.app.ui.widget.controller.ImageItemHolder;
import me.evtatia.app.util.ImageCropper;
import me.evtatia.app.util.ToastUtil;

/**
 * 相册主页
 * <p>
 * 本地相册浏览器，系统API
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI
 * </p>
 * 
 */
public class PhotoGridActivity extends BaseUmengActivity {

    private TextView sureButton;
    private ImageAdapter imageAdapter;
    private ImageGroupAdapter groupAdapter;
    private GridView photoGrid;
    private ContentResolver contentResolver;
    private ListView groupList;
    private PopupWindow groupPopup;
    private RelativeLayout titleContainer;
    private ImageCropper imagePicker;
    private boolean singleChoice;
    private ImageView backButton;
    /**
     * Used when the launching intent has no image_crop_flag extra; passed to every crop intent
     * this screen builds.
     */
    private int imageCropFlag = 3;

    public static Intent createIntent(Context context,boolean singleChoice,int cropFlag){
        Intent intent = new Intent(context, PhotoGridActivity.class);
        intent.putExtra("single_choice", singleChoice);
        intent.putExtra("image_crop_flag", cropFlag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gride);
        initData();
        initViews();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Same capture-then-crop step as in the dialog: the temp camera Uri is cropped with
            // this screen's flag, and a cancelled capture leaves the grid open.
            case 10220:// 拍照

                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = imagePicker.createCropIntent(imagePicker.getTempCameraUri(), imageCropFlag);
                    if (intent != null) {
                        startActivityForResult(intent,
                                10310);
                    } else if (intent == null) {
                        Log.d("********************", "intent==null");
                    }
                }
                break;
            case 10310:// 裁剪

                if (resultCode == Activity.RESULT_OK) {
                    // Whichever image started the crop, the result is one path from getCropPath,
                    // flagged with has_crop_ended; a cancelled crop keeps the grid open for
                    // another pick.
                    Intent intent = new Intent();
                    intent.putExtra("image_count", 1);
                    intent.putExtra("image_path0", imagePicker.getCropPath());
                    intent.putExtra("has_crop_ended", true);
                    setResult(resultCode,intent);
                    finish();
                }

                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imagePicker = ImageCropper.getInstance();
        singleChoice = getIntent().getBooleanExtra("single_choice", true);
        imageCropFlag = this.getIntent().getIntExtra("image_crop_flag", imageCropFlag);
        contentResolver = getContentResolver();

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        sureButton = (TextView) findViewById(R.id.sure_btn);
        // In single choice mode a tap goes straight to cropping, so the confirm button is hidden.
        if(singleChoice){
            sureButton.setVisibility(View.GONE);
        }else {
            sureButton.setVisibility(View.VISIBLE);
        }
        photoGrid = (GridView) findViewById(R.id.grid_photos);
        imageAdapter = new ImageAdapter(this);
        photoGrid.setAdapter(imageAdapter);
        // The empty name loads every image, which matches the all-images group that starts out
        // selected.
        loadImages("");
        View v = LayoutInflater.from(this).inflate(R.layout.view_pop_list,
                null);
        groupList = (ListView) v.findViewById(R.id.pop_list);
        // The popup fills the screen and is focusable; the title container's click handler shows
        // and hides it.
        groupPopup = new PopupWindow(v);
        groupPopup.setFocusable(true);
        groupAdapter = new ImageGroupAdapter(this);
        groupList.setAdapter(groupAdapter);
        groupPopup.setWidth(LayoutParams.MATCH_PARENT);
        groupPopup.setHeight(LayoutParams.MATCH_PARENT);
        groupPopup.setOutsideTouchable(true);
        loadImageGroups();

    }

    /**
     * 加载图片组
     */
    private void loadImageGroups() {
        // One pass over all image rows builds the album list, with rows read in the provider's
        // default order.
        Cursor cursor = contentResolver.query(
                Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA }, null,
                null, null);
        if (cursor.moveToFirst()) {
            List<ImageGroupInfo> groups = new ArrayList<ImageGroupInfo>();
            // Index 0 holds the all-images entry: its count is the total row count, its cover is
            // the first row's path, and it starts out selected.
            ImageGroupInfo allImagesGroup = new ImageGroupInfo();
            allImagesGroup.setGroupName("所有图片");
            allImagesGroup.setCount(cursor.getCount());
            allImagesGroup.setFristImagePath(cursor.getString(cursor
                    .getColumnIndexOrThrow(ImageColumns.DATA)));
            allImagesGroup.setSelected(true);
            groups.add(allImagesGroup);
            // Each row adds one to the first entry whose name equals its bucket, found by a linear
            // scan, or adds a new entry with count 1 and that row as its cover. For example, rows
            // in buckets A, A, B give all-images 3, A 2 and B 1.
            do {
                String groupName = cursor.getString(cursor
                        .getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME));
                String thumnailPath = cursor.getString(cursor
                        .getColumnIndexOrThrow(ImageColumns.DATA));
                boolean isExsit = false;
                for (ImageGroupInfo group : groups) {
                    if (TextUtils.equals(group.getGroupName(), groupName)) {
                        isExsit = true;
                        group.setCount(group.getCount() + 1);
                        break;
                    }
                }
                if (!isExsit) {
                    ImageGroupInfo image = new ImageGroupInfo();
                    image.setGroupName(groupName);
                    image.setFristImagePath(thumnailPath);
                    image.setCount(1);
                    groups.add(image);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // The adapter is only updated when the query returns at least one row.
            groupAdapter.setGroups(groups);
            groupAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A missing or empty group name lists every image. Any other name filters by
     * BUCKET_DISPLAY_NAME. Tapping "所有图片" passes an empty name, so it lists every image.
     */
    private void loadImages(String... groupName) {
        Cursor cursor = null;
        if (groupName.length == 0 ||  TextUtils.isEmpty(groupName[0])) {
            cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { Images.Media.DATA }, null, null, null);
        } else {
            cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { Images.Media.DATA },
                    ImageColumns.BUCKET_DISPLAY_NAME + " = ?  ",
                    new String[] { groupName[0] }, null);
        }
        List<String> paths = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String imagePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(Images.Media.DATA));
                paths.add(imagePath);
            } while (cursor.moveToNext());
            cursor.close();
            // The adapter receives the paths only when the query found rows; with no matching rows
            // it is left untouched.
            imageAdapter.addItems(true, paths);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the album popup and places it just below the title container: for a
                // container at screen y 48 with height 96, the popup is offset 144 from the top.
                if (groupPopup.isShowing()) {
                    groupPopup.dismiss();
                } else {
                    int[] p = new int[2];
                    v.getLocationOnScreen(p);
                    groupPopup.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            p[1] + v.getHeight());
                }

            }
        });
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent bak = new Intent();
                // Reached in multi choice mode, the only mode where the button is visible. Zero
                // selections only show a toast, one selection is cropped and returned through the
                // 10310 branch, and two or more are returned uncropped.
                int count = imageAdapter.getSelectedPaths().size();
                if (count == 0) {
                    ToastUtil.showToast(getApplicationContext(),"请选择图片");
                } else if(count == 1){
                    Uri imageUri = Uri.fromFile(new File(imageAdapter.getSelectedPaths().get(0)));
                    Intent intent = imagePicker.createCropIntent(imageUri,imageCropFlag);
                    startActivityForResult(intent, 10310);
                }else {
                    bak.putExtra("image_count", count);
                    // Paths go under image_path0 up to image_path(count-1) in list order, and
                    // image_count tells the receiver how many to read.
                    for (int i = 0; i < count; i++) {
                        bak.putExtra("image_path" + i, imageAdapter
                                .getSelectedPaths().get(i));
                    }
                    setResult(Activity.RESULT_OK, bak);
                    finish();
                }
            }
        });
        groupList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the all-images entry that loadImageGroups adds first, so it maps
                // to the empty name; other positions filter by their album name.
                groupAdapter.selectGroup(position);
                loadImages(position == 0 ? "" : groupAdapter.getGroup(position).getGroupName());
                if (groupPopup.isShowing()) {
                    groupPopup.dismiss();
                }

            }
        });

        photoGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Cell 0 acts as the camera tile, and its capture result comes back under 10220.
                if (position == 0) {// 拍照图片
                    Intent intent = imagePicker.getCaptureIntent();
                    startActivityForResult(intent, 10220);
                } else {
                    ImageItemHolder viewHolder = (ImageItemHolder) view.getTag();
                    ImageAdapter adapter = (ImageAdapter) parent.getAdapter();
                    String file = adapter.getPath(position);
                    if (singleChoice) {
                        // Single choice keeps only this path selected, refreshes the grid to show
                        // it, and starts cropping at once.
                        adapter.getSelectedPaths().clear();
                        adapter.getSelectedPaths().add(file);
                        adapter.notifyDataSetChanged();
                        Uri imageUri = Uri.fromFile(new File(file));
                        Intent intent = imagePicker.createCropIntent(imageUri,imageCropFlag);
                        startActivityForResult(intent, 10310);
                    } else {
                        // Multi choice toggles the path in the selection and updates only the
                        // tapped cell's check icon through its holder, without a full refresh.
                        if (adapter.getSelectedPaths().contains(file)) {
                            adapter.getSelectedPaths().remove(file);
                            viewHolder.getCheckView().setBackgroundResource(
                                    R.drawable.picture_unselected_state_icon);
                        } else {
                            adapter.getSelectedPaths().add(file);
                            viewHolder.getCheckView().setBackgroundResource(
                                    R.drawable.picture_selected_state_icon);
                        }
                    }
                }
            }
        });

    }

}

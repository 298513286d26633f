/*
 * Shows, in one scrolling list, either the user's lessons or demos, chosen by the "ui_type"
 * argument, and a per-row action menu that can edit, record, preview, submit for review or delete
 * the tapped item. Each server request is sent through Api with the fragment's Handler and a
 * numeric code, and the Handler's arg1 branches for those codes parse the raw reply text and
 * either refill the adapter, open or download the item, or reload the list after a change.
 * CourseAdapter keeps the fetched objects in its own list and rebuilds the shown rows from them
 * after every reply. One CourseMenuDialog is shared by all rows: each row tap rewrites its state
 * before showing it, and the menu listeners read the row object back from the clicked view's tag.
 * The view must exist before loading starts, and the menu is built right after the first request
 * is sent.
 */
package me.evtatia.app.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.CourseDetail;
import me.evtatia.app.model.DemoInfo;
import me.evtatia.app.model.LessonDetail;
import me.evtatia.app.model.LessonsEntity;
import me.evtatia.app.model.MaterialsEntity;
import me.evtatia.app.model.NewBaseListModel;
import me.evtatia.app.model.NewBaseModel;
import me.evtatia.app.model.TmpModel;
import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.TestForUnity;
import me.evtatia.app.ui.activity.me.DownloadListActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.adapter.holder.TeacherRecordViewHolder;
import me.evtatia.app.ui.dialog.CourseMenuDialog;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.DownloadLessonsHelper;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.refresh.OnRefreshListener;

/**
 * 这是b端我发起的课程列表,也是在一个页面中展示
 */

public class CourseManageFragment extends BaseRecyclerFragment implements OnRefreshListener{

    /**
     * Read from the "id" argument; it is used only when uiType is neither "tutorial" nor "demos",
     * as the course id passed to getCourseDetail.
     */
    private String courseId;
    /**
     * Selects which list loadCourse requests. It must be set by the arguments before the view is
     * created, because loadCourse calls equals on it directly.
     */
    private String uiType;

    /**
     * One dialog reused for every row. It is created in initTabMenu, and each row tap overwrites
     * its extras, tag and menu type before it is shown.
     */
    private CourseMenuDialog tabMenu;

    /**
     * The Handler casts the base class's adapter to CourseAdapter, so this must keep returning
     * that type.
     */
    @Override
    public TypedListAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * 显示教学视频和演奏视频
     *
     * @param ui_type
     */
    public static CourseManageFragment newInstance(String ui_type, String id) {
        // The keys "ui_type" and "id" must match the ones onCreate reads back.
        CourseManageFragment fragment = new CourseManageFragment();
        Bundle args = new Bundle();
        args.putString("ui_type", ui_type);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments both fields stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseId = bundle.getString("id");
            uiType = bundle.getString("ui_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the first load as soon as the view exists. The reply fills the list later through
        // the Handler.
        onRefresh();

        // Row taps use tabMenu, so it must exist before any row can be tapped. Rows only appear
        // once the reply to the request above is handled.
        initTabMenu();
    }

    /**
     * Backing rows are kept in storedItems. The displayed list is one divider (type 2), then one type 6
     * row per stored object, then a footer (type 1) only when loading is finished.
     */
    class CourseAdapter extends TypedListAdapter {
        /**
         * Holds LessonsEntity or DemoInfo objects, depending on which list was loaded. It is the
         * source clearItems rebuilds from.
         */
        private final List storedItems = new ArrayList();
        /**
         * With remove true the new items replace the old ones, and with false they are appended.
         * For example, 3 stored plus 2 new gives 5 when appending and 2 when replacing. A null
         * list adds nothing, but a requested clear still happens.
         */
        public void setItems(List items, boolean remove) {
            if (remove) {
                storedItems.clear();
            }
            if (items != null) {
                storedItems.addAll(items);
            }
        }

        /**
         * This rebuilds the whole displayed list from storedItems and redraws it. It is needed after
         * every setItems call.
         */
        @Override
        public void clearItems() {
            this.items.clear();
            // Because the divider is always first, stored item i is shown at position i + 1.
            this.items.add(TypedItem.create(2, DividerViewHolder.DividerStyle.DIVIDER_F4_8DP));
            //解析获得的集合
            for (int i = 0; i < storedItems.size(); i++) {
                this.items.add(TypedItem.create(6, storedItems.get(i)));
            }
            // Reads the base class's finished flag at the moment of the rebuild.
            if (finished) {
                this.items.add(TypedItem.create(1, null));
            }
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 1, 2 or 6 gets a null holder.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view,
                            parent, false), recyclerView, refreshListener);
                    // Keeps the footer holder in the base class's field.
                    footerHolder = (FooterViewHolder) holder;
                    break;
                case 2:
                    holder = new DividerViewHolder(parent);
                    break;
                case 6:
                    holder = new TeacherRecordViewHolder(getActivity(), parent);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                    newAdapter();
                    break;
                case 2:
                    ((DividerViewHolder) holder).bind((DividerViewHolder.DividerStyle) getItem(position));
                    break;
                case 6:
                    // Declared final so the click listener below can capture it.
                    final Object item = getItem(position);

                    TeacherRecordViewHolder teacherRecordViewHolder = (TeacherRecordViewHolder) holder;
                    teacherRecordViewHolder.bind(item);
                    teacherRecordViewHolder.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A LessonsEntity gives menu type 0 and a DemoInfo gives type 1. Any
                            // other object keeps status 0, id 0, type 0 and an empty URL. For
                            // example, a lesson with id 7, status 2 and a video URL yields extras
                            // [item, 7, 0] and setMenuType(2, false, true).
                            if (item != null) {
                                int mStatus = 0;
                                int mAssetId = 0;
                                int mType = 0;

                                String mVideoUrl = "";

                                if (item instanceof LessonsEntity){
                                    LessonsEntity lessonsEntity = (LessonsEntity)item;

                                    mStatus = lessonsEntity.getStatus();
                                    mAssetId = lessonsEntity.getId();
                                    mVideoUrl = lessonsEntity.getVideo_url();
                                    mType = 0; //当前的类型为 0
                                }

                                if (item instanceof DemoInfo) {
                                      DemoInfo demoInfo = (DemoInfo)item;

                                    mAssetId = demoInfo.getId();
                                    mStatus = demoInfo.getStatus();
                                    mType = 1;  //当前的类型为 1
                                    mVideoUrl = demoInfo.getUrl();
                                }

                                // The extras are kept in the order: row object, its id, its menu
                                // type.
                                List mTab_Menu_Extras = new ArrayList();
                                mTab_Menu_Extras.add(item);  //将选中的条目保存起来
                                mTab_Menu_Extras.add(mAssetId);  //将id添加到集合中
                                mTab_Menu_Extras.add(mType);  //当前的类型
                                tabMenu.setExtras(mTab_Menu_Extras);
                                // The menu listeners branch on v.getTag() being a LessonsEntity or
                                // DemoInfo, which is the same object stored here.
                                tabMenu.setTag(item);
                                // The second flag is true only for demos. The third is true when
                                // the item has a non-empty video URL.
                                tabMenu.setMenuType(mStatus, mType == 1, !TextUtils.isEmpty(mVideoUrl));

                                DialogUtil.showDialog(tabMenu);

                            }
                        }
                    });


                    break;
                default:
                    break;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // No row uses a swipe layout resource.
            return 0;
        }

    }

    public CourseManageFragment.CourseAdapter newAdapter() {
        return new CourseManageFragment.CourseAdapter();
    }

    /**
     * onLoad and onRefresh both ask for fresh data (cache false) from the beginning, so the reply
     * always replaces the stored rows.
     */
    @Override
    public void onLoad() {
       loadCourse(false, true);
    }

    @Override
    public void onRefresh() {
        loadCourse(false, true);
    }

    //tab menu for item
    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Object tem = v.getTag();  //获取到了
                int type = 0;
                int demoId = 0;
                int lesssonId = 0;
                if (tem instanceof LessonsEntity) {
                    lesssonId = ((LessonsEntity) tem).getId();
                    type = 0;  //当前的类型为 0
                }
                if (tem instanceof DemoInfo) {
                    demoId = ((DemoInfo) tem).getId();
                    type = 2;
                }
                if (type == 2) { //demo
                    requestMaterial(demoId, 0);
                    LogUtil.logError("编辑————————Demo—————————" + demoId);
                } else {  //lesson
                    requestLessonDetail(lesssonId, 0);
                    LogUtil.logError("编辑————————Lesson—————————" + lesssonId);
                }
            }
        }
    };

    /**
     * Same routing as editListener, with mode 1 for recording.
     */
    View.OnClickListener recordListener = new View.OnClickListener() {  //去录制
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Object tem = v.getTag();  //获取到了
                int type = 0;
                int demoId = 0;
                int lesssonId = 0;
                if (tem instanceof LessonsEntity) {
                    lesssonId = ((LessonsEntity) tem).getId();
                    type = 0;  //当前的类型为 0
                }
                if (tem instanceof DemoInfo) {
                    demoId = ((DemoInfo) tem).getId();
                    type = 2;
                }
                if (type == 2) { //demo
                    requestMaterial(demoId, 1);
                    LogUtil.logError("录制————————Demo——————" + demoId);
                } else {  //lesson
                    requestLessonDetail(lesssonId, 1);
                    LogUtil.logError("录制————————Lesson——————" + lesssonId);
                }
            }
        }
    };

    /**
     * Same routing with mode 2. The log shows whichever id was used.
     */
    View.OnClickListener previewListener = new View.OnClickListener() {  //预览
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Object tem = v.getTag();  //获取到了
                int type = 0;
                int demoId = 0;
                int lesssonId = 0;
                if (tem instanceof LessonsEntity) {
                    lesssonId = ((LessonsEntity) tem).getId();
                    type = 0;  //当前的类型为 0
                }
                if (tem instanceof DemoInfo) {
                    demoId = ((DemoInfo) tem).getId();
                    type = 2;
                }
                if (type == 2) { //demo
                    requestMaterial(demoId, 2);
                } else {  //lesson
                    requestLessonDetail(lesssonId, 2);
                }
                LogUtil.logError("预览————————" + (type == 2 ? demoId : lesssonId));
            }
        }
    };

    /**
     * Only lessons are submitted through submitReview. A demo tag only produces the log line.
     */
    View.OnClickListener reviewListener = new View.OnClickListener() {  //提交审核
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Object tem = v.getTag();  //获取到了
                int type = 0;
                int demoId = 0;
                int lesssonId = 0;
                if (tem instanceof LessonsEntity) {
                    lesssonId = ((LessonsEntity) tem).getId();
                    type = 0;  //当前的类型为 0
                }
                if (tem instanceof DemoInfo) {
                    demoId = ((DemoInfo) tem).getId();
                    type = 2;
                }
                if (type == 0) { //lesson
                    submitReview(lesssonId);  //提交审核
                }
                LogUtil.logError("提交审核————————" + (type == 2 ? demoId : lesssonId));
            }
        }
    };

    /**
     * Demos go to deleteMaterial2 and everything else goes to deleteLesson2. On success the
     * Handler's reply branch reloads the list.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() { //删除
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Object tem = v.getTag();  //获取到了
                int type = 0;
                int demoId = 0;
                int lesssonId = 0;
                if (tem instanceof LessonsEntity) {
                    lesssonId = ((LessonsEntity) tem).getId();
                    type = 0;  //当前的类型为 0
                }
                if (tem instanceof DemoInfo) {
                    demoId = ((DemoInfo) tem).getId();
                    type = 2;
                }
                if (type == 2) {  //demo
                    deleteMaterial2(demoId);
                    LogUtil.logError("删除_________Demo___" + demoId);
                } else {  //lesson
                    deleteLesson2(lesssonId);
                    LogUtil.logError("删除_________Lesson" + lesssonId);
                }
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment, so replies are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the screen is left is dropped.
            if (!isAdded()) {
                return;
            }
            // Only what == 1 is handled, and only when obj is a MessageObj.Msg. Its result field
            // is the raw reply text that the branches below parse.
            if (msg.what == 1){  //得到反馈
                if (msg.obj != null && msg.obj instanceof MessageObj.Msg) {
                    MessageObj.Msg svrmsg = (MessageObj.Msg) msg.obj;
                    String result = svrmsg.result;

                    // Code 11 is a lesson list from getMyTutorial or getCourseDetail. Its lessons
                    // replace the stored rows when arg2 is 1 and are appended otherwise.
                    if (msg.arg1 == 11){  //已发课程

                        NewBaseModel<CourseDetail> courses = CourseDetail.parse(result);

                        if (courses != null && courses.getData() != null) {
                            ((CourseManageFragment.CourseAdapter) adapter).setItems(
                                    courses.getData().getLessons(),
                                    msg.arg2 == 1);
                        }

                        // The rebuild runs even if parsing failed, so the list then shows whatever
                        // was stored before.
                        adapter.clearItems();

                        // clearItems has already read finished, so this only affects later
                        // rebuilds.
                        adapter.setFinished(false);

                        // Runs for every code 11 reply, including ones that could not be parsed.
                        stopRefreshing();

                    } else if (msg.arg1 == 12){  //已发满足条件的Demo List<DemoInfo>
                        // For code 12 the reply's data is itself the DemoInfo list. Replace and
                        // append follow arg2 as for code 11.
                        NewBaseListModel<DemoInfo> demoInfos = DemoInfo.parse(result);

                        if (demoInfos != null && demoInfos.getData() != null) {
                            ((CourseManageFragment.CourseAdapter)adapter).setItems(demoInfos.getData(), msg.arg2 == 1);
                        }

                        adapter.clearItems();

                        adapter.setFinished(false);

                        stopRefreshing();

                    } else if (msg.arg1 == 15){ //获取器课程详情功能　确定 LessonDetail [可从LessonsEntity过来的]
                        // openLesson decides between launching directly and downloading. Because
                        // the arg2 cases below are empty, edit, record and preview all take that
                        // same path.
                        LessonDetail lessonDetail = LessonDetail.parse(result).getData();
                        openLesson(lessonDetail);

                        switch (msg.arg2){
                            case 0:    //编辑
                                break;
                            case 1:  //录制
                                break;
                            case 2:   //预览
                                break;
                        }
                    } else if (msg.arg1 == 16){  //获取演奏课程详情功能 确定 MaterialsEntity [可从DemoInfo过来的]
                        // If the parsed model is null nothing happens. If it has null data,
                        // openMaterial shows its parse-error toast.
                        NewBaseModel<MaterialsEntity> materialsEntityNewBaseModel = MaterialsEntity.parse(result);
                        if (materialsEntityNewBaseModel != null) {
                            MaterialsEntity materialsEntity = materialsEntityNewBaseModel.getData();

                            openMaterial(materialsEntity);
                        }
                    } else if (msg.arg1 == 17 || msg.arg1 == 13 || msg.arg1 == 14) { //删除demo 删除一个Lesson 提交审核 确定
                        // The v3 reply carries error 0 on success, else the server's message.
                        TmpModel reply = new Gson().fromJson(result, TmpModel.class);
                        // On error 0 the list is reloaded from the beginning. Otherwise the
                        // server's message is shown, or "操作失败" (operation failed) if there is
                        // none.
                        if (reply != null && reply.getError() == 0) {
                            // Code 14 is the review submission; codes 13 and 17 are deletions.
                            ToastUtil.showToast(getContext(), msg.arg1 == 14 ? "已提交审核" : "删除成功");
                            loadCourse(false, true);
                        } else {
                            ToastUtil.showToast(getContext(), reply != null && reply.getMessage() != null ? String.valueOf(reply.getMessage()) : "操作失败");
                        }
                    }
                } else {
                    LogUtil.logError(msg.toString());
                }
            }
        }
    };

    /**
     * 打开课件
     * @param item
     */
    void openMaterial(MaterialsEntity item) {
        if (item == null){
            ToastUtil.showToast(getContext(), "解析信息出错");
            return;
        }

        // The item is non-null here, so the builder returns a filled object with lessonType 2.
        DownloadLessonInfo downloadLessonInfo = buildMaterialDownloadInfo(item);
        // If the done lock file for this id and type exists, only a toast is shown. Unlike
        // openLesson, Unity is not started here.
        if (DownloadLessonsHelper.checkDoneLockFileExists(item.getId(), downloadLessonInfo.lessonType)){  //已经下载好了
            ToastUtil.showToast(getContext(), "课件已经下载进入Unity");
        } else{  //去下载吧
             Intent downloadIntent = DownloadListActivity.createIntent(getContext(), downloadLessonInfo);
            startActivity(downloadIntent);
        }
    }

    /**
     * 打开课程
     * @param item
     */
    void openLesson(LessonDetail item) {
        if (item == null){
            ToastUtil.showToast(getContext(), "解析课件信息出错");
            return;
        }
        DownloadLessonInfo downloadLessonInfo = buildLessonDownloadInfo(item);  //获取到的信息有可能为空,对应创建出来的文件也会是空

        if (downloadLessonInfo != null){
            // True when the lesson has no files to fetch.
            boolean isQuery = ListUtils.isEmpty(downloadLessonInfo.files);

            // Unity opens directly when the download is already done or there is nothing to
            // download. Otherwise the download screen receives the built info.
            if (DownloadLessonsHelper.checkDoneLockFileExists(downloadLessonInfo.id, downloadLessonInfo.lessonType) || isQuery){  //已经下载好了或没有文件 直接进入 Unity
                ToastUtil.showToast(getContext(), "课件已经下载进入Unity");
                startActivity(TestForUnity.createIntent(getContext(), downloadLessonInfo.id));
            } else{  //去下载课程
                Intent downloadIntent = DownloadListActivity.createIntent(getContext(), downloadLessonInfo);
                startActivity(downloadIntent);
            }
        }

    }

    /**
     * Builds download info with lessonType 2: one type 0 file for the material's URL, plus a type
     * 3 file for its score URL when a score exists. For example, a material with a score yields 2
     * files.
     */
    DownloadLessonInfo buildMaterialDownloadInfo(MaterialsEntity lessonDetail){
        DownloadLessonInfo lessonInfo = new DownloadLessonInfo();
        // A null input returns null, and the new object is discarded.
        if (lessonDetail == null){
            lessonInfo = null;
        } else{
            lessonInfo.id = lessonDetail.getId();  //id
            lessonInfo.name = lessonDetail.getName();  //名称
            lessonInfo.cover_url = lessonDetail.getCover_url();  //封面
            lessonInfo.lessonType = 2;
            lessonInfo.files = new ArrayList<>();

            DownloadLessonInfo.FileDataEntity file = new DownloadLessonInfo.FileDataEntity();
            file.type = 0;
            file.url = lessonDetail.getUrl();  // 课件 不需要伴奏

            lessonInfo.files.add(file);

            if (lessonDetail.getScore() != null){
                file = new DownloadLessonInfo.FileDataEntity();
                file.type = 3;
                file.url = lessonDetail.getScore().getUrl();

                lessonInfo.files.add(file);
            }

        }
        return lessonInfo;
    }

    /**
     * Builds download info with lessonType 0. The lesson video comes first, then the files of each
     * material in list order.
     */
    DownloadLessonInfo buildLessonDownloadInfo(LessonDetail lessonDetail){
        DownloadLessonInfo lessonInfo = new DownloadLessonInfo();
        if (lessonDetail == null){
            return null;
        } else{
            lessonInfo.id = lessonDetail.getId();  //id
            lessonInfo.name = lessonDetail.getName();  //名称
            lessonInfo.cover_url = lessonDetail.getCover_url();  //封面
            lessonInfo.lessonType = 0;
            lessonInfo.files = new ArrayList<>();  //需要下载的文件

            DownloadLessonInfo.FileDataEntity file = null;

            // The lesson video is added as a type 0 file only when its URL is non-empty.
            if (!TextUtils.isEmpty(lessonDetail.getVideo_url())){
                file = new DownloadLessonInfo.FileDataEntity();
                file.type = 0;
                file.url = lessonDetail.getVideo_url();

                lessonInfo.files.add(file);
            }


            List<MaterialsEntity> materials = lessonDetail.getMaterials();

            // Files are added according to each material's type string; null materials are
            // skipped. For example, a lesson with a video URL and one "score" material yields 1 +
            // 3 = 4 files.
            if (!ListUtils.isEmpty(lessonDetail.getMaterials())){
                int size = materials.size();
                for (int i = 0; i < size; i++) {
                    MaterialsEntity material = materials.get(i);

                    if (material != null){
                        switch (material.getType()){
                            // A score adds three files: the original and accompaniment URLs as
                            // type 1 and the score URL as type 3. These URLs are not checked for
                            // emptiness.
                            case "score":
                                file = new DownloadLessonInfo.FileDataEntity();

                                file.type = 1;
                                file.url = material.getOriginal_url();
                                lessonInfo.files.add(file);

                                file = new DownloadLessonInfo.FileDataEntity();
                                file.type = 1;
                                file.url = material.getAccompaniment_url();
                                lessonInfo.files.add(file);

                                file = new DownloadLessonInfo.FileDataEntity();
                                file.type = 3;
                                file.url = material.getUrl();
                                lessonInfo.files.add(file);


                                break;
                            case "image":  //图片
                                file = new DownloadLessonInfo.FileDataEntity();

                                file.type = 2;  //图片
                                file.url = material.getUrl();
                                lessonInfo.files.add(file);
                                break;
                            case "video":  //视频
                                file = new DownloadLessonInfo.FileDataEntity();

                                file.type = 0;  //视频
                                file.url = material.getUrl();
                                lessonInfo.files.add(file);
                                break;
                            case "tuner":  //视奏
                                // The videos are a list of groups of paths. Every non-empty path
                                // becomes a type 0 file, so groups [["a", ""], ["b"]] give 2
                                // files.
                                if (!ListUtils.isEmpty(material.getVideos())){
                                    int groupCount = material.getVideos().size();
                                    for (int j = 0; j < groupCount; j++) {
                                        List<String> videoGroup = material.getVideos().get(j);
                                        if (!ListUtils.isEmpty(videoGroup)){
                                            int pathCount = videoGroup.size();
                                            for (int k = 0; k < pathCount; k++) {
                                                String path = videoGroup.get(k);
                                                if (!TextUtils.isEmpty(path)){
                                                    file = new DownloadLessonInfo.FileDataEntity();
                                                    file.type = 0;  //视频
                                                    file.url = path;
                                                    lessonInfo.files.add(file);
                                                }
                                            }
                                        }
                                    }
                                }

                                break;
                            // A demo adds its video as type 0. If it has a score, it also adds the
                            // same three score files as the "score" case.
                            case "demo":  //演奏视频
                                file = new DownloadLessonInfo.FileDataEntity();

                                file.type = 0;  // 演奏视频
                                file.url = material.getUrl();
                                lessonInfo.files.add(file);

                                if (material.getScore() != null) {

                                    file = new DownloadLessonInfo.FileDataEntity();
                                    file.type = 1;
                                    file.url = material.getScore().getOriginal_url();
                                    lessonInfo.files.add(file);

                                    file = new DownloadLessonInfo.FileDataEntity();
                                    file.type = 1;
                                    file.url = material.getScore().getAccompaniment_url();
                                    lessonInfo.files.add(file);

                                    file = new DownloadLessonInfo.FileDataEntity();
                                    file.type = 3;
                                    file.url = material.getScore().getUrl();
                                    lessonInfo.files.add(file);
                                }

                                break;
                            // Any other material type adds no files.
                            default:
                                break;
                        }
                    }

                }
            }
        }

        return lessonInfo;
    }

    @Override
    public void onDestroy() {
        // Pending requests are not cancelled here. The Handler's isAdded check drops replies that
        // arrive later.
        super.onDestroy();
    }

    //////////////////////////////////////////相关的端口请求/////////////////////////////////////

    void requestMaterial(int mMaterialId, int mType) {
        // The id is sent as a string. 16 and the mode are passed to MessageObj.obtain, matching
        // the Handler's code 16 branch and its use of arg2.
        Api.getInstance().getMaterial(mMaterialId + "", MessageObj.obtain(handler, 16, mType));
    }

    void deleteMaterial2(int mID) {
        // Passes code 17 with a fixed second value of 1, matching the Handler's delete/review
        // branch.
        Api.getInstance().deleteMaterial(mID + "", MessageObj.obtain(handler, 17, 1));
    }

    void requestLessonDetail(int mLessonId, int mType) {
        // Code 15 matches the Handler branch that parses a LessonDetail. The boolean arguments are
        // passed through unchanged.
        Api.getInstance().getLessonDetail(false, mLessonId + "", true, MessageObj.obtain(handler, 15, mType));
    }

    void deleteLesson2(int mDeleteLessonId) {
        // Code 13 shares the Handler branch with 14 and 17, which reloads the list on success.
        Api.getInstance().deleteLesson(mDeleteLessonId + "", MessageObj.obtain(handler, 13, 1));
    }

    void submitReview(int mApplyTaskID) {
        // Code 14 makes the success toast read "已提交审核" (submitted for review) instead of the
        // delete message.
        Api.getInstance().postApply(mApplyTaskID + "", MessageObj.obtain(handler, 14, 1));

    }

    /**
     * The cache flag is forwarded unchanged. fromBegin becomes 1 and false becomes 2, so the
     * Handler replaces rows on 1 and appends on 2. For example, loadCourse(false, false) would
     * append.
     */
    void loadCourse(boolean cache, boolean fromBegin) {
        // "tutorial" and "demos" ignore courseId and pass an empty string.
        if (uiType.equals("tutorial")) {
            Api.getInstance().getMyTutorial(cache, "", MessageObj.obtain(handler, 11,
                    fromBegin ? 1 : 2));  //已发课程
        } else if (uiType.equals("demos")) {
            Api.getInstance().getMyDemo(cache, "", MessageObj.obtain(handler, 12,
                    fromBegin ? 1 : 2));  //已发满足条件的Demo List<DemoInfo>
        } else {
            // Any other uiType loads the course detail for courseId. Its reply uses the same code
            // 11 as "tutorial", so its lessons fill the list the same way.
            Api.getInstance().getCourseDetail(cache, courseId, MessageObj.obtain(
                    handler, 11, fromBegin ? 1 : 2));  //获取进行中课程 获取历史课程
        }
    }

    /////////////////////////////////////// Tab Menu/////////////////////////////////
    void initTabMenu() {
        // Texts, colors and listeners are three lists matched by index. Entry i of each belongs to
        // menu item i, so their orders must stay in step: edit, record, preview, submit for
        // review, delete.
        tabMenu = new CourseMenuDialog(getContext());
        List<String> texts = new ArrayList<>();  //tab_menu dialog list item text
        texts.add("编辑");
        texts.add("录制");
        texts.add("预览");
        texts.add("提交审核");
        texts.add("删除");

        List<View.OnClickListener> listeners = new ArrayList<>(); //condition for item text
        listeners.add(editListener);
        listeners.add(recordListener);
        listeners.add(previewListener);
        listeners.add(reviewListener);
        listeners.add(deleteListener);

        List<Integer> textRes = new ArrayList<>();
        // Edit and record use the main tab color, preview and submit use text_color_6, and delete
        // is red.
        textRes.add(R.color.main_tab_color);
        textRes.add(R.color.main_tab_color);
        textRes.add(R.color.text_color_6);
        textRes.add(R.color.text_color_6);
        textRes.add(R.color.red);
        tabMenu.setItems(texts, textRes, listeners);
    }
}

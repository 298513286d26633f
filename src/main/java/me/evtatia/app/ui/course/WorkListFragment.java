/*
 * Shows a user's works as one list built from two sources: works not yet saved, read from local
 * storage on a background thread, and works fetched page by page from the server. Both results
 * arrive on the fragment's handler, which stores them in the adapter and calls clearItems to
 * rebuild the rows, so the two loads may finish in either order. The adapter sorts the merged
 * works, drops duplicates by _id or job_id, and frames them with a top divider and, when the
 * finished flag is set, a footer. Long-pressing a row opens an action sheet; its delete path goes
 * through a confirm dialog to deleteWork, which either removes a local work at once or calls the
 * server and finishes in WrhHandleMessage.
 */
package me.evtatia.app.ui.course;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.FeedItemRemovedEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.dialog.ConfirmDialog;
import me.evtatia.app.ui.dialog.WorkActionDialog;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.utils.MessageObj;

public class WorkListFragment extends BaseRecyclerFragment {
    /**
     * Holds the uid argument as a string; it stays empty when the fragment has no arguments, and
     * getActivityHost then picks the no-works tip.
     */
    protected String userId = "";
    /**
     * The work last passed to deleteWork, kept on the fragment so the asynchronous delete response
     * and the hasrank retry dialog can find it later.
     */
    private WorkInfo selectedWork;
    @Override
    public TypedListAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * Stores the uid as a decimal string under "uid", so 42 becomes "42", which onCreate reads
     * back into userId.
     */
    public static WorkListFragment newInstance(long uid) {
        WorkListFragment f = new WorkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", (uid + ""));
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("uid");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load as soon as the view exists, so the list fills without a pull to
        // refresh.
        onRefresh();
    }

    @Override
    public String getActivityHost() {
        // Picks the empty-list tip: the own-works text when userId equals the signed-in uid
        // ignoring case, for example "42" against uid 42, otherwise the no-works text.
        boolean isThis = false;
        if (!TextUtils.isEmpty(userId)) {
            isThis = userId.equalsIgnoreCase(EvtaTiaApplication.getInstance().getUid() + "");
        }
        return getString(isThis ? R.string.tip_mime_work : R.string.tip_no_works);
    }

    public WorkListAdapter newAdapter() {
        return new WorkListAdapter();
    }

    @Override
    public void onLoad() {
        // Loads the next page, appending after lastId without clearing the list and without the
        // animation flag.
        requestList(false, false);
    }

    @Override
    public void onRefresh() {
        // The local read runs on its own thread while the remote request is in flight; each result
        // triggers a full rebuild from both stored lists, so neither load waits for the other.
        new Thread(loadWorksTask).start();
        requestList(true, true);
    }

    private void requestList(boolean isRefresh, boolean animate) {
        // A refresh sends an empty last_id to start from the first page, while paging sends the
        // lastId saved from the previous response; the page size is 20.
        String last_id = isRefresh ? "" : lastId;
        // The handler's case 11 compares arg2 with 1 to choose between replacing and appending the
        // remote list, matching the 1 passed here for a refresh and the 2 for a page.
        Api.getInstance().requestRecordList(animate, userId, 20, last_id, MessageObj.obtain(handler, 11, isRefresh ? 1 : 2, false));
    }

    /**
     * Adapter that keeps the local and remote lists apart and derives its rows from them; it also
     * owns the action sheet and confirm dialog and receives delete responses as a MessageListener.
     */
    class WorkListAdapter extends TypedListAdapter implements MessageListener {
        private final List<WorkInfo> unsavedWorks = new ArrayList<>();
        private final List<WorkInfo> remoteWorks = new ArrayList<>();
        /**
         * Maps each shown work's key, _id or job_id when _id is empty, to its media URL;
         * clearItems rebuilds it and uses it to spot duplicates.
         */
        private HashMap<String, String> mediaUrlById = new HashMap<>();
        /**
         * Wraps this adapter for the Api.ApiCallBack of delete requests, whose responses are
         * handled in WrhHandleMessage.
         */
        private WeakHandler<WorkListAdapter> callbackHolder = new WeakHandler<>(this);
        private Dialog deleteDialog;
        private WorkActionDialog actionSheet;
        private ConfirmDialog confirmDialog;

        public WorkListAdapter() {
            // The dialogs are built from getActivity(), so the adapter has to be created while the
            // fragment is attached to an activity.
            actionSheet = new WorkActionDialog(getActivity());
            //设置actionSheet item监听事件
            actionSheet.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                    // Hands the action sheet's list on unchanged; the sure button below reads
                    // index 0 as the work and index 1 as its row position, the order set in the
                    // long-click listener.
                    confirmDialog.setItems(actionSheet.getItems());
                    confirmDialog.show();
                }
            });
            actionSheet.getSendButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                    List<Object> items = actionSheet.getItems();
                    // Converts the chosen work to a WorkInfor and, only when that yields one,
                    // opens the feed composer with it.
                    WorkInfor info = WorkInfor.init((WorkInfo) items.get(0));
                    if(info != null) {
                        if(info.getMediatype() == 0) {
                            getActivity().startActivity(AddFeedActivity.getSavedWorkIntent(getActivity(), info, null, false));
                        } else {
                            getActivity().startActivity(AddFeedActivity.getSavedWorkIntent(getActivity(), info, null, false));
                        }
                    }
                }
            });
            actionSheet.getSendToTeacherButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                    ToastUtil.showToast("发送给老师");

                }
            });
            //删除confirmDialog
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setRemindInfo(getActivity().getString(R.string.works_detele_remind_txt));
            confirmDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.getSureButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes using the work and position stored at long-press time, then closes
                    // the dialog.
                    deleteWork((WorkInfo)confirmDialog.getItems().get(0),
                            (Integer)confirmDialog.getItems().get(1));
                    confirmDialog.dismiss();
                }
            });
        }


        @Override
        public void WrhHandleMessage(Message msg) {
            // Reacts only to messages with arg1 11 and what 1; obj is read as the server's reason
            // string.
            if (msg.arg1 == 11 && msg.what == 1) {
                String reason = (String) msg.obj;
                // A reason containing "hasrank" asks the user again instead of removing the row;
                // confirming repeats deleteFeed for selectedWork with 1 where deleteWork sends 0,
                // and its response comes back here through the same callback.
                if (!TextUtils.isEmpty(reason) && reason.contains("hasrank")) {
                    deleteDialog = DisplayUtils.createDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.fdelete_challenge_tips), getActivity().getString(com.hyphenate.easeui.R.string.delete), null, getActivity().getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(deleteDialog);
                            if (selectedWork != null) {
                                Api.getInstance().deleteFeed(selectedWork.get_id(), selectedWork.getType(), selectedWork.getMid(), 0, selectedWork.getScore(), 1, new Api.ApiCallBack(callbackHolder, 11, 0));
                            }

                        }
                    }, null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(deleteDialog);
                        }
                    });
                } else {
                    // Any other reason counts as a completed delete: the removal is posted on the
                    // event bus, the work is dropped from the remote list, and the rows are
                    // rebuilt.
                    EvtaTiaApplication.getEventBus().post(new FeedItemRemovedEvent(selectedWork.getId(), true, false));
                    WorkInfo selectedWork = WorkListFragment.this.selectedWork;
                    if (selectedWork != null) {
                        // The key is _id, or job_id when _id is empty, the same key that
                        // clearItems uses.
                        String id = !TextUtils.isEmpty(selectedWork.get_id()) ? selectedWork.get_id() : selectedWork.getJob_id();
                        mediaUrlById.remove(id);
                    }
                    remoteWorks.remove(selectedWork);
                    clearItems();
                    ToastUtil.showToast(R.string.success);
                }
            }
        }

        /**
         * Replaces the local list, and a null list leaves it empty; the rows change only on the
         * next clearItems.
         */
        public void setUnsavedWorks(List<WorkInfo> unsavedWorks) {
            this.unsavedWorks.clear();
            if (unsavedWorks != null) {
                this.unsavedWorks.addAll(unsavedWorks);
            }
        }

        /**
         * A refresh empties the remote list before adding, so a null refresh result leaves it
         * empty, while a page appends; the rows change only on the next clearItems.
         */
        public void addRemoteWorks(List<WorkInfo> remoteWorks, boolean isRefresh) {
            if (isRefresh) {
                this.remoteWorks.clear();
            }
            if (remoteWorks != null) {
                this.remoteWorks.addAll(remoteWorks);
            }
        }

        @Override
        public void clearItems() {
            final List<WorkInfo> workInfos = new ArrayList<>();
            // Unsaved works go in first, and Collections.sort is stable, so when an unsaved and a
            // remote work compare equal the unsaved one stays ahead and, if they share a key, is
            // the row kept.
            workInfos.addAll(unsavedWorks);
            workInfos.addAll(remoteWorks);
            Collections.sort(workInfos);
            // Cleared here so the duplicate check below sees only the current lists.
            mediaUrlById.clear();
            items.clear();
            items.add(TypedItem.create(2, DividerViewHolder.DividerStyle.DIVIDER_TP_8DP));
            if (workInfos != null && !workInfos.isEmpty()) {
                for (WorkInfo model : workInfos) {
                    // The first occurrence of a key wins, which drops duplicates. The key is _id,
                    // or job_id when _id is empty. For example, two works with _id "a" give a single row.
                    String key = !TextUtils.isEmpty(model.get_id()) ? model.get_id() : model.getJob_id();
                    if (!mediaUrlById.containsKey(key)) {
                        mediaUrlById.put(key, model.getMediaUrl());
                        items.add(TypedItem.create(1, model));
                    }
                }
            }

            // finished is set by the handler from whether the last response's last_id differs from
            // "0".
            if (finished)
                items.add(TypedItem.create(3, null));
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = new WorkViewHolder(getActivity(), viewGroup);
                    break;
                case 3:
                    FooterViewHolder footerHolder = new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.z_footer_view, viewGroup, false), recyclerView, refreshListener);
                    holder = footerHolder;
                    // Kept in the base adapter's footerHolder field as well as returned.
                    this.footerHolder = footerHolder;
                    break;
                case 2:
                    holder = new DividerViewHolder(viewGroup);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            switch (getItemViewType(position)) {
                case 1: {
                    final WorkInfo info = (WorkInfo) getItem(position);
                    final WorkViewHolder workViewHolder = (WorkViewHolder) viewHolder;
                    if (info != null) {
                        workViewHolder.nameView.setText(info.getName());
                        // localType 1 marks a work stored on the device: its cover is a file path
                        // loaded with the file scheme prefix, and its upload mark is hidden below.
                        if (info.getLocalType() == 1) {
                            ImageLoader.loadFileImage(getActivity(), workViewHolder.cover, Constants.FileScheme + info.getImageUrl(), 0, 100);
                        } else {
                            ImageLoader.loadImageDefault(getActivity(), workViewHolder.cover, info.getImageUrl());
                        }
                        String worksType = getActivity().getString(R.string.video_works);
                        String audioWorks = getActivity().getString(R.string.audio_works);
                        // Shows the level unless the type is 4; type-4 works show the video label
                        // when media_type is 1, otherwise the audio label.
                        String levelOrType = info.getType() != 4 ? info.getLevel() :  (info.getMedia_type() == 1 ? worksType : audioWorks);
                        workViewHolder.title1View.setText(levelOrType);
                        workViewHolder.title2View.setText(TimeUtil.timeAgo(info.getTime()));
                        workViewHolder.title3View.setText(Formatter.formatFileSize(getActivity(), info.getSize()));

                        // The tag lets WorkViewHolder.onClick find this row's work.
                        workViewHolder.contentView.setTag(info);

                        workViewHolder.uploadMark.setVisibility(info.getLocalType() == 1 ? View.GONE : View.VISIBLE);
                        workViewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The order work, position, holder is what the send and confirm
                                // buttons read back by index; the position is the one captured at
                                // this bind.
                                List<Object> items = new ArrayList<>();
                                items.add(info);
                                items.add(position);
                                items.add(workViewHolder);
                                actionSheet.setItems(items);
                                // For example, a saved work at 50 percent upload shows the send
                                // button, a saved work at 0 or 100 percent hides it, and an
                                // unsaved work always shows it.
                                int percent = info.getUploadPercent();
                                boolean sendVisible = !info.isSave() || (percent > 0 && percent < 100);//是否发送到广场
                                // Sending to a teacher is offered only for works with a score above zero.
                                boolean sendToTeacherVisible = info.getScore() > 0;
                                actionSheet.setButtonsVisible(sendVisible, sendToTeacherVisible);
                                return true;
                            }
                        });
                    }

                    // getSwipeLayoutResourceId returns 0. findViewById(0) therefore finds nothing, and the
                    // swipe binding is skipped.
                    SwipeLayout swipeLayout = (SwipeLayout) workViewHolder.itemView.findViewById(getSwipeLayoutResourceId(position));
                    if (swipeLayout != null) {
                        this.swipeManager.bindView(workViewHolder.itemView, position);
                    }
                    break;
                }
                case 2:
                    DividerViewHolder dividerViewHolder = (DividerViewHolder) viewHolder;
                    // The divider style itself is the item at this position, as added at the top
                    // by clearItems.
                    DividerViewHolder.DividerStyle style = (DividerViewHolder.DividerStyle) getItem(position);
                    dividerViewHolder.bind(style);
                    break;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return 0;
        }

        /**
         * Stores the work in selectedWork first, since the server's delete response arrives later
         * in WrhHandleMessage and reads it from there.
         */
        private void deleteWork(WorkInfo work, int position) {
            if(work != null) {
                selectedWork = work;
                // Works not stored on the device are deleted on the server with 0 as the sixth
                // argument, and their row stays until the response arrives.
                if (selectedWork.getLocalType() != 1) {
                    Api.getInstance().deleteFeed(selectedWork.get_id(), selectedWork.getType(), selectedWork.getMid(), 0, selectedWork.getScore(), 0, new Api.ApiCallBack(callbackHolder, 11, 0));

                } else {
                    // A local work is deleted on the device by its job_id and media URL, removed
                    // from the unsaved list, and the rows are rebuilt at once with no server call.
                    WorkInfor.deleteWork(getActivity(), selectedWork.getJob_id(), selectedWork.getMediaUrl());
                    // Reads the row at the position saved at long-press time to drop its key from
                    // mediaUrlById.
                    WorkInfo model = (WorkInfo) adapter.getItem(position);
                    if (model != null) {
                        String id = !TextUtils.isEmpty(model.get_id()) ? model.get_id() : model.getJob_id();
                        mediaUrlById.remove(id);
                    }
                    unsavedWorks.remove(work);
                    clearItems();
                }
            }
        }

    }


    /**
     * Holder for one work row; it looks up its views from works_list_item once and handles taps on
     * the content area.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FragmentActivity activity;

        View contentView;
        ImageView cover;
        TextView nameView;
        TextView title1View;
        TextView title2View;
        TextView title3View;
        ImageView coverVideoMark;
        ImageView coverAudioMark;
        ImageView uploadMark;

        public WorkViewHolder(FragmentActivity activity, ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.works_list_item, viewGroup, false));
            this.activity = activity;
            contentView = itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            coverVideoMark = (ImageView) itemView.findViewById(R.id.cover_mark_vedio);
            coverAudioMark = (ImageView) itemView.findViewById(R.id.cover_mark_audio);
            nameView = (TextView) itemView.findViewById(R.id.name);
            title1View = (TextView) itemView.findViewById(R.id.title1);
            title2View = (TextView) itemView.findViewById(R.id.title2);
            title3View = (TextView) itemView.findViewById(R.id.title3);
            uploadMark = (ImageView) itemView.findViewById(R.id.imv_upload);
            contentView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The work comes from the tag set in onBindViewHolder.
            WorkInfo work = (WorkInfo) v.getTag();
            if (v.equals(contentView)) {
                // Only works not stored on the device open the detail screen, passing the work,
                // its _id and type and the signed-in uid; tapping a local work does nothing.
                if (work != null && work.getLocalType() != 1) {
                    activity.startActivity(FeedDetailActivity.createWorkIntent(activity, work.get_id(), work, EvtaTiaApplication.getInstance().getUid(), work.getType(), true));
                }
            }
        }
    }

    /**
     * Runs off the main thread: reads the unsaved works, converts each to WorkInfo and posts the
     * list to handler with arg1 22, so the adapter is touched only on the handler's thread; an
     * empty result still posts an empty list.
     */
    private Runnable loadWorksTask = new Runnable() {
        @Override
        public void run() {
            List<WorkInfor> remoteWorks = WorkInfor.getMyWorksNotSaved(getContext());
            List<WorkInfo> models = new ArrayList<>();
            if (!ListUtils.isEmpty(remoteWorks)) {
                for (WorkInfor model : remoteWorks) {
                    WorkInfo feedModel = WorkInfo.init(model);
                    models.add(feedModel);
                }
            }
            Message message = handler.obtainMessage();
            message.obj = models;
            message.arg1 = 22;
            handler.sendMessage(message);
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; it dispatches on arg1, 22
     * for local works and 11 for remote pages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 22: {
                    List<WorkInfo> unsavedWorks = (List<WorkInfo>) msg.obj;
                    ((WorkListAdapter) adapter).setUnsavedWorks(unsavedWorks);
                    adapter.clearItems();
                    break;
                }
                case 11: {
                    if (msg.what == 1) {
                        // The TypeToken keeps the generic type APIData<List<WorkInfo>> so the
                        // response can be parsed into it.
                        Type type = new TypeToken<APIData<List<WorkInfo>>>() {
                        }.getType();
                        APIData<List<WorkInfo>> data = (APIData<List<WorkInfo>>) Api.isHttpResponseSuccess(type, msg);
                        if (data != null) {
                            List<WorkInfo> val = data.getData();
                            // Saved for the next onLoad, which sends it as last_id.
                            lastId = data.last_id;
                            ((WorkListAdapter) adapter).addRemoteWorks(val, msg.arg2 == 1);
                            adapter.setFinished(!"0".equals(lastId));
                            adapter.clearItems();
                        }
                    }
                }
                break;
            }

            // Runs after every message, including failed remote responses, so the refresh spinner
            // always stops; the tips view shows only when the adapter has no items.
            swipeRefresh.setRefreshing(false);
            tipsView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

    };

}

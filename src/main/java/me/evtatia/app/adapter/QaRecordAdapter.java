/*
 * Shows a paged list of records in a RecyclerView: a single login-prompt row while the user is
 * logged out, and otherwise an optional summary row, one row per record, and a footer row when the
 * finished flag is set. getItemCount, getItemViewType and getRecord share the same position
 * arithmetic, where a summary shifts records down by one and the footer sits last, so a change to
 * one must be mirrored in the others. Callers feed pages through replaceRecords and set the
 * summary with setSummary, and view types 0 to 4 pick which holder onCreateViewHolder inflates. A
 * tap on a record row opens a different screen depending on the record's state and type, and a tap
 * on the summary row opens the wallet.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.hyphenate.chatuidemo.ui.CallActivity;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.QaRecords;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.DescViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.activity.AskActivity;
import me.evtatia.app.ui.activity.PayActivity;
import me.evtatia.app.ui.activity.QaDetailActivity;
import me.evtatia.app.ui.activity.RatingActivity;
import me.evtatia.app.ui.activity.wallet.MyWalletActivity;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.widget.refresh.OnRefreshListener;

/**
 * Extends the base refresh adapter, whose footerHolder, recyclerView, refreshListener, finished
 * and resetFooter are used here without being declared in this class.
 */
public class QaRecordAdapter extends BaseRefreshAdapter {
    /**
     * Indexed directly by a record's state, so every bound record's state must lie in 0 to 7 or
     * onBindViewHolder throws ArrayIndexOutOfBoundsException.
     */
    public final static String[] STATUS_TEXTS = new String[]{"未支付", "已支付", "未完成", "已解答", "已评价", "已完成", "已退款", "正在退款"};
    /**
     * Holds every page loaded so far in display order; record rows map onto it through getRecord.
     */
    private final List records = new ArrayList();
    /**
     * Kept for inflating the login row, reading colors and starting activities from click
     * handlers.
     */
    private Context context;

    public QaRecordAdapter(Context context, RecyclerView view) {
        super(view);
        this.context = context;
    }

    /**
     * With isRefresh the list is replaced, otherwise the page is appended, e.g. 20 loaded plus a
     * page of 10 gives 30. A null page with isRefresh leaves the list empty, and the whole list is
     * rebound either way.
     */
    public void replaceRecords(List records, boolean isRefresh) {
        if (isRefresh) {
            this.records.clear();
        }
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int style = 0;
        // Logged out, every position is the login prompt, matching getItemCount's count of one.
        if (!EvtaTiaApplication.getInstance().isLoggedIn()) {
            style = 4;
        } else if (position == 0 && summary != null) {
            // While showSummary is false the summary row uses the user expense layout (type 3);
            // when true it stays at type 0, the income layout.
            if (!showSummary) {
                style = 3;
            }
        } else {
            // With finished the last position is the footer: a summary, 3 records and finished
            // give a count of 5, positions 1 to 3 are records and 4 is the footer. Without
            // finished every remaining position is a record, so type 2 is never returned.
            if (position < getItemCount() - (finished ? 1 : 0)) {
                style = 1;
            } else {
                style = 2;
            }
        }
        return style;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {//通过判断显示类型，来创建不同的View
            case 0:
                holder = new SummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_teacher_income_record, parent, false));
                break;
            case 1:
                holder = new QaRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_qa_list_item, parent, false));
                break;
            case 2:
                // The footer holder is also stored in the inherited field so resetFooter can
                // update it when the footer is bound.
                holder = footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                break;
            case 3:
                holder = new SummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_user_expense_record, parent, false));
                break;
            case 4:
                holder = new DescViewHolder(LayoutInflater.from(context).inflate(R.layout.view_add_item, parent, false));
                break;
        }
        // A view type outside 0 to 4 returns a null holder.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DescViewHolder) {
            ((DescViewHolder) holder).bind("请先登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvtaTiaApplication.getInstance().requireLogin(context);
                }
            });
        } else if (holder instanceof SummaryViewHolder) {//设置摘要内容
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The span covers only the last character, the unit, e.g. 12 gives a four-character
            // text with the 0.68 size applied to index 3 only.
            String count = summary.getAccept_count() + " 单";
            ssb.append(count);
            ssb.setSpan(new RelativeSizeSpan(0.68f), count.length() - 1, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((SummaryViewHolder) holder).acceptCountView.setText(ssb);
            // Clearing empties the builder so each count view gets only its own text and span.
            ssb.clear();
            count = summary.getRefused_count() + " 单";
            ssb.append(count);
            ssb.setSpan(new RelativeSizeSpan(0.68f), count.length() - 1, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((SummaryViewHolder) holder).refuseCountView.setText(ssb);
            ssb.clear();
            ssb.append("￥ " + summary.getMoneys());
            // Shrinks only the currency sign at index 0; the amount keeps full size.
            ssb.setSpan(new RelativeSizeSpan(0.68f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((SummaryViewHolder) holder).moneyView.setText(ssb);
        } else if (holder instanceof QaRecordViewHolder) {
            QaRecordViewHolder qaRecordHolder = (QaRecordViewHolder) holder;
            // Returns null when logged out, the list is empty or the position is past the last
            // record, in which case only the tag below is set.
            QaRecords.QaRecord record = (QaRecords.QaRecord) getRecord(position);
            if (record != null) {
                ImageLoader.loadImageDefault(context, qaRecordHolder.avatarView, record.getAvatar());
                ImageLoader.bindUserName(qaRecordHolder.nicknameView, record.getNickname(), record.getSex(), record.getVip_level());
                if (record.getVip_level() > 0) {
                    qaRecordHolder.vipIcon.setVisibility(View.VISIBLE);
                    ImageLoader.setVipLevel(qaRecordHolder.vipIcon, record.getVip_level());
                } else {
                    qaRecordHolder.vipIcon.setVisibility(View.GONE);
                }
                ImageLoader.setCallTypeLabel(qaRecordHolder.typeView, record.getQtype());
                String time = TimeUtil.timeAgo((long) record.getTime());
                qaRecordHolder.timeView.setText(time);
                ImageLoader.setCallInfo(qaRecordHolder.orderView, record.getQtype(), record.getPrice(), record.getLtime(), false);
                // The countdown appears only for state 2 with seconds left on records whose type
                // is not 1, e.g. 45 remaining seconds shows "(45s)"; otherwise the text is cleared
                // so a recycled row shows no stale value.
                if (record.getState() == 2 && record.getSurplus_second() > 0 && record.getQtype() != 1) {
                    qaRecordHolder.timeLeftView.setText("(" + record.getSurplus_second() + "s)");
                } else {
                    qaRecordHolder.timeLeftView.setText("");
                }
                // States 3, 4 and 5 are colored green and all other states brown; the next steps
                // may still override the text and color.
                if (record.getState() < 6 && record.getState() >= 3) {
                    qaRecordHolder.statusView.setTextColor(context.getResources().getColor(R.color.green_color));
                } else {
                    qaRecordHolder.statusView.setTextColor(context.getResources().getColor(R.color.text_color_brown));
                }
                qaRecordHolder.statusView.setText(STATUS_TEXTS[record.getState()]);
                // A pending follow-up overrides the state label and forces the brown color.
                if (record.is_zgent()) {
                    qaRecordHolder.statusView.setTextColor(context.getResources().getColor(R.color.text_color_brown));
                    qaRecordHolder.statusView.setText("有新的追问");
                }
                // When the current user is neither the record's quid nor its auid, this label wins
                // over both earlier texts while keeping whatever color was set before.
                if (record.getQuid() != EvtaTiaApplication.getInstance().getUid()
                        && EvtaTiaApplication.getInstance().getUid() != record.getAuid()) {
                    qaRecordHolder.statusView.setText("已付费查看");
                }
                ImageLoader.setTeacherIcon(qaRecordHolder.masterIcon, 0);
            }
            // onClick reads this position back to look up the record; the tag is set even when no
            // record was found, and the click then does nothing.
            qaRecordHolder.containerView.setTag(position);
        } else if (holder instanceof FooterViewHolder) {
            resetFooter();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Logged in, the count is records plus one footer when finished plus one summary when
        // present; logged out it is exactly one login row.
        if (EvtaTiaApplication.getInstance().isLoggedIn()) {
            count += records.size();
            count += finished ? 1 : 0;
            count += summary == null ? 0 : 1;
        } else {
            count++;
        }
        return count;
    }

    private Object getRecord(int index) {
        if (EvtaTiaApplication.getInstance().isLoggedIn()) {
            if (!ListUtils.isEmpty(records)) {
                // The summary row takes position 0, so with a summary position 1 maps to records
                // index 0. Callers pass only record-row positions, so the shifted index is never
                // negative.
                if ((index - (summary == null ? 0 : 1)) < records.size()) {
                    return records.get(index - (summary == null ? 0 : 1));
                }
            }
        }
        return null;
    }

    @Override
    public void setRefreshListener(OnRefreshListener listener) {
        super.setRefreshListener(listener);
    }

    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
    }

    private boolean showSummary;
    /**
     * A non-null summary adds a leading row and shifts every record position by one.
     */
    private QaRecords.SummEntity summary;

    /** The summary row shown first; the caller refreshes the list. */
    public void setSummary(QaRecords.SummEntity summary) {
        // Nothing is rebound here; until the list is notified, getItemCount and the displayed rows
        // can disagree.
        this.summary = summary;
    }

    /**
     * Caches one record row's views and handles taps on its container, reading the record back
     * through the position tag.
     */
    class QaRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView timeView;
        private TextView typeView;
        private TextView orderView;
        private ImageView masterIcon;
        private RelativeLayout containerView;
        private TextView statusView;
        private TextView timeLeftView;
        private ImageView vipIcon;

        public QaRecordViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            containerView = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            orderView = (TextView) itemView.findViewById(R.id.tv_order);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            masterIcon = (ImageView) itemView.findViewById(R.id.imv_master);
            timeLeftView = (TextView) itemView.findViewById(R.id.tv_time_left);
            vipIcon = (ImageView) itemView.findViewById(R.id.imv_vip);
            containerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_container:
                    // The instanceof check also rejects a null record, so taps on rows without
                    // data are ignored.
                    if (v.getTag() instanceof Integer && getRecord((Integer) v.getTag()) instanceof QaRecords.QaRecord) {
                        QaRecords.QaRecord record = (QaRecords.QaRecord) getRecord((Integer) v.getTag());
                        // State 0 opens payment regardless of the record's type.
                        if (record.getState() == 0) {
                            context.startActivity(PayActivity.createIntent(context, record.getAuid() + "", record.getQtype(), record.getPrice(), record.getLtime()));
                        } else if (record.getQtype() == 1) {
                            switch (record.getState()) {
                                case 1:
                                    context.startActivity(AskActivity.newQaIntent(context, record.getQaid(), record.getUid() + "", 0));
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    context.startActivity(QaDetailActivity.newIntentForPaid(context, record.getQaid()));
                                    break;
                            }
                        } else {
                            switch (record.getState()) {
                                case 1:
                                case 2:
                                    // For other types in states 1 and 2, an online record triggers
                                    // the online check and opens the call screen; otherwise the
                                    // record's offline message is shown as a toast if it is
                                    // non-empty.
                                    if (record.isOn_line()) {
                                        Api.getInstance().checkEaseOnLine(record.getUid() + "", record.getQtype());
                                        context.startActivity(CallActivity.newInstance(context, record.getQaid(), null, record.getUid() + "", record.getLtime(), record.getQtype(), record.is_ask(), false));
                                    } else {
                                        if (!TextUtils.isEmpty(record.getOn_line_message())) {
                                            ToastUtil.showDefaultToast(context, record.getOn_line_message(), Toast.LENGTH_SHORT);
                                        }
                                    }
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    // Packs the record into the rating request, mapping ltime to
                                    // roleCode and qtype to actionCode.
                                    RatingActivity.OrderInfo orderInfo = new RatingActivity.OrderInfo();
                                    orderInfo.teacherId = record.getAuid() + "";
                                    orderInfo.avatar = record.getAvatar();
                                    orderInfo.nickname = record.getNickname();
                                    orderInfo.roleCode = record.getLtime();
                                    orderInfo.price = record.getPrice();
                                    orderInfo.qaId = record.getQaid();
                                    orderInfo.actionCode = record.getQtype();
                                    // The last flag is true only when is_ask is set and the state
                                    // is exactly 3, e.g. state 4 with is_ask gives false.
                                    context.startActivity(RatingActivity.newIntentForOrder(context, orderInfo, record.is_ask() && record.getState() == 3));
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shared by view types 0 and 3, so both inflated layouts must contain tv_accept, tv_refuse,
     * tv_money and ll_container, or the constructor fails on the missing container.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView acceptCountView;
        private TextView refuseCountView;
        private TextView moneyView;
        private LinearLayout containerLayout;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            acceptCountView = (TextView) itemView.findViewById(R.id.tv_accept);
            refuseCountView = (TextView) itemView.findViewById(R.id.tv_refuse);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_container);
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the container has this listener attached, so a tap on it opens the wallet
            // screen.
            if (v.equals(containerLayout)) {
                context.startActivity(MyWalletActivity.createIntent(context));
            }
            if (v.equals(acceptCountView)) {
            } else if (v.equals(refuseCountView)) {
            } else if (v.equals(moneyView)) {
            }
        }
    }
}

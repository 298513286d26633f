/*
 * Shows the user's invite code, who invited them, and a paged list of friends they invited, with
 * swipe-to-refresh and load-more, plus a second page opened by the invite button. onCreate builds
 * a header above the list, wraps the adapter in FooterForList and requests page 1; onRefresh
 * requests page 1 again and onLoad requests the next page. Every response goes to one Handler,
 * which uses msg.arg1 to choose between replacing the header and list or appending to the list,
 * and keeps the page counter in step. A ViewAnimator switches between the list and the second
 * page.
 */
package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.CodeInvate;
import me.evtatia.app.model.UserInvate;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.ShareDialog;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.FooterForList;
import me.evtatia.app.widget.RoundedAsyncImageView;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class InvitationFriendActivity extends BaseFragmentActivity implements View.OnClickListener, OnRefreshListener {

	private ViewAnimator animator;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private FooterForList footer;
	private InviteAdapter adapter;
	private View invitedItem;
	private RoundedAsyncImageView avatar;
	private TextView nameText;
	private TextView timeText;
	private TextView codeText;
	private TextView shareInstructionText;
	private TextView inviteButton;

	private ShareDialog.ShareController shareController;

	/**
	 * Next page for onLoad; page 1 is loaded by onCreate and onRefresh, so a load-more started
	 * right after them asks for page 2.
	 */
	private int page = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_friend);
		animator = (ViewAnimator) findViewById(R.id.viewanimator);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		listView = (ListView) findViewById(R.id.spring_refresh_content);
		// The header uses the same layout as the list rows; it holds the user's invite code and
		// the row showing who invited them, hidden until a response names one.
		View header = getLayoutInflater().inflate(R.layout.adapter_invitate_code, null, false);
		codeText = (TextView) header.findViewById(R.id.code);
		invitedItem = header.findViewById(R.id.item1);
		shareInstructionText = (TextView) header.findViewById(R.id.share_instruction);
		avatar = (RoundedAsyncImageView) header.findViewById(R.id.header);
		nameText = (TextView) header.findViewById(R.id.name);
		timeText = (TextView) header.findViewById(R.id.time);
		invitedItem.setVisibility(View.GONE);
		inviteButton = (TextView) header.findViewById(R.id.invate);
		shareInstructionText = (TextView) header.findViewById(R.id.share_instruction);
		listView.addHeaderView(header);
		footer = new FooterForList(listView);
		footer.setAdapter(adapter = new InviteAdapter());
		
		shareController = new ShareDialog.ShareController(this, null, ShareDialog.ShareType.InviteFriends);
		shareController.loadStart();
		shareController.bindViews();

		refreshLayout.setOnRefreshListener(this);
		inviteButton.setOnClickListener(this);

		// Initial load of page 1, answered through the shared handler.
		Api.getInstance().requestInvateCode(1, true, MessageObj.obtain(handler, false));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops responses that arrive once the activity no longer has a window.
			if (getWindow() == null)
				return;
			// This message only turns the refresh spinner on and carries no data.
			if (msg.what == -1622) {
				// 强制刷新
				if (refreshLayout != null)
					refreshLayout.setRefreshing(true);
			} else {
				CodeInvate bean = Api.isHttpResponseSuccess(InvitationFriendActivity.this, CodeInvate.class, msg);
				if (bean != null) {
					// arg1 0 replaces the header and the list; any other value appends the new
					// invitees to the list.
					if (msg.arg1 == 0) {// 重取
						// An empty code keeps the one already shown.
						if (!TextUtils.isEmpty(bean.getInvite_code())) {
							codeText.setText(bean.getInvite_code());
						}
						invitedItem.setVisibility(bean.getBe_invited() == null ? View.GONE : View.VISIBLE);
						if (bean.getBe_invited() != null) {
							shareInstructionText.setText("邀请我的好友");
							avatar.load(bean.getBe_invited().getAvatar(), R.drawable.default_head_icon_70x70);
							nameText.setText(bean.getBe_invited().getNickname());
							timeText.setText("接收时间:"
									+ EvtaTiaUtils.DateFormat.MILLI.dateFormat.format(EvtaTiaUtils.convertTimeUnit(bean.getBe_invited().getInvite_time(),
											true)));
						}
						// A null or empty list is ignored by the adapter, so the previous rows
						// stay.
						adapter.setInvitedList(bean.getInvited());
					} else {// 累加
						adapter.appendInvitedList(bean.getInvited());
					}
				}
				// Steps page back by one, never below 1, so the page just requested is asked for
				// again: if onLoad sent page 3 and page became 4, this returns it to 3.
				if (msg.what == 0 && msg.arg1 == 1) {
					page = Math.max(--page, 1);
				}

				// 状态还原
				if (refreshLayout != null)
					refreshLayout.setRefreshing(false);
			}
		}
	};

	@Override
	public void onRefresh() {
		// Without network no request is sent, so the spinner is turned off here because no
		// response will arrive to stop it.
		if (checkNetwork(true)) {
			Api.getInstance().requestInvateCode(1, false, MessageObj.obtain(handler, true));
			// Resets paging so the next load-more asks for page 2 after the fresh page 1.
			page = 2;
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoad() {
		// Post-increment sends the current page and then advances it: with page 2 this requests 2
		// and leaves page at 3. The footer travels with the message.
		Api.getInstance().requestInvateCode(page++, false, new MessageObj(handler, 1, 0, false, footer));
	}

	static class InviteViewHolder {
		View item1;
		View item2;
		RoundedAsyncImageView avatar;
		TextView nameText;
		TextView timeText;
		TextView codeText;
		TextView shareText;
	}

	/**
	 * Holds the invitees list by reference; appending adds to that same list object.
	 */
	static class InviteAdapter extends BaseAdapter {
		private List<UserInvate> invitedList;

		public void setInvitedList(List<UserInvate> invitedList) {
			// Null or empty input leaves the current list untouched, so a refresh that returns no
			// invitees keeps showing the old rows.
			if (invitedList != null && !invitedList.isEmpty()) {
				this.invitedList = invitedList;
				notifyDataSetChanged();
			}
		}

		public void appendInvitedList(List<UserInvate> invitedList) {
			if (invitedList != null && !invitedList.isEmpty()) {
				if (this.invitedList != null) {
					this.invitedList.addAll(invitedList);
				} else {
					this.invitedList = invitedList;
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return invitedList != null ? invitedList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return invitedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InviteViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_invitate_code, parent,
						false);
				holder = new InviteViewHolder();
				holder.item1 = convertView.findViewById(R.id.item1);
				holder.item2 = convertView.findViewById(R.id.item2);
				holder.codeText = (TextView) convertView.findViewById(R.id.code);
				holder.shareText = (TextView) convertView.findViewById(R.id.share_instruction);
				holder.avatar = (RoundedAsyncImageView) convertView.findViewById(R.id.header);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (InviteViewHolder) convertView.getTag();
			}
			// Rows reuse the header layout, showing the invitee part, hiding the item2 part, and
			// showing the share instruction only above the first row.
			holder.item1.setVisibility(View.VISIBLE);
			holder.item2.setVisibility(View.GONE);
			holder.shareText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

			UserInvate bean = invitedList.get(position);
			if (bean != null && holder != null) {
				holder.avatar.load(bean.getAvatar(), R.drawable.default_head_icon_70x70);
				holder.nameText.setText(bean.getNickname());
				holder.timeText.setText("接收时间:"
						+ EvtaTiaUtils.DateFormat.MILLI.dateFormat.format(EvtaTiaUtils.convertTimeUnit(bean.getInvite_time(), true)));
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(inviteButton)) {
			// Child 1 is the page the invite button opens; child 0 is the list.
			animator.setDisplayedChild(1);
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the invite page returns to the list instead of leaving the activity.
		if (animator.getDisplayedChild() == 0) {
			super.onBackPressed();
		} else {
			animator.setDisplayedChild(0);
		}
	}
}

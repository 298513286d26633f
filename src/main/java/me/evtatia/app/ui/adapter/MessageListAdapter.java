/*
 * Shows a fixed two-row message list: system notifications and the app's own session. Each row
 * shows a title, an icon, the latest content, a time when it is non-zero and an unread badge when
 * the count is non-zero.
 */
package me.evtatia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.MessageNotify;
import me.evtatia.app.model.MessageSession;
import me.evtatia.app.model.Messager;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.widget.RoundedAsyncImageView;

public class MessageListAdapter extends BaseAdapter {

	private List<Messager> messagers;

	public MessageListAdapter() {
		messagers = new ArrayList<Messager>();
		// The rows are fixed at construction: uid 0 wraps the default MessageNotify and uid 1 the
		// session from MessageSession.getDefault(null). No code here adds or replaces entries.
		messagers.add(new Messager(0L, MessageNotify.getDefault()));
		messagers.add(new Messager(1L, MessageSession.getDefault(null)));
	}

	@Override
	public int getCount() {
		return messagers.size();
	}

	@Override
	public Object getItem(int position) {
		return messagers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_message_list, parent, false);
			holder = new MessageViewHolder();
			holder.headerView = (RoundedAsyncImageView) convertView
					.findViewById(R.id.header);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.content);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.messageCountText = (TextView) convertView
					.findViewById(R.id.message);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		Messager messager = messagers.get(position);
		// The row type is picked by uid, not by position: uid 0 casts defaultMessage to
		// MessageNotify, and any other uid casts it to MessageSession.
		if (messager.getUid() == 0L) {
			MessageNotify notify = (MessageNotify) messager.defaultMessage;
			holder.titleText.setText("系统消息");
			holder.headerView.load(R.drawable.icon_message_system);
			holder.contentText.setText(notify.getContent());
			// Notification times use MILLI2 and session times use MILLI; both pass through
			// convertTimeUnit with true before formatting.
			if (notify.getTime() != 0L) {
				String date = EvtaTiaUtils.DateFormat.MILLI2.dateFormat
						.format(EvtaTiaUtils.convertTimeUnit(notify.getTime(),
								true));
				holder.timeText.setText(date);
			}
			// A time of 0 hides the time view with INVISIBLE, which keeps its space in the layout.
			holder.timeText
					.setVisibility(notify.getTime() == 0L ? View.INVISIBLE
							: View.VISIBLE);
		} else {
			MessageSession session = (MessageSession) messager.defaultMessage;
			holder.titleText.setText("吉他小琴兽");
			holder.headerView.load(R.drawable.icon_message_logo);
			holder.contentText.setText(session.getMessage());
			if (session.getTime() != 0L) {
				String date = EvtaTiaUtils.DateFormat.MILLI.dateFormat
						.format(EvtaTiaUtils.convertTimeUnit(session.getTime(),
								true));
				holder.timeText.setText(date);
			}
			holder.timeText
					.setVisibility(session.getTime() == 0L ? View.INVISIBLE
							: View.VISIBLE);
		}
		// The badge shows getNumsincoming(), so 3 shows "3", and 0 hides the badge as INVISIBLE.
		holder.messageCountText.setText(String.valueOf(messager
				.getNumsincoming()));
		holder.messageCountText
				.setVisibility(messager.getNumsincoming() != 0 ? View.VISIBLE
						: View.INVISIBLE);

		return convertView;
	}

	class MessageViewHolder {
		RoundedAsyncImageView headerView;
		TextView titleText;
		TextView contentText;
		TextView timeText;
		TextView messageCountText;
	}
}

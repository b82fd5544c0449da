/*
 * Binds system messages to rows that show the title, the content and the update date to the
 * minute, reusing recycled rows through a holder stored as the view tag. The list is replaced with
 * setMessages, and while none is set the adapter reports zero rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.MessageInfoModel;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	private ArrayList<MessageInfoModel> messages;

	private Context context;

	/**
	 * Does not call notifyDataSetChanged, so callers must notify the adapter after replacing the
	 * list.
	 */
	public void setMessages(ArrayList<MessageInfoModel> models) {
		this.messages = models;
	}

	public MessageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages == null ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new MessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_system_message_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.sys_msg_item_title);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.sys_msg_item_content);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.sys_msg_item_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}
		// getView runs only for positions below getCount, which is zero while the list is null, so
		// the list is set by the time this line runs.
		MessageInfoModel model = messages.get(position);
		viewHolder.titleView.setText(model.getTitle());
		viewHolder.contentView.setText(model.getContent());
		viewHolder.dateView.setText(DateUtils.format(model.getUpdateDate(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	class MessageViewHolder {
		TextView titleView;
		TextView contentView;
		TextView dateView;
	}

}

/*
 * Binds trade messages to rows that show the message text and a creation time. The date part
 * becomes the word for today or yesterday when it is the current day or the day before within the
 * current month. Items come from the BaseListAdapter superclass through its items field, and rows
 * reuse a holder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TradeMessageAdapter extends BaseListAdapter<TradeMessage> {
	LayoutInflater inflater;
	private SimpleDateFormat dateFormat;

	public TradeMessageAdapter(Context ctx, List<TradeMessage> items) {
		super(ctx, items);
		inflater = LayoutInflater.from(ctx);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final TradeMessageViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_trade_message, null);
			viewHolder = new TradeMessageViewHolder();
			viewHolder.iconView = (ImageView) view.findViewById(R.id.ivIcon);
			viewHolder.timeView = (TextView) view.findViewById(R.id.tvTime);
			viewHolder.messageView = (TextView) view.findViewById(R.id.tvMessage);
			view.setTag(viewHolder);
		} else {
			viewHolder = (TradeMessageViewHolder) view.getTag();
		}
		TradeMessage item = items.get(position);
		if (item != null) {
			// The creation date is expected as a yyyy-MM-dd date, a space, then the time.
			setTimeText(viewHolder.timeView, item.getCreateDate(), " ");
			viewHolder.messageView.setText(item.getContent());
		}
		return view;
	}

	public void setTimeText(TextView textView, String time, String regex) {
		// An empty string or one without the separator leaves the text view as it was, so a
		// recycled row keeps its previous time.
		if (!TextUtils.isEmpty(time) && time.contains(regex)) {
			// split treats the separator as a regular expression; only the first two parts are
			// used, joined by two spaces.
			String[] ts = time.split(regex);
			String msgDate = formatRelativeDate(ts[0]);
			String msgTime = "  " + ts[1];
			textView.setText(msgDate + msgTime);
		}
	}

	/**
	 * Returns the input unchanged when it cannot be parsed or is neither today nor yesterday.
	 */
	public String formatRelativeDate(String dateString) {
		try {
			Date msgDate = dateFormat.parse(dateString);
			Calendar msgCalendar = Calendar.getInstance();
			msgCalendar.setTime(msgDate);
			// Yesterday is detected only within the same month, so on the first of a month the
			// previous day's last date stays as the raw date string.
			if (isSameMonth(msgCalendar, Calendar.getInstance())) {
				if (msgCalendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					dateString = "今天";
				} else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - msgCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
					dateString = "昨天";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}

	private boolean isSameMonth(Calendar calendarA, Calendar calendarB) {
		return calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR) && calendarA.get(Calendar.MONTH) == calendarB.get(Calendar.MONTH);
	}

	class TradeMessageViewHolder {
		ImageView iconView;
		TextView timeView;
		TextView messageView;
	}
}

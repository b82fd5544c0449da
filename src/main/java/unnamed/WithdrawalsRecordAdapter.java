/*
 * Binds withdrawal records to rows that show the status name, a dollar-prefixed amount and the
 * withdrawal date, and shows an action icon only for records whose status is 0. Tapping that icon
 * passes the record's id, its position and the icon view to the listener. The list can be replaced
 * with setRecords, and a null list gives zero rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsRecordModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WithdrawalsRecordAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<WithdrawalsRecordModel> records;

	private SimpleDateFormat dateFormat;

	private OnWithdrawListener listener;

	public WithdrawalsRecordAdapter(Context ctx, ArrayList<WithdrawalsRecordModel> records) {
		this.context = ctx;
		this.records = records;
		dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	}

	public void setOnWithdrawListener(OnWithdrawListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not notify the adapter, so callers must refresh it after replacing the list.
	 */
	public void setRecords(ArrayList<WithdrawalsRecordModel> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WithdrawalsViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawals_record, parent, false);
			viewHolder = new WithdrawalsViewHolder();
			viewHolder.amountView = (TextView) convertView.findViewById(R.id.tv_withdrawals_money);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_withdrawals_date);
			viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.iv_withdrawals_withdrawal);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_result_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WithdrawalsViewHolder) convertView.getTag();
		}
		bindRecord(position, viewHolder);

		return convertView;
	}

	private void bindRecord(final int position, final WithdrawalsViewHolder viewHolder) {
		if (records != null && !records.isEmpty()) {
			viewHolder.statusView.setText(records.get(position).getStatusName());
			viewHolder.amountView.setText("$" + NumberFormatUtils.format(records.get(position).getAmount()));
			// Status 0 shows the icon; INVISIBLE rather than GONE keeps the row layout the same
			// for every other status.
			if (records.get(position).getStatus() == 0) {
				viewHolder.actionIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.actionIcon.setVisibility(View.INVISIBLE);
			}
			// longValue() needs getWithdrawDate to return a non-null value.
			viewHolder.dateView.setText(
					DateUtils.format(records.get(position).getWithdrawDate().longValue(),
							"yyyy-MM-dd HH:mm")
			);
		}
		// A new click listener is set on every bind, so a recycled icon always uses this row's
		// position; the record is looked up at click time, from the list as it is then.
		viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks are ignored while no listener is set.
				if (listener != null) {
					listener.onWithdrawClick(records.get(position).getId(), position, viewHolder.actionIcon);
				}
			}
		});
	}

	public interface OnWithdrawListener {
		void onWithdrawClick(String withdrawId, int position, ImageView v);
	}

	class WithdrawalsViewHolder {
		TextView amountView;
		TextView dateView;
		TextView statusView;
		ImageView actionIcon;
	}

}

/*
 * Binds commission records to rows that show the amount with a dollar unit word appended, the
 * creation time through DateUtils.formatDayTime with a shared hours-and-minutes format, and a
 * status string. The model list may be null or replaced through setModels, and rows reuse a holder
 * kept as the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WaterCommissionAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<WaterCommissionModel> models;

	private LayoutInflater inflater;

	private SimpleDateFormat timeFormat;

	public WaterCommissionAdapter(Context ctx, ArrayList<WaterCommissionModel> models) {
		this.context = ctx;
		this.models = models;
		this.inflater = LayoutInflater.from(context);
		// Created once and passed to DateUtils.formatDayTime for every row.
		timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	}

	/**
	 * Does not notify the adapter, so callers must refresh it after replacing the list.
	 */
	public void setModels(ArrayList<WaterCommissionModel> models) {
		this.models = models;
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models == null ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaterCommissionViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new WaterCommissionViewHolder();
			// Inflating with the parent but not attaching applies the ListView's layout parameters
			// to the row root.
			convertView = inflater.inflate(R.layout.layout_water_commission, parent, false);
			viewHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_commission_money);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_commission_time);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_commission_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WaterCommissionViewHolder) convertView.getTag();
		}

		// With a null or empty list, getCount is zero, so this guard only matters if getView is
		// called outside the normal count.
		if (models != null && !models.isEmpty()) {
			WaterCommissionModel model = models.get(position);
			viewHolder.moneyView.setText(NumberFormatUtils.format(model.getInOutCommissions()) + "美元");
			viewHolder.timeView.setText(DateUtils.formatDayTime(model.getCreateDate(), timeFormat, "天 "));
			viewHolder.statusView.setText(model.getStatus());
		}

		return convertView;
	}

	class WaterCommissionViewHolder {
		TextView moneyView;
		TextView timeView;
		TextView statusView;
	}
}

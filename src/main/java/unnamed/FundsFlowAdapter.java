/*
 * Shows a list of fund movements, with each row holding a date and time, a description and a
 * signed, coloured amount. getView reuses rows through a tagged holder, then binds the date with
 * setDateText and the amount with bindAmount. setDateText splits the creation string at a
 * separator and passes the date part through formatDate. The single SimpleDateFormat both parses
 * that part and is handed to DateUtils.format, so input and output share the "yyyy-MM-dd" pattern.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FundsFlowAdapter extends BaseListAdapter<FundsFlow> {

    /**
     * One instance is shared by all rows. SimpleDateFormat is not thread-safe, so formatDate must
     * stay on one thread.
     */
    private SimpleDateFormat dateFormat;
    LayoutInflater inflater;

    public FundsFlowAdapter(Context context, List<FundsFlow> fundsFlowList) {
        super(context, fundsFlowList);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller must notify for the rows
     * to redraw.
     */
    public void setItems(List<FundsFlow> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FundsFlowViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout params declared on the item's root view are not
            // applied.
            convertView = inflater.inflate(R.layout.adapter_financy_flow, null);
            holder = new FundsFlowViewHolder();
            holder.dateTime = (TextView) convertView.findViewById(R.id.tv_date_and_time);
            holder.action = (TextView) convertView.findViewById(R.id.tv_action);
            holder.inOut = (TextView) convertView.findViewById(R.id.tv_in_or_out);
            convertView.setTag(holder);
        } else {
            holder = (FundsFlowViewHolder) convertView.getTag();
        }
        // items must be non-null here. A null entry skips binding, so a recycled row keeps its
        // previous texts.
        FundsFlow fundsFlow = items.get(position);
        if (fundsFlow != null) {
            setDateText(holder.dateTime, fundsFlow.getCreateDate(), " ");
            holder.action.setText(fundsFlow.getIntro());
            // The amount view gets the intro first. bindAmount overwrites it only for types 1 and
            // -1, so any other type keeps the intro text.
            holder.inOut.setText(fundsFlow.getIntro());
            bindAmount(holder.inOut, fundsFlow);
        }
        return convertView;
    }

    /**
     * split is a regex for String.split. For "D T", part 0 "D" is reformatted and "T" goes on a
     * second line, and any parts after the second are dropped. If the separator is missing, the
     * view is left unchanged and may still show a recycled row's date.
     */
    public void setDateText(TextView view, String fullCreateTime, String split) {
        if (!TextUtils.isEmpty(fullCreateTime) && fullCreateTime.contains(split)) {
            String[] datetime = fullCreateTime.split(split);
            StringBuilder dateTime = new StringBuilder();
            dateTime.append(formatDate(datetime[0])).append("\n");
            dateTime.append(datetime[1]);
            view.setText(dateTime.toString());
        }
    }

    /**
     * If parsing fails, the stack trace is printed and the input string comes back unchanged.
     */
    public String formatDate(String datetime) {
        try {
            Date date = dateFormat.parse(datetime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            datetime = DateUtils.format(calendar, dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }

    /**
     * True when year and month match; the day is ignored.
     */
    private boolean isSameMonth(Calendar today, Calendar calendar) {
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    private void bindAmount(TextView view, FundsFlow fundsFlow) {
        // Type 1 shows "+" in red and type -1 shows "-" in green. Any other type leaves the text
        // untouched and gets the layout's colour back.
        if (fundsFlow.getType() == 1) {
            view.setText("+" + NumberFormatUtils.format(fundsFlow.getCurflowAmt()));
            view.setTextColor(context.getResources().getColor(R.color.red_bright));
        } else if (fundsFlow.getType() == -1) {
            view.setText("-" + NumberFormatUtils.format(fundsFlow.getCurflowAmt()));
            view.setTextColor(context.getResources().getColor(R.color.green_bright));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.text_main));
        }
    }


    /**
     * Fields are filled once in getView when the row is first inflated.
     */
    class FundsFlowViewHolder {
        TextView dateTime;
        TextView action;
        TextView inOut;
    }

}

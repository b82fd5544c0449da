/*
 * Builds and shows two kinds of one-button info dialogs from views made in code: a list of trading
 * sessions, and a status notice for a product whose market is shut. Both stack centered TextViews
 * in a vertical LinearLayout with 10dp padding and hand it to the app's AlertDialog builder as a
 * custom view. The single button only dismisses. The one piece of shared state is the Context,
 * which supplies the resources and every view.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;

import java.util.Date;
import java.util.List;

public class MarketStatusDialog {

    private Context context;

    public MarketStatusDialog(Context context) {
        this.context = context;
    }

    /**
     * Lists each usable session as "start-end" in HH:mm beneath two header lines. Entries that are
     * null, invalid or lack a formatted start or end time are skipped, though the row text itself
     * is formatted from the raw start and end times. mis must not be null, since the loop iterates
     * it directly.
     */
    public void showTradingHours(List<MarketInfo> mis) {
        Resources resources = context.getResources();

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        // 10dp is converted to pixels with the screen density and truncated, e.g. 10 × 3.0 = 30px
        // on a density-3 screen. The same value serves as the padding and as the title's bottom
        // margin.
        int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        wrapper.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText("当前为非交易时间段");
        title.setTextColor(resources.getColor(R.color.gold1));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = paddingInPx;
        title.setLayoutParams(layoutParams);

        wrapper.addView(title);

        TextView tradingHourTitle = new TextView(context);
        tradingHourTitle.setText("交易时间");
        tradingHourTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tradingHourTitle.setTextColor(resources.getColor(R.color.gray_main));
        tradingHourTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        wrapper.addView(tradingHourTitle);

        // Start of the first listed session; later times on another day get the next-day prefix
        Date referenceDate = null;

        for (MarketInfo mi : mis) {

            if (mi == null || mi.isInvalid() || mi.getFormattedStartTime() == null || mi.getFormattedEndTime() == null) {
                continue;
            }

            TextView time = new TextView(context);

            String start = DateUtils.format(mi.getStartTime(), "HH:mm");
            String end = DateUtils.format(mi.getEndTime(), "HH:mm");

            Date startDate = new Date(mi.getStartTime());
            // The first kept session has no reference yet, so it never gets a prefix. Example: the
            // first session starts 21:00 on day D and a later one runs 09:00–11:30 on D+1. If
            // DateUtils.isNextDay holds for both of its times against that 21:00 start, the row
            // shows the prefix on both times.
            if (referenceDate != null) {
                if (DateUtils.isNextDay(referenceDate, startDate)) {
                    start = "次日" + start;
                }
                if (DateUtils.isNextDay(referenceDate, new Date(mi.getEndTime()))) {
                    end = "次日" + end;
                }
                // Putting the old reference back into startDate makes the assignment below change
                // nothing after the first kept entry. The reference therefore stays pinned to the
                // first session instead of sliding to each new one.
                startDate = referenceDate;
            }

            referenceDate = startDate;

            time.setText(start + "-" + end);

            time.setTextColor(resources.getColor(R.color.gray_main));
            time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            wrapper.addView(time);
        }

        // Two children means only the two headers were added, i.e. no session row survived the
        // filter (an empty list included). The second header then switches to a fixed closed-days
        // notice instead of heading an empty list.
        if (wrapper.getChildCount() == 2) {
            tradingHourTitle.setText("周六、周日和国家规定节假日闭市");
        }

        AlertDialog ad = new AlertDialog.Builder(context)
                .setCustomView(wrapper)
                .setNegativeButton(R.string.positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .create();

        ad.show();
    }

    /**
     * Shows nothing unless pms.shouldShowDialog() is true, and even then only for a holiday or a
     * closed/resting market; holiday wins when several flags hold. The holiday branch adds one
     * line under the title. The closed/rest branch adds a small next_trade_time header and the
     * text from pms.getTime().
     */
    public void showMarketStatus(ProductMarketStatus pms) {
        if (pms.shouldShowDialog()) {
            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            wrapper.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(context);
            title.setTextColor(ContextCompat.getColor(context, R.color.gold1));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = paddingInPx;
            title.setLayoutParams(layoutParams);

            wrapper.addView(title);

            title.setText(R.string.not_trade_day);

            if (pms.isHoliday()) {
                TextView holiday = new TextView(context);
                holiday.setText(R.string.holiday_no_trade);
                holiday.setTextColor(ContextCompat.getColor(context, R.color.gray_main));
                holiday.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                wrapper.addView(holiday);

                showDialog(wrapper);
            } else if (pms.isClose() || pms.isRest()) {
                TextView nextTradeTime = new TextView(context);
                nextTradeTime.setText(R.string.next_trade_time);
                nextTradeTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                nextTradeTime.setTextColor(ContextCompat.getColor(context, R.color.gray_main));
                nextTradeTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                wrapper.addView(nextTradeTime);

                TextView time = new TextView(context);
                time.setText(pms.getTime());
                time.setTextColor(ContextCompat.getColor(context, R.color.gray_main));
                time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                wrapper.addView(time);

                showDialog(wrapper);
            }
        }
    }

    /**
     * Wraps a finished view in the app's AlertDialog, whose one button just dismisses it.
     */
    private void showDialog(View view) {
        AlertDialog ad = new AlertDialog.Builder(context)
                .setCustomView(view)
                .setNegativeButton(R.string.positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .create();

        ad.show();
    }

}

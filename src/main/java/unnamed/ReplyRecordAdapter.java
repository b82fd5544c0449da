/*
 * Shows a user's feedback history, one row per record with the question and, when the record has
 * one, its reply below it. getView inflates or reuses a row through ReplyViewHolder, and
 * bindRecord fills it from the record at that position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;

import java.util.ArrayList;

/**
 * 用户反馈与回复记录
 */
public class ReplyRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReplyRecord.ReplyRecordEntity> records;

    public ReplyRecordAdapter(Context context, ArrayList<ReplyRecord.ReplyRecordEntity> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Only swaps the list; the caller has to call notifyDataSetChanged for the list to show it.
     */
    public void setRecords(ArrayList<ReplyRecord.ReplyRecordEntity> records) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        if (convertView == null) {
            holder = new ReplyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_reply_record_item, parent, false);
            holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.customer_feedback_layout);
            holder.replyView = (TextView) convertView.findViewById(R.id.tv_customer_reply);
            holder.replyTimeView = (TextView) convertView.findViewById(R.id.tv_customer_reply_time);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.questionView = (TextView) convertView.findViewById(R.id.tv_user_feedbook);
            holder.questionTimeView = (TextView) convertView.findViewById(R.id.tv_user_feedbook_time);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        bindRecord(holder, position);
        return convertView;
    }

    private void bindRecord(ReplyViewHolder holder, int position) {
        // A null or empty list, or a null record, leaves the row's previous content in place.
        if (records != null && !records.isEmpty()) {
            ReplyRecord.ReplyRecordEntity item = records.get(position);
            if (item != null) {
                // The nickname comes from the current session, so every question row shows the
                // signed-in user's name rather than a per-record value.
                holder.nicknameView.setText(UserSession.getInstance().getNickName());
                holder.questionTimeView.setText(item.getSubTime());
                // Question and reply texts each get a two-character prefix and are passed to
                // ResourceStrings.colorPrefix with a gray and a red color.
                holder.questionView.setText(ResourceStrings.colorPrefix("问:" + item.getContent(), context.getResources().getColor(R.color.text_gray), context.getResources().getColor(R.color.holding_fragment_red)));

                if (item.isHaveReply()) {
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    holder.replyView.setText(ResourceStrings.colorPrefix("答:" + item.getMessage(), context.getResources().getColor(R.color.text_gray), context.getResources().getColor(R.color.holding_fragment_red)));
                    holder.replyTimeView.setText(item.getAnswerTime());
                } else {
                    // GONE hides the reply block of a recycled row, so a record without a reply
                    // does not show the previous row's answer.
                    holder.replyLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    class ReplyViewHolder {
        RelativeLayout replyLayout;
        TextView replyView;
        TextView replyTimeView;
        TextView nicknameView;
        TextView questionView;
        TextView questionTimeView;
    }
}

/*
 * Shows sub-user records as a striped table, one row each with nickname, registration time split
 * over two lines, and two hand counts. getView inflates or reuses a row through SubUserViewHolder
 * and binds the record at that position directly. Zero counts are drawn in a separate color.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;

import java.util.ArrayList;

public class SubUsersAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PromoteSubUsersModel> mSubUsers;
    private LayoutInflater inflater;
    private Resources resources;
    public SubUsersAdapter(Context context,ArrayList<PromoteSubUsersModel> subUsers)
    {
        this.context=context;
        mSubUsers=subUsers;
        inflater=LayoutInflater.from(context);
        resources=context.getResources();
    }

    /**
     * Only swaps the list; the caller has to call notifyDataSetChanged for the list to show it.
     */
    public void setSubUsers(ArrayList<PromoteSubUsersModel> subUsers) {
        mSubUsers = subUsers;
    }

    @Override
    public int getCount() {
        return mSubUsers == null ? 0 : mSubUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubUsers == null ? null : mSubUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubUserViewHolder holder;
        if(convertView == null)
        {
            holder=new SubUserViewHolder();
            convertView=inflater.inflate(R.layout.layout_sub_users_adapter,parent,false);
            holder.subConsumerHandsView = (TextView) convertView.findViewById(R.id.tv_sub_consumer_hands);
            holder.consumerHandsView = (TextView) convertView.findViewById(R.id.tv_consumer_hands);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.registeredTimeView = (TextView) convertView.findViewById(R.id.tv_registered_time);
            holder.subUsersLayout = (LinearLayout) convertView.findViewById(R.id.layout_sub_users);
            convertView.setTag(holder);
        }else
        {
            holder = (SubUserViewHolder) convertView.getTag();
        }
        // With a null or empty list the view is returned unbound, so a recycled row keeps its old
        // values.
        if(mSubUsers!=null&&!mSubUsers.isEmpty()) {
            PromoteSubUsersModel subUsersModel =
                    mSubUsers.get(position);
            // Even positions get the gray background resource and odd positions white, giving
            // alternating stripes. Both branches set a background, so a recycled row never keeps
            // the wrong one.
            if (position % 2 == 0) {
                holder.subUsersLayout.setBackgroundResource(R.color.promoter_bg_gray);
            } else {
                holder.subUsersLayout.setBackgroundColor(Color.WHITE);
            }
            //二级持手字体颜色
            if (subUsersModel.getSubConsumerHands() == 0) {
                // A count of zero is drawn in orange and any other count in the found_title color,
                // decided separately for each of the two counts.
                holder.subConsumerHandsView.setTextColor(resources.getColor(R.color.promoter_orange));
            } else {
                holder.subConsumerHandsView.setTextColor(resources.getColor(R.color.found_title));
            }
            if (subUsersModel.getConsumerHands() == 0) {
                holder.consumerHandsView.setTextColor(resources.getColor(R.color.promoter_orange));
            } else {
                holder.consumerHandsView.setTextColor(resources.getColor(R.color.found_title));
            }
            // Concatenating with an empty string turns the numeric counts into text.
            holder.subConsumerHandsView.setText("" + subUsersModel.getSubConsumerHands());
            holder.consumerHandsView.setText("" + subUsersModel.getConsumerHands());
            holder.nicknameView.setText(subUsersModel.getNickName());
            // The pattern puts two spaces between date and time, which the split below depends on
            // to place the time on its own line.
            String dateStr = DateUtils.format(subUsersModel.getCreateDate(), "yyyy-MM-dd  HH:mm");

            if (!TextUtils.isEmpty(dateStr)) {
                // Expects the date and the time separated by exactly two spaces. date[1] needs
                // that separator, and without it the lookup throws. An empty date clears the
                // recycled row's old time text.
                String[] date = dateStr.split("  ");
                holder.registeredTimeView.setText(date[0].trim() + "\n" + date[1].trim());
            } else {
                holder.registeredTimeView.setText("");
            }
        }
        return convertView;
    }
    class SubUserViewHolder
    {
        LinearLayout subUsersLayout;
        TextView subConsumerHandsView;
        TextView consumerHandsView;
        TextView nicknameView;
        TextView registeredTimeView;
    }
}

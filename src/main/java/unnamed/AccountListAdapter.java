/*
 * Fills a list with one row per account model, reusing each inflated row through a view holder
 * stored in its tag. getView picks one of two binders per row: models flagged as open-account get
 * a fixed prompt row with an open button, and every other model gets an icon, title, formatted
 * amount and unit caption. Both binders set the visibility of the views the other toggles, because
 * a recycled row may have been drawn by either one. setModels swaps the list and refreshes. The
 * fragment, when given, becomes the scope for Glide image loads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Built once in the constructor from the context, then reused by every getView call.
     */
    private LayoutInflater inflater;
    private Context context;
    private List<AccountInfoListModel> models;
    /**
     * Stays null unless the fragment constructor was used.
     */
    private Fragment fragment;

    @Override
    public Object getItem(int position) {
        // Delegates to getModel, so a null list gives null here instead of throwing.
        return getModel(position);
    }

    /**
     * models may be null; getCount then reports 0, so the list asks for no rows.
     */
    public AccountListAdapter(Context context, List<AccountInfoListModel> models) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Only this constructor sets fragment. bindAccount passes it to Glide whenever a model has an
     * icon URL; an adapter built with a context passes the context instead.
     */
    public AccountListAdapter(Fragment fragment, List<AccountInfoListModel> models) {
        // getContext() returns null for a fragment not yet attached to its host, so build this
        // adapter only after the fragment is attached, because the inflater and string lookups
        // depend on that context.
        this(fragment.getContext(), models);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return models != null ? models.size() : 0;
    }

    public AccountInfoListModel getModel(int i) {
        // A position outside the list throws from List.get; only a null list is guarded.
        return models == null ? null : models.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag. A new row is inflated against
        // parent without attaching, so its layout params resolve, and it gets a fresh holder.
        AccountViewHolder holder = null;
        if (convertView != null) {
            holder = (AccountViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_account_related, parent, false);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The model is read twice and not null-checked, so a null entry throws here.
        if (!getModel(position).isAccOpenAcc()) {
            bindAccount(holder, getModel(position));
        } else {
            bindOpenAccount(holder);
        }
        return convertView;
    }

    private void bindOpenAccount(AccountViewHolder holder) {
        holder.icon.setImageResource(R.drawable.ic_acc_open);
        // The name becomes the title, a line break, and then the tip, which is passed to
        // ResourceStrings.withSuffix with 0.75f and gray.
        holder.accountName.setText(ResourceStrings.withSuffix(context.getString(R.string.relative_real_account) + "\n", 0.75f,
                Color.GRAY, context.getString(R.string.relative_real_account_tip)));
        holder.openButton.setTextColor(Color.BLACK);
        holder.openButton.setText(R.string.open_account_right_now);
        holder.openButton.setVisibility(View.VISIBLE);
        // Hides the caption, amount and arrow that bindAccount shows, in case this row was last
        // used for an account.
        holder.typeMsg.setVisibility(View.GONE);
        holder.amount.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);
    }

    private void bindAccount(AccountViewHolder holder, AccountInfoListModel model) {
        // Non-empty URL: Glide loads it and falls back to the mock icon on error. Empty or null
        // URL: the mock icon is set directly, so a recycled row never keeps an old picture.
        if (!TextUtils.isEmpty(model.getServicePicUrl())) {
            (fragment != null ? Glide.with(fragment) : Glide.with(context)).load(model.getServicePicUrl()).error(R.drawable.ic_mock_account).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_mock_account);
        }
        holder.openButton.setVisibility(View.GONE);
        holder.amount.setVisibility(View.VISIBLE);
        // Starts from the service title. Cash and score accounts replace it with fixed strings; a
        // model flagged as both gets the cash title because that check runs first.
        String accountTitle = model.getServiceTitle();
        if (model.isCashAcc()) {
            accountTitle = context.getString(R.string.account_cash);
        } else if (model.isScoreAcc()) {
            accountTitle = context.getString(R.string.account_simulate);
        }
        holder.accountName.setText(accountTitle);
        // Score accounts show the bare number, and all others get a "$" prefix.
        if (model.isScoreAcc()) {
            holder.amount.setText(NumberFormatUtils.format(Double.valueOf(model.getAmt())));
        } else {
            holder.amount.setText("$" + NumberFormatUtils.format(Double.valueOf(model.getAmt())));
        }
        holder.amount.setTextColor(context.getResources().getColor(R.color.pure_white));
        String tipsString = context.getString(R.string.account_item_left);
        // Always hidden on account rows; bindOpenAccount never shows it.
        holder.holdingView.setVisibility(View.GONE);
        // The caption is the tip text followed by a unit in full-width parentheses: the score unit
        // for score accounts, the money unit otherwise.
        if (model.isScoreAcc()) {
            holder.typeMsg.setText(tipsString + "（" + context.getString(R.string.unit_dollar_score) + "）");
        } else {
            holder.typeMsg.setText(tipsString + "（" + context.getString(R.string.unit_money) + "）");
        }
        holder.typeMsg.setVisibility(View.VISIBLE);
        holder.arrow.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the given list reference, then notifies, so the view re-reads the count and rebinds
     * visible rows.
     */
    public void setModels(List<AccountInfoListModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding skips findViewById.
     */
    class AccountViewHolder {
        ImageView icon;
        TextView accountName;
        TextView typeMsg;
        TextView amount;
        TextView openButton;
        View holdingView;
        View arrow;

        public AccountViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.icon);
            accountName = (TextView) convertView.findViewById(R.id.account_name);
            typeMsg = (TextView) convertView.findViewById(R.id.type_msg);
            amount = (TextView) convertView.findViewById(R.id.amount);
            openButton = (TextView) convertView.findViewById(R.id.open);
            holdingView = convertView.findViewById(R.id.tv_holding);
            arrow = convertView.findViewById(R.id.arron);
        }
    }
}

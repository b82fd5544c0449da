package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import java.util.List;

/**
 * Grid-item text adapter that can strike through items whose numeric value is above a threshold.
 */
public class StrikeThroughTextAdapter extends BaseListAdapter<String> {


    private double threshold = -1;
    private Context context2;

    public StrikeThroughTextAdapter(Context context, List<String> items) {
        super(context, items);
        this.context2 = context;
    }

    public StrikeThroughTextAdapter(Context context, List<String> items, double threshold) {
        super(context, items);
        this.context2 = context;
        this.threshold = threshold;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView != null) {
            textView = (TextView) convertView.getTag();
        } else {
            convertView = inflate(R.layout.dialog_grid_item, parent);
            textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(textView);
        }
        textView.setText(items.get(position));

        // Items whose numeric value exceeds the threshold are struck through; -1 means no threshold
        String s = ResourceStrings.normalize(items.get(position));
        // parseDouble throws if the stripped text is empty or not a number, so with a threshold
        // every item must contain a number. A recycled row loses a strike it had.
        if (threshold != -1 && Double.parseDouble(s) > threshold) {
            textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.getPaint().setFlags(textView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        textView.setText(items.get(position));


        return convertView;

    }

    /**
     * Clears the caller's own list in place, because the base class keeps the reference it was
     * given.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}

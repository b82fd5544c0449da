package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Base of the order-record list adapters: the list adapter with its layout inflater at hand.
 */
public abstract class OrderListAdapter<T> extends BaseListAdapter<T> {

    protected LayoutInflater inflater;

    public OrderListAdapter(Context context, List<T> items) {
        super(context, items);
        inflater = LayoutInflater.from(context);
    }
}

/*
 * Base for list adapters backed by a context and a list of E. It supplies a null-safe count, item
 * lookup, position-based ids, and inflation and colour helpers. Subclasses write getView and read
 * the protected items and context directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {

    protected List<E> items;
    protected Context context;

    public BaseListAdapter(Context context, List<E> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list yields the boxed Integer 0 rather than an item.
        return (items != null) ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Passing attachToRoot false lets the parent size the row's layout params while the adapter
     * view attaches it.
     */
    protected View inflate(int resId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(resId, parent, false);
    }

    /**
     * With no parent, the root's XML layout params are not resolved.
     */
    protected View inflateNoParent(int resId) {
        return inflate(resId, null);
    }

    protected int resolveColor(int colorRes) {
        return ResUtils.getColor(context, colorRes);
    }
}

/*
 * Shows a list of strings as a four-column grid in a dropdown popup; tapping a cell reports its
 * index to the listener and then closes the popup. The popup and its grid adapter are built once
 * in the constructor. The adapter reads the list passed in directly, so the list must not be null.
 * The listener may be set at any time, because it is read on each tap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.utils.Utils;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.LineGridView;

import java.util.List;

public class GridPopup {

  private PopupWindow popupWindow;

  private Context context;

  private GridItemAdapter gridAdapter;

  private OnItemSelectListener listener;

  private List<String> items;

  public GridPopup(Context ctx, List<String> items) {
    context = ctx;
    this.items = items;
    initPopup();
  }

  private void initPopup() {
    FrameLayout layout = new FrameLayout(context);
    LineGridView gridView = new LineGridView(context);
    gridView.setBackgroundResource(R.drawable.bg_chart_pop);
    gridView.setVerticalEnable(false);
    gridAdapter = new GridItemAdapter();
    gridView.setAdapter(gridAdapter);
    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    gridView.setNumColumns(4);
    int px = (int) Utils.convertDpToPixel(3);
    gridView.setPadding(px, 0, px, 0);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The listener is optional; a tap with none set still closes the popup.
        if (listener != null) {
          listener.onItemSelect(i);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
      }
    });
    int padding12dip = (int) DensityUtils.dpToPx(12);
    layout.setPadding(padding12dip, 0, padding12dip, 0);
    layout.addView(gridView);
    // Full width and content height; it is outside-touchable and focusable, and a transparent
    // background drawable lets the grid's own background show through.
    popupWindow = new PopupWindow(layout, FrameLayout.LayoutParams.MATCH_PARENT,
                                  ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    popupWindow.setClippingEnabled(true);
  }

  public void setOnDismissListener(
    PopupWindow.OnDismissListener listener) { popupWindow.setOnDismissListener(listener); }

  public void show(View contentView) {
    // Repeated calls while the popup is showing are ignored; when shown, it drops 5 dp below the
    // anchor.
    if (!popupWindow.isShowing()) {
      popupWindow.showAsDropDown(contentView, 0, (int) Utils.convertDpToPixel(5));
    }
  }

  public void setOnItemSelectListener(OnItemSelectListener listener) {
    this.listener = listener;
  }

  class GridItemAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
      // Cells are plain TextViews made in code, and every style property is set again on each
      // call, so a recycled cell carries nothing over from another item.
      if (view == null) {
        view = new TextView(context);
      }
      TextView tv = (TextView) view;
      tv.setGravity(Gravity.CENTER);
      int px10 = (int) Utils.convertDpToPixel(10);
      int px7 = (int) Utils.convertDpToPixel(7);
      // Padding is 10 dp on the left and none on the right, which moves the centred text slightly
      // right.
      tv.setPadding(px10, px7, 0, px7);
      tv.setText(items.get(i));
      tv.setTextSize(12);
      tv.setTextColor(Color.WHITE);
      return view;
    }
  }

  public interface OnItemSelectListener {
    public void onItemSelect(int position);
  }

}

/*
 * Inflates the chooser layout and makes the window the click listener of its take-photo,
 * pick-photo and cancel buttons. The caller sets either action listener before showing it. Every
 * click closes the window first, then runs the listener that matches the button, if one is set.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrivex.magnifier.R;

/**
 * A bottom sheet offering to take a photo or pick one from the gallery.
 */
public class PhotoChooserPopup extends PopupWindow implements View.OnClickListener {

    public interface OnActionListener {
        void onClick();
    }

    private OnActionListener takePhotoListener;
    private OnActionListener pickPhotoListener;

    public PhotoChooserPopup(Activity activity) {
        // The final true makes the window focusable, so it takes key and touch input while shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo_chooser, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the focusable window close on the back key or an outside
        // touch on older platforms; transparent keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.take_photo).setOnClickListener(this);
        getContentView().findViewById(R.id.pick_photo).setOnClickListener(this);
        getContentView().findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnTakePhotoListener(OnActionListener listener) {
        this.takePhotoListener = listener;
    }

    public void setOnPickPhotoListener(OnActionListener listener) {
        this.pickPhotoListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means cancel and buttons with no listener simply close, and a listener
        // that opens another screen does so with the window already gone.
        dismiss();
        if (v.getId() == R.id.take_photo && takePhotoListener != null) {
            takePhotoListener.onClick();
        } else if (v.getId() == R.id.pick_photo && pickPhotoListener != null) {
            pickPhotoListener.onClick();
        }
    }
}

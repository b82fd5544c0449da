/*
 * Wraps one reusable spinner dialog for an Activity. The layout is inflated and its frame
 * animation started once at creation; after that, show and hide only toggle the same dialog.
 * show() makes it cancellable, while showCancellable lets the caller decide.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talrivex.magnifier.R;

public class ProgressHud {

	private Dialog dialog;

	private Activity activity;

	public static ProgressHud create(Activity activity){
		return new ProgressHud(activity);
	}

	private ProgressHud(Activity activity) {
		this.activity = activity;
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(activity).inflate(R.layout.progress_hud, null);
		ImageView spinner = (ImageView) view.findViewById(R.id.spinner);
		// The spinner's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) spinner.getBackground();
		animationDrawable.start();

		dialog = new Dialog(activity, R.style.ProgressDialog);
		dialog.setContentView(view);
	}

	public void show(){
		this.showCancellable(true);
	}

	public void showCancellable(boolean cancelable){
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void hide(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

}

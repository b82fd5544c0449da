/*
 * Animates a view growing from zero to its natural height, making it visible on the first frame
 * and setting its layout height on every frame.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
	private View target;
	private int targetHeight;

	/**
	 * Expand animation
	 */
	public ExpandAnimation(View v) {
		this.target = v;
		// As wide as the parent, and as high as the content needs.
		target.measure(View.MeasureSpec.makeMeasureSpec(((View) target.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The height is measured once here, so the parent must already be laid out for its width
		// to be valid, and later content changes are not reflected.
		targetHeight = target.getMeasuredHeight();
		setDuration(target.getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime == 0) {
			target.setVisibility(View.VISIBLE);
		}
		// The height grows linearly, so a 200 px target is 50 px at time 0.25 and 200 px at time
		// 1.
		target.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
		target.requestLayout();
	}
}

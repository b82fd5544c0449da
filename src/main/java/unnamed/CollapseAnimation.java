package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view's height to zero over the medium animation time, then hides it.
 */
public class CollapseAnimation extends Animation {
	private View target;
	private int targetHeight;

	/**
	 * Collapse animation
	 */
	public CollapseAnimation(View v) {
		this.target = v;
		// The height is measured once here, so later content changes aren't reflected.
		// As wide as the parent, and as high as the content needs.
		target.measure(View.MeasureSpec.makeMeasureSpec(((View) target.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		targetHeight = target.getMeasuredHeight();
		setDuration(target.getResources()
				.getInteger(android.R.integer.config_mediumAnimTime));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime == 1) {
			target.setVisibility(View.GONE);
		} else {
			// The height falls linearly. For example, 200 px at time 0.25 gives 150 px.
			target.getLayoutParams().height = targetHeight
					- (int) (targetHeight * interpolatedTime);
			target.requestLayout();
		}
	}
}

/*
 * Shows one guide image. setGuideImage stores the resource id and flag, and it applies the image
 * only once the ImageView is bound. For that reason, values set before the view exists are applied
 * again from onViewCreated.
 */
package com.talrivex.magnifier.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;

public class GuideFragment extends BaseFragment {
    private ImageView guideImage;
    private int imageResId;
    private boolean animated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideImage = (ImageView) getView().findViewById(R.id.iv_guide);
        setGuideImage(imageResId, animated);
    }

    public void setGuideImage(int imageResId, boolean animated) {
        this.imageResId = imageResId;
        this.animated = animated;
        // Before onViewCreated the ImageView field is still null, so the values are only stored
        // here.
        if (guideImage != null) {
            guideImage.setImageResource(imageResId);
        }
    }
}

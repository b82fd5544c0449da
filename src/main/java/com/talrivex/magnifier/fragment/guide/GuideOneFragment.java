/*
 * Plays the first guide screen as a chain of three translate animations. First the road slides
 * right by a full screen width. When that ends, the plane rises, and when the plane finishes, the
 * text block drops into place. The chain starts from onActivityCreated after the views are bound.
 * Each step starts only from the previous step's onAnimationEnd.
 */
package com.talrivex.magnifier.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;

import unnamed.DensityUtils;

public class GuideOneFragment extends Fragment {

    /*
     * 第一个引导画面控件
     */
    private ImageView planeImage;
    private ImageView wayImage;
    private LinearLayout containerLayout;
    private LinearLayout textLayout;

    /*
     * 动画
     */
    private TranslateAnimation planeAnimation;
    private TranslateAnimation textAnimation;
    private TranslateAnimation wayAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_guide_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Views must be bound first, because every animation step reads these fields.
        startWayAnimation();
    }

    /**
     * 初始化画面
     */
    private void initViews() {

        wayImage = (ImageView) getView().findViewById(R.id.guide_one_way_img);

        containerLayout = (LinearLayout) getView().findViewById(R.id.guide_one_ll);

        textLayout = (LinearLayout) getView().findViewById(R.id.guide_one_text_ll);

        planeImage = (ImageView) getView().findViewById(R.id.guide_one_plane_img);

    }

    /**
     * 飞机动画
     */
    private void startPlaneAnimation() {

        // The plane is made visible right before its animation, so it first shows up already
        // moving.
        planeImage.setVisibility(View.VISIBLE);

        // The plane starts one plane-height below its laid-out position and ends a third of the
        // screen height above it. For example, on a 1920-pixel screen it ends at -640.
        planeAnimation = new TranslateAnimation(0f, 0f, planeImage.getHeight(), -(DensityUtils.getScreenHeight() / 3));

        planeAnimation.setDuration(1000);

        // fillAfter keeps each view at its end offset after the animation finishes instead of
        // snapping back.
        planeAnimation.setFillAfter(true);

        planeAnimation.setInterpolator(new AccelerateInterpolator());

        planeImage.startAnimation(planeAnimation);

        // The listener is attached right after startAnimation on the same thread, and the
        // animation only begins on a later frame, so onAnimationEnd is still delivered.
        planeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startTextAnimation();
            }
        });

    }

    /**
     * 文字动画
     */
    private void startTextAnimation() {
        containerLayout.setVisibility(View.VISIBLE);

        // The offset comes from the text layout's height, but the whole container is moved, so the
        // container slides down from that height above into place.
        textAnimation = new TranslateAnimation(0f, 0f, -textLayout.getHeight(), 0f);

        textAnimation.setDuration(500);

        textAnimation.setFillAfter(true);

        textAnimation.setInterpolator(new LinearInterpolator());

        containerLayout.startAnimation(textAnimation);
    }

    /**
     * 路的动画
     */
    private void startWayAnimation() {

        // Moves the road along X from 0 to the full screen width, so it travels one screen to the
        // right.
        wayAnimation = new TranslateAnimation(0f, DensityUtils.getScreenWidth(), 0f, 0f);

        wayAnimation.setDuration(1500);

        wayAnimation.setFillAfter(true);

        wayAnimation.setInterpolator(new AccelerateInterpolator());

        // setAnimation attaches the animation so that it begins when the view is next drawn.
        wayImage.setAnimation(wayAnimation);

        wayAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The plane step starts only after the road has finished.
                startPlaneAnimation();
            }
        });

    }
}

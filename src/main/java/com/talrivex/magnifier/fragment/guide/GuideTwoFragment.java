/*
 * Plays the second guide screen, but nothing starts on its own: onActivityCreated only binds the
 * views. The host must call the public startCowAnimation after that point. The cow rises first.
 * When it ends, the road slide and the text drop start together.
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

public class GuideTwoFragment extends Fragment {

    /*
     * 第二个引导画面控件
     */
    private LinearLayout textLayout;
    private LinearLayout containerLayout;
    private LinearLayout cowLayout;
    private ImageView wayImage;
    /*
     * 动画
     */
    private TranslateAnimation textAnimation;
    private TranslateAnimation cowAnimation;
    private TranslateAnimation wayAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_guide_two, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only binds views. The animation sequence waits for an outside call to startCowAnimation.
        initViews();
    }

    /**
     * 初始化画面
     */
    private void initViews() {

        wayImage = (ImageView) getView().findViewById(R.id.guide_two_way_img);

        containerLayout = (LinearLayout) getView().findViewById(R.id.guide_two_ll);

        textLayout = (LinearLayout) getView().findViewById(R.id.guide_two_text_ll);

        cowLayout = (LinearLayout) getView().findViewById(R.id.guide_two_cow_ll);

    }

    private void startWayAnimation() {

        wayImage.setVisibility(View.VISIBLE);

        // Lifts the road by exactly its own height; heights read before layout are 0, which would
        // mean no movement.
        wayAnimation = new TranslateAnimation(0f, 0f, 0f, -wayImage.getHeight());

        wayAnimation.setDuration(1000);

        wayAnimation.setFillAfter(true);

        wayAnimation.setInterpolator(new AccelerateInterpolator());

        wayImage.startAnimation(wayAnimation);
    }

    private void startTextAnimation() {

        containerLayout.setVisibility(View.VISIBLE);

        // The container drops in from one text-layout height above its resting place over one
        // second.
        textAnimation = new TranslateAnimation(0f, 0f, -textLayout.getHeight(), 0f);

        textAnimation.setDuration(1000);

        textAnimation.setFillAfter(true);

        textAnimation.setInterpolator(new LinearInterpolator());

        containerLayout.startAnimation(textAnimation);
    }

    /**
     * 奶牛动画
     */
    public void startCowAnimation() {

        // The cow starts one cow-height below its position and rises by three sevenths of the
        // screen height. For example, a 1400-pixel screen gives 1400 / 7 * 3 = 600, so it ends at
        // -600.
        cowAnimation = new TranslateAnimation(0f, 0f, cowLayout.getHeight(), -(DensityUtils.getScreenHeight() / 7 * 3));

        cowAnimation.setDuration(500);

        cowAnimation.setFillAfter(true);

        cowAnimation.setInterpolator(new AccelerateInterpolator());

        cowLayout.startAnimation(cowAnimation);

        cowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The cow becomes visible only when motion begins, so it first appears at its
                // lowered start offset.
                cowLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both follow-up animations start in the same callback, so the road and the text
                // move at the same time.
                startWayAnimation();
                startTextAnimation();
            }
        });

    }
}

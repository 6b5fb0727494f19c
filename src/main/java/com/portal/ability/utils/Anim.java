/*
 * Holds a Context and uses it to load the platform's built-in slide and fade animations and to
 * attach a pulsing scale animation to a view. Each getter loads a fresh Animation on every call,
 * so callers can use them on separate views without sharing state.
 */
package com.portal.ability.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

public class Anim{

    private Context context;

    public Anim(Context context){
        this.context = context;
    }

    /**
     * Loads android.R.anim.slide_in_left, which enters from the left edge.
     */
    public  Animation getSlidUpL(){
        return AnimationUtils.loadAnimation(this.context, android.R.anim.slide_in_left);
    }
    /**
     * Loads android.R.anim.slide_out_right, which exits toward the right edge.
     */
    public Animation getSlidUpR(){
        return  AnimationUtils.loadAnimation(this.context,android.R.anim.slide_out_right);
    }

    public Animation getFadeIn(){
        return AnimationUtils.loadAnimation(this.context,android.R.anim.fade_in);
    }
    public Animation getFadeOut() {
        return AnimationUtils.loadAnimation(this.context,android.R.anim.fade_out);
    }

    public void animate(View ref){
            // Scales from 30% to 50% on both axes around a pivot at 50% of the view's width and
            // 45% of its height, so the view is drawn much smaller than its layout size.
            ScaleAnimation scale = new ScaleAnimation((float) 0.3, (float) 0.5, (float) 0.3, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float)0.45);
            scale.setDuration(300);
            // With INFINITE and REVERSE, each 300 ms pass grows 0.3→0.5 and the next shrinks back,
            // so the pulse never ends on its own.
            scale.setRepeatCount(Animation.INFINITE);
            scale.setRepeatMode(Animation.REVERSE);
            scale.setInterpolator(new AccelerateInterpolator());
            scale.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            // setAnimation only attaches the animation; unlike startAnimation, it does not begin
            // playing it right away.
            ref.setAnimation(scale);

    }
}

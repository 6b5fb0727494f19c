package com.portal.ability.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small text badge shown over a target view. The target is wrapped in a FrameLayout that takes
 * its place (and layout params) in the parent, and the badge is drawn above it. The badge starts
 * hidden; toggle shows it.
 */
public class BadgeView extends TextView {

    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_CENTER;
    private boolean isShown = false;

    public BadgeView(Context context, View target) {
        super(context);

        // Texto branco em fundo vermelho arredondado.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dipToPixels(8));
        background.setColor(Color.parseColor("#CCFF0000"));
        setBackgroundDrawable(background);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dipToPixels(5);
        setPadding(padding, 0, padding, 0);

        applyTo(target);
    }

    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(getContext());

        // The container takes the target's place in its parent, if it has one.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            group.removeView(target);
            if (lp != null) {
                group.addView(container, index, lp);
            } else {
                group.addView(container, index);
            }
        }

        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
        container.addView(this);
        container.invalidate();
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    /**
     * Shows the badge with animIn when it is hidden, or hides it with animOut when it is shown.
     * Either animation may be null.
     */
    public void toggle(Animation animIn, Animation animOut) {
        if (isShown) {
            hide(animOut);
        } else {
            show(animIn);
        }
    }

    private void show(Animation anim) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (badgePosition == POSITION_CENTER) {
            lp.gravity = Gravity.CENTER;
        }
        setLayoutParams(lp);
        if (anim != null) {
            startAnimation(anim);
        }
        setVisibility(View.VISIBLE);
        isShown = true;
    }

    private void hide(Animation anim) {
        setVisibility(View.GONE);
        if (anim != null) {
            startAnimation(anim);
        }
        isShown = false;
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}

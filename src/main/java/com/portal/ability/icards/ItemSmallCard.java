/*
 * Plain data holder for a small card with checked and unchecked icons, titles, colors, text sizes,
 * tags and a click listener; it has no logic beyond storing the listener.
 */
package com.portal.ability.icards;

import android.graphics.Color;
import android.view.View;

public class ItemSmallCard {
    public int id;
    public String title;
    public String text;
    public String subTitle;
    public int icoResChecked;
    public int icoResUnchecked;
    /**
     * Boxed, so it starts null, and unboxing it before it is assigned throws NullPointerException.
     */
    public Boolean isChecked;

    public String leftTitle;

    public Color colorTitle;
    public int colorTitleInt;
    public Color colorSubTitle;
    public Color colorleftTitle;
    public Color bgColorleftTitle;
    public Object tag;
    public int tagId;
    public View.OnClickListener onClickListener;

    public int sizeTitles;
    public int sizeSubTitles;

    public void setOnClickListener(View.OnClickListener _onClickListener){
        onClickListener=_onClickListener;
    }


}

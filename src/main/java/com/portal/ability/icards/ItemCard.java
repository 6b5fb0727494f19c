/*
 * Plain data holder for one card: image resource, title and subtitle with their font and colors,
 * an arbitrary tag, and a click listener that setOnClickListener stores.
 */
package com.portal.ability.icards;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

public class ItemCard {
    public int id;
    public int resImage;
    public String title;
    public String subTitle;
    public Typeface fontTitles;

    public Color colorTitle;
    public Color colorSubTitle;
    public Object tag;
    public View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener _onClickListener){
        onClickListener=_onClickListener;
    }


}

/*
 * Reads screen density, font and display size when constructed, then get returns an empty
 * vertical, full-width container with no background, sized by the same density formula as
 * GridCard.get. OnChangeItemNavigation is an empty hook that nothing in this class calls.
 */
package com.portal.ability.icards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.portal.ability.utils.Anim;

import java.util.ArrayList;

public abstract class ListCard {

    private static int DENSITY_DPI;
    /**
     * Shared by all instances; the constructor lowers it to 20 at 160 dpi or less and never
     * restores 60.
     */
    private static int DENSITY_FTY = 60;



    private int itemsCount=0;
    private int indexItem=0;
    private ArrayList<ItemNavigation> listItemsNav;
    private Context context;
    Typeface font;
    private Anim anim;

    public ListCard(Activity activity) {
        DENSITY_DPI  = activity.getResources().getDisplayMetrics().densityDpi;
        //Si es menor a 160Dpi , disminuir
        if (DENSITY_DPI<=160)
            DENSITY_FTY = 20;

        listItemsNav = new ArrayList<>();
        this.context = activity.getApplicationContext();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/museosans.otf");
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        size.set(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        anim=new Anim(context);
    }

    public LinearLayout get(int heightExtrac ){
        LinearLayout layoutParent = new LinearLayout(context);
        // Resource 0 means no background drawable.
        layoutParent.setBackgroundResource(0);
        layoutParent.setGravity(Gravity.LEFT);
        layoutParent.setPadding(DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64);
        layoutParent.setOrientation(LinearLayout.VERTICAL);
        // At 480 dpi with no extra height: 480 + 240 + 60 = 780 px.
        layoutParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DENSITY_DPI+DENSITY_DPI/2+DENSITY_FTY+heightExtrac));

        return layoutParent;
    }

    public void OnChangeItemNavigation(ItemNavigation item){
        //Metodo llamado cuándo se modiica ItemNavigation
        //item : item modificado
    }


    /**
     * Static display width and height, rewritten by each constructor.
     */
    static Point size = new Point();
}

/*
 * Builds the views of a card grid: a bordered vertical container sized from screen density (get or
 * getSmall), horizontal rows inside it, and text or image cells. It also keeps an ordered list of
 * ItemNavigation entries with a current index. addItem, RemoveItem, direct lookup and the forward
 * and back steps all move that index, and the two steps report the entry they reach to
 * OnChangeItemNavigation. The constructor must run first, since it sets the density values, font
 * and context that every builder reads.
 */
package com.portal.ability.icards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.portal.ability.R;
import com.portal.ability.utils.Anim;

import java.util.ArrayList;

public abstract class GridCard {

    /**
     * Static, so each constructor overwrites it and every instance sizes its views from the
     * density of the most recent activity passed in.
     */
    private static int DENSITY_DPI;
    /**
     * Extra height used by get; the constructor lowers it to 20 at 160 dpi or less, and nothing in
     * this class sets it back to 60.
     */
    private static int DENSITY_FTY = 60;



    private int itemsCount=0;
    private int indexItem=0;
    private ArrayList<ItemNavigation> listItemsNav;
    private Context context;
    Typeface font;
    private Anim anim;

    public GridCard(Activity activity) {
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


    /**
     * Moves the current index to the requested position only when the list is not empty; on an
     * empty list it returns null and leaves the index as it was. A position outside the list makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public ItemNavigation getItemNavigationByIndex(int _indexItem){
        if (!listItemsNav.isEmpty()){
            indexItem=_indexItem;
            return listItemsNav.get(_indexItem);
        }
        return null;
    }
    /**
     * Steps forward but stops on the last entry: with three entries and index 2 it returns the
     * third entry again. An empty list returns null without calling the hook.
     */
    public ItemNavigation getItemNavigationGoNext(){
        if ( indexItem <listItemsNav.size()){

            if ( indexItem <listItemsNav.size()-1)
                indexItem++;

            ItemNavigation item = getItemNavigationByIndex(indexItem);
            OnChangeItemNavigation(item);
            return item;
        }
        return null;
    }
    /**
     * Steps back but stays on the first entry. On an empty list the check passes, the lookup
     * returns null, and OnChangeItemNavigation receives null before null is returned.
     */
    public ItemNavigation getItemNavigationGoBack(){
        if ( indexItem >= 0){

            if ( indexItem >0)
                indexItem--;

            ItemNavigation item = getItemNavigationByIndex(indexItem);
            OnChangeItemNavigation(item);
            return item;
        }
        return null;
    }

    /**
     * Adding makes the new entry current: after the third add the index is 2.
     */
    public void addItem(ItemNavigation itemNav) {
        itemsCount++;
        indexItem =itemsCount - 1;
        listItemsNav.add(itemNav);
    }
    /**
     * The count drops only when the entry was actually in the list; the index then points at the
     * last remaining entry, or 0 when none remain.
     */
    public void RemoveItem ( ItemNavigation itemNav) {
        if (listItemsNav.remove(itemNav))
            itemsCount--;
        indexItem =Math.max(itemsCount - 1, 0);
    }



    public LinearLayout getColumn(int height , int gravity){
        LinearLayout itemRow = new LinearLayout(context);
        itemRow.setBackgroundResource(R.drawable.gridcard_bord_column);
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        itemRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        itemRow.setGravity(gravity);
        itemRow.setPadding(DENSITY_DPI / 32, 1, 0, 0);
        return  itemRow;
    }
    public LinearLayout getColumnNoBord(int height , int gravity){
        LinearLayout itemRow = new LinearLayout(context);

        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        itemRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        itemRow.setGravity(gravity);
        itemRow.setPadding(DENSITY_DPI / 32, 1, 0, 0);
        return  itemRow;
    }
    public TextView getRow(int width , int height ,String title , int sizeTitle , int colorTitle,int gravity,int style){

        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        textView.setId(1002);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(colorTitle);
        textView.setGravity(gravity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeTitle);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(font, style);
        textView.setText(title);

        return textView;
    }
    public ImageView getRowImageView(int width , int height ,int backGroundcolor , int imgRes){

        ImageView imgView = new ImageView(context);
        imgView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imgView.setId(1002);
        imgView.setBackgroundColor(backGroundcolor);
        imgView.setImageResource(imgRes);

        return imgView;
    }
    public LinearLayout get(int heightExtrac ){
        LinearLayout linealayoutBtns = new LinearLayout(context);
        linealayoutBtns.setBackgroundResource(R.mipmap.imgbordlayout);
        linealayoutBtns.setGravity(Gravity.LEFT);
        linealayoutBtns.setPadding(DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64);
        linealayoutBtns.setOrientation(LinearLayout.VERTICAL);
        // Height is 1.5 times the density value plus DENSITY_FTY plus the caller's extra: at 320
        // dpi with no extra, 320 + 160 + 60 = 540 px; at 160 dpi, 160 + 80 + 20 = 260 px.
        linealayoutBtns.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DENSITY_DPI+DENSITY_DPI/2+DENSITY_FTY+heightExtrac));

        return linealayoutBtns;
    }
    public LinearLayout getSmall(int heightExtrac ){
        LinearLayout linealayoutBtns = new LinearLayout(context);
        linealayoutBtns.setBackgroundResource(R.mipmap.imgbordlayout);
        linealayoutBtns.setGravity(Gravity.LEFT);
        linealayoutBtns.setPadding(DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64);
        linealayoutBtns.setOrientation(LinearLayout.VERTICAL);
        linealayoutBtns.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI/1+heightExtrac));

        return linealayoutBtns;
    }
    /**
     * Empty hook for subclasses; only the forward and back steps call it, after moving the index,
     * never add, remove or direct lookup.
     */
    public void OnChangeItemNavigation(ItemNavigation item){
        //Metodo llamado cuándo se modiica ItemNavigation
        //item : item modificado
    }



    static Point size = new Point();
}

/*
 * Builds a title bar that pages through a list of ItemNavigation entries, with a back button, the
 * current entry's name and a next button in one horizontal row. Callers fill the list with addItem
 * and RemoveItem before calling get, which makes the last entry current and shows its name. The
 * two buttons are included only when the list holds at least two entries at that moment. Each
 * press steps indexItem back or forward, which calls OnChangeItemNavigation, then animates the
 * title and shows the new name.
 */
package com.portal.ability.icards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.portal.ability.R;
import com.portal.ability.utils.Anim;

import java.util.ArrayList;

public abstract class NavigationCard {

    private static int DENSITY_DPI;




    private int itemsCount=0;
    private int indexItem=0;
    private ArrayList<ItemNavigation> listItemsNav;
    private Context context;
    Typeface font;
    private Anim anim;

    public NavigationCard(Activity activity) {
        DENSITY_DPI  = activity.getResources().getDisplayMetrics().densityDpi;
        listItemsNav = new ArrayList<>();
        this.context = activity.getApplicationContext();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/museosans.otf");

        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        size.set(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        anim=new Anim(context);

    }


    /**
     * Sets the index only on a non-empty list; get relies on this to make the last entry current.
     * On an empty list it returns null and leaves the index unchanged.
     */
    public ItemNavigation getItemNavigationByIndex(int _indexItem){
        if (!listItemsNav.isEmpty()){
            indexItem=_indexItem;
            return listItemsNav.get(_indexItem);
        }
        return null;
    }
    /**
     * Moves forward only while the index is before the last entry: with three entries, index 1
     * becomes 2 and the third entry is returned; at index 2 it returns null and the hook is not
     * called.
     */
    public ItemNavigation getItemNavigationGoNext(){
        if ( indexItem <listItemsNav.size()-1){

            if ( indexItem <listItemsNav.size()-1)
                indexItem++;

            ItemNavigation item = getItemNavigationByIndex(indexItem);
            OnChangeItemNavigation(item);
            return item;
        }
        return null;
    }
    public ItemNavigation getItemNavigationGoBack(){
        // The right side reduces to 1 for any list size, so the step needs index 1 or more: index
        // 2 becomes 1, while index 0 returns null without calling the hook.
        if ( indexItem >= listItemsNav.size()-(listItemsNav.size()-1)){

            if ( indexItem >0)
                indexItem--;

            ItemNavigation item = getItemNavigationByIndex(indexItem);
            OnChangeItemNavigation(item);
            return item;
        }
        return null;
    }
    /**
     * The index becomes the new count, one past the last position, until get or a step resets it.
     * itemNav must be non-null because its name is read for the log line.
     */
    public void addItem(ItemNavigation itemNav) {
        itemsCount++;
        indexItem =itemsCount;
        Log.e(itemNav.name,itemNav.name);
        listItemsNav.add(itemNav);
    }
    /**
     * The count and the index each drop by one per call, so after removing one of three entries
     * the index is 2 until get or a step moves it.
     */
    public void RemoveItem ( ItemNavigation itemNav) {
        itemsCount--;
        indexItem =itemsCount;
        listItemsNav.remove(itemNav);
    }



    public LinearLayout get(int titleTextSize ){

     // CARGAR LAYOUT PRINCIPAL

        LinearLayout linlayMain = new LinearLayout(context);
        linlayMain.setBackgroundResource(R.mipmap.imgbordlayout);
        linlayMain.setGravity(Gravity.CENTER);
        linlayMain.setPadding(DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64, DENSITY_DPI / 64);
        linlayMain.setId(100100);
        linlayMain.setOrientation(LinearLayout.HORIZONTAL);
        // Bar height is a third of the density value and padding a 64th: at 480 dpi that gives 160
        // px tall with 7 px padding.
        linlayMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI / 3));

        // CARGAR LAYOUT BACK BUTTON
        LinearLayout linlayBtnBack = new LinearLayout(context);
        linlayBtnBack.setOrientation(LinearLayout.HORIZONTAL);
        // The slot is half the density value wide, with the button pushed to the right.
        linlayBtnBack.setLayoutParams(new ViewGroup.LayoutParams(DENSITY_DPI / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        linlayBtnBack.setGravity(Gravity.RIGHT);
        linlayBtnBack.setPadding(0, DENSITY_DPI / 15, 0, 0);



        // Cargar boton de la izquierda
        final ImageButton BtnBack = new ImageButton(context);
        BtnBack.setBackgroundColor(Color.TRANSPARENT);
        BtnBack.setImageResource(R.drawable.ic_action_back);
        BtnBack.setLayoutParams(new ViewGroup.LayoutParams(DENSITY_DPI / 6, DENSITY_DPI / 6));
        BtnBack.setBackgroundResource(R.mipmap.imgbord);

        linlayBtnBack.addView(BtnBack);
        // Solo se agregará si hay mas de un items
        if (listItemsNav.size()>1)
            linlayMain.addView(linlayBtnBack);


     // CARGAR TITULO PRINCIPAL

            LinearLayout linlayTxtViewTitles = new LinearLayout(context);
            linlayTxtViewTitles.setPadding(DENSITY_DPI / 32, DENSITY_DPI / 10, DENSITY_DPI / 32, 0);
            linlayTxtViewTitles.setOrientation(LinearLayout.VERTICAL);
            linlayTxtViewTitles.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            //Titulo
            final TextView TextTitle = new TextView(context);
            TextTitle.setId(1002);
            TextTitle.setGravity(Gravity.CENTER);
            TextTitle.setTextColor(Color.BLACK);
            TextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
            TextTitle.setEllipsize(TextUtils.TruncateAt.END);
            TextTitle.setSelected(true);
            TextTitle.setTypeface(font, Typeface.BOLD);
            // Makes the last entry current, so the first back press steps to the one before it; on
            // an empty list the title shows the placeholder instead.
            ItemNavigation item = getItemNavigationByIndex(listItemsNav.size() - 1);
            if (item != null) {
                TextTitle.setText(item.name);
            }else{
                TextTitle.setText("N/D");
            }
            TextTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The title text changes only when a step returns an entry, so a press at the first entry
        // changes nothing visible.
        BtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemNavigation item = getItemNavigationGoBack();
                if (item != null) {
                    TextTitle.startAnimation(anim.getSlidUpL());
                    TextTitle.setText(item.name);
                }
            }
        });
        // Taps on the padded slot around the button are forwarded to it, so the whole slot acts as
        // the button.
        linlayBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtnBack.performClick();
            }
        });

            linlayTxtViewTitles.addView(TextTitle);
            // Added after the back slot and before the next slot, which gives the left-to-right
            // order back, title, next.
            linlayMain.addView(linlayTxtViewTitles);

        // CARGAR LAYOUT NEXT BUTTON
            LinearLayout linlayBtnNext = new LinearLayout(context);
            linlayBtnNext.setPadding(0, DENSITY_DPI / 15, 0, 0);
            linlayBtnNext.setOrientation(LinearLayout.HORIZONTAL);
            linlayBtnNext.setLayoutParams(new ViewGroup.LayoutParams(DENSITY_DPI / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        // Cargar boton de la derecha
            final ImageButton BtnNext = new ImageButton(context);
            BtnNext.setBackgroundColor(Color.TRANSPARENT);
            BtnNext.setImageResource(R.drawable.ic_action_next);
            BtnNext.setBackgroundResource(R.mipmap.imgbord);

         BtnNext.setLayoutParams(new ViewGroup.LayoutParams(DENSITY_DPI / 6, DENSITY_DPI / 6));
        BtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemNavigation item = getItemNavigationGoNext();
                if (item != null) {
                    TextTitle.startAnimation(anim.getSlidUpR());
                    TextTitle.setText(item.name);
                }
            }
        });
        linlayBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BtnNext.performClick();
            }
        });
         linlayBtnNext.addView(BtnNext);
        // Solo se agregará si hay mas de un items
        if (listItemsNav.size()>1)
            linlayMain.addView(linlayBtnNext);



        return linlayMain;
    }


    /**
     * Empty hook for subclasses, called by both steps after the index moves, never by get, add or
     * remove.
     */
    public void OnChangeItemNavigation(ItemNavigation item){
        //Metodo llamado cuándo se modiica ItemNavigation
        //item : item modificado
    }

    static Point size = new Point();
}

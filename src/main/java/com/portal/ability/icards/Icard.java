package com.portal.ability.icards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.portal.ability.LoginActivity;
import com.portal.ability.R;
import com.portal.ability.internet.HttpClientDownloadImagen;
import com.portal.ability.internet.WebServices;
import com.portal.ability.io.ImageIo;
import com.portal.ability.utils.ByteUtil;

import java.util.ArrayList;

/**
 * Card facade over the screen's master LinearLayout. The header card (addH), the separators
 * (addSeparateCard), the rows of vertical cards (loadVcard) and the navigation bar (addNaigation)
 * go straight into master. addV and the small list cards are returned to the caller, who places
 * them. Sizes are fractions of the screen density, as in GridCard and ListCard.
 */
public class Icard {

    private static int DENSITY_DPI;

    private LinearLayout master;
    private Context context;
    Typeface font;
    /**
     * Navigation bars added with addNaigation. removeAllCards keeps them; removeAll drops them.
     */
    private ArrayList<View> listNavigation = new ArrayList<View>();

    public Icard(Activity activity, LinearLayout master) {
        DENSITY_DPI = activity.getResources().getDisplayMetrics().densityDpi;
        this.master = master;
        this.context = activity;
        this.font = Typeface.createFromAsset(activity.getAssets(), "fonts/museosans.otf");
    }

    public LinearLayout getBaseLinearLayout() {
        return master;
    }

    public void addView(View view) {
        master.addView(view);
    }

    public void removeView(View view) {
        master.removeView(view);
    }

    /**
     * Adds the navigation bar to master. It stays when removeAllCards clears the cards below it.
     */
    public void addNaigation(View navigation) {
        listNavigation.add(navigation);
        master.addView(navigation);
    }

    /**
     * Removes every view of master except the navigation bars.
     */
    public void removeAllCards() {
        for (int i = master.getChildCount() - 1; i >= 0; i--) {
            if (!listNavigation.contains(master.getChildAt(i))) {
                master.removeViewAt(i);
            }
        }
    }

    /**
     * Removes every view of master, navigation bars included.
     */
    public void removeAll() {
        listNavigation.clear();
        master.removeAllViews();
    }

    /**
     * Adds a 20-pixel empty spacer row to master.
     */
    public void addSeparateCard() {
        LinearLayout llSeparateCard = new LinearLayout(context);
        llSeparateCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        master.addView(llSeparateCard);
    }

    /**
     * Adds the header card to master: image on the left, title and subtitle on the right. With
     * fotoRh the image is the RH photo, read from the ImageIo store under icard.id or else
     * downloaded from WebServices.getFotoRh with the session token (as Vcard.add does); otherwise
     * it is icard.resImage.
     */
    public LinearLayout addH(final ItemCard icard, boolean fotoRh) {
        final LinearLayout llMasterItem = new LinearLayout(context);
        llMasterItem.setTag(icard);
        llMasterItem.setBackgroundResource(R.drawable.hcard_bg);
        llMasterItem.setPadding(30, 5, 5, 5);
        llMasterItem.setOrientation(LinearLayout.HORIZONTAL);
        llMasterItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI + DENSITY_DPI / 16));

        final LinearLayout llImage = new LinearLayout(context);
        llImage.setOrientation(LinearLayout.HORIZONTAL);
        llImage.setLayoutParams(new ViewGroup.LayoutParams(DENSITY_DPI * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT));

        final ImageButton image = new ImageButton(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(20, 20, 20, 20);
        image.setBackgroundResource(R.mipmap.imgbord);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (fotoRh) {
            final ProgressBar pBarImgDownload = new ProgressBar(context);
            pBarImgDownload.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pBarImgDownload.setIndeterminate(true);

            Bitmap imagen = new ImageIo(context).getImage(String.valueOf(icard.id));
            if (imagen != null) {
                image.setImageBitmap(imagen);
            } else {
                llImage.addView(pBarImgDownload);
                image.setVisibility(View.GONE);
                try {
                    new HttpClientDownloadImagen(WebServices.getFotoRh(LoginActivity.SessionLoginAutenticar.token)) {
                        @Override
                        public void onHttpClientImagenResult(byte[] bytearrayImagen, Boolean respuesta) {
                            if (respuesta) {
                                Bitmap imagen = ByteUtil.getImage(bytearrayImagen);
                                image.setImageBitmap(imagen);
                                //Guardar la imagen descargada.
                                new ImageIo(context).saveImage(String.valueOf(icard.id), imagen);
                            } else {
                                image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.func));
                            }
                            llImage.removeView(pBarImgDownload);
                            image.setVisibility(View.VISIBLE);

                            super.onHttpClientImagenResult(bytearrayImagen, respuesta);
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                    llImage.removeView(pBarImgDownload);
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.mipmap.func);
                }
            }
        } else {
            image.setImageResource(icard.resImage);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMasterItem.performClick();
            }
        });
        llImage.addView(image);
        llMasterItem.addView(llImage);

        LinearLayout llTextos = new LinearLayout(context);
        llTextos.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 6, DENSITY_DPI / 16, 0);
        llTextos.setOrientation(LinearLayout.VERTICAL);
        llTextos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llTextos.addView(getText(icard.title, 14, Typeface.BOLD, Color.BLACK));
        llTextos.addView(getText(icard.subTitle, 12, Typeface.NORMAL, Color.BLACK));
        llMasterItem.addView(llTextos);

        if (icard.onClickListener != null) {
            llMasterItem.setOnClickListener(icard.onClickListener);
        }

        master.addView(llMasterItem);
        return llMasterItem;
    }

    /**
     * Builds a vertical card: icard.resImage above the title and subtitle. It is not added to
     * master; loadVcard places it. A tap runs icard.onClickListener.
     */
    public LinearLayout addV(final ItemCard icard) {
        LinearLayout llCard = new LinearLayout(context);
        llCard.setTag(icard);
        llCard.setOrientation(LinearLayout.VERTICAL);
        llCard.setGravity(Gravity.CENTER_HORIZONTAL);
        llCard.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
        llCard.setLayoutParams(new LinearLayout.LayoutParams(0, DENSITY_DPI + DENSITY_DPI / 2, 1f));

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(icard.resImage);
        image.setLayoutParams(new LinearLayout.LayoutParams(DENSITY_DPI / 2, DENSITY_DPI / 2));
        llCard.addView(image);

        TextView textTitle = getText(icard.title, 14, Typeface.BOLD, Color.BLACK);
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textTitle.setPadding(0, DENSITY_DPI / 32, 0, 0);
        llCard.addView(textTitle);

        TextView textSubTitle = getText(icard.subTitle, 11, Typeface.NORMAL, Color.DKGRAY);
        textSubTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textSubTitle.setSingleLine(false);
        textSubTitle.setMaxLines(3);
        llCard.addView(textSubTitle);

        if (icard.onClickListener != null) {
            llCard.setOnClickListener(icard.onClickListener);
        }
        return llCard;
    }

    /**
     * Adds one row to master with the two cards side by side; with vcard2 null, vcard1 fills the
     * row alone.
     */
    public void loadVcard(LinearLayout vcard1, LinearLayout vcard2) {
        LinearLayout llRow = new LinearLayout(context);
        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each card keeps the row-sharing layout params addV gave it.
        llRow.addView(vcard1);
        if (vcard2 != null) {
            LinearLayout llSeparate = new LinearLayout(context);
            llRow.addView(llSeparate, new LinearLayout.LayoutParams(20, ViewGroup.LayoutParams.MATCH_PARENT));
            llRow.addView(vcard2);
        }
        master.addView(llRow);
    }

    /**
     * Small empty spacer for a list, returned to the caller.
     */
    public LinearLayout addSeparateSmallCard() {
        LinearLayout llSeparate = new LinearLayout(context);
        llSeparate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DENSITY_DPI / 32));
        return llSeparate;
    }

    /**
     * One-pixel dividing line for a list, returned to the caller.
     */
    public LinearLayout addSeparateSmallCard1() {
        LinearLayout llLine = new LinearLayout(context);
        llLine.setBackgroundColor(Color.LTGRAY);
        llLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return llLine;
    }

    /**
     * Group header of a list: the title in bold, in item.colorTitleInt when set.
     */
    public LinearLayout addListSmallHeaderH(ItemSmallCard item) {
        LinearLayout llHeader = new LinearLayout(context);
        llHeader.setTag(item);
        llHeader.setOrientation(LinearLayout.HORIZONTAL);
        llHeader.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 32, DENSITY_DPI / 16, DENSITY_DPI / 32);
        llHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llHeader.addView(getText(item.title, getSize(item.sizeTitles), Typeface.BOLD,
                item.colorTitleInt != 0 ? item.colorTitleInt : Color.DKGRAY));
        return llHeader;
    }

    /**
     * List card with the title and, when set, the subtitle.
     */
    public LinearLayout addListSmallH(ItemSmallCard item) {
        LinearLayout llCard = getSmallCard(item);
        llCard.addView(getTexts(item));
        return llCard;
    }

    /**
     * Message card: an image tagged "Image" (read or unread by item.isChecked), then the title
     * and subtitle. The card's tag is the item.
     */
    public LinearLayout addListSmallH1(ItemSmallCard item) {
        LinearLayout llCard = getSmallCard(item);
        ImageView image = getImage(Boolean.TRUE.equals(item.isChecked) ? R.mipmap.informativo_view_32 : R.mipmap.info);
        image.setTag("Image");
        llCard.addView(image);
        llCard.addView(getTexts(item));
        return llCard;
    }

    /**
     * Ticket card: title, subtitle and, when set, item.text below them.
     */
    public LinearLayout addListSmallH2(ItemSmallCard item) {
        LinearLayout llCard = getSmallCard(item);
        LinearLayout llTexts = getTexts(item);
        if (item.text != null && item.text.length() > 0) {
            llTexts.addView(getText(item.text, getSize(item.sizeSubTitles), Typeface.NORMAL, Color.DKGRAY));
        }
        llCard.addView(llTexts);
        return llCard;
    }

    /**
     * Checkable card: a child tagged "llTitle" holding the image and the texts. The image is
     * tagged "ImageChecked" and shows item.icoResChecked when item.isChecked, else it is tagged
     * "Image" and empty.
     */
    public LinearLayout addListSmallH3(ItemSmallCard item) {
        LinearLayout llCard = getSmallCard(item);
        LinearLayout llTitle = new LinearLayout(context);
        llTitle.setTag("llTitle");
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        llTitle.setGravity(Gravity.CENTER_VERTICAL);
        llTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = getImage(0);
        if (Boolean.TRUE.equals(item.isChecked)) {
            image.setImageResource(item.icoResChecked);
            image.setTag("ImageChecked");
        } else {
            image.setTag("Image");
        }
        llTitle.addView(image);
        llTitle.addView(getTexts(item));
        llCard.addView(llTitle);
        return llCard;
    }

    /**
     * List card with the title and subtitle, and the status icon icoRes on the right.
     */
    public LinearLayout addListSmallHCheck(ItemSmallCard item, int icoRes) {
        LinearLayout llCard = getSmallCard(item);
        LinearLayout llTexts = getTexts(item);
        llTexts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        llCard.addView(llTexts);
        llCard.addView(getImage(icoRes));
        return llCard;
    }

    private LinearLayout getSmallCard(ItemSmallCard item) {
        LinearLayout llCard = new LinearLayout(context);
        // The tag lets a click handler get the ItemSmallCard back from the card view.
        llCard.setTag(item);
        llCard.setBackgroundResource(R.drawable.hcard_bg);
        llCard.setOrientation(LinearLayout.HORIZONTAL);
        llCard.setGravity(Gravity.CENTER_VERTICAL);
        llCard.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 32, DENSITY_DPI / 16, DENSITY_DPI / 32);
        llCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (item.onClickListener != null) {
            llCard.setOnClickListener(item.onClickListener);
        }
        return llCard;
    }

    private LinearLayout getTexts(ItemSmallCard item) {
        LinearLayout llTexts = new LinearLayout(context);
        llTexts.setOrientation(LinearLayout.VERTICAL);
        llTexts.setPadding(DENSITY_DPI / 32, 0, DENSITY_DPI / 32, 0);
        llTexts.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llTexts.addView(getText(item.title, getSize(item.sizeTitles), Typeface.BOLD, Color.BLACK));
        if (item.subTitle != null) {
            llTexts.addView(getText(item.subTitle, getSize(item.sizeSubTitles), Typeface.NORMAL, Color.DKGRAY));
        }
        return llTexts;
    }

    private ImageView getImage(int imgRes) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (imgRes != 0) {
            image.setImageResource(imgRes);
        }
        image.setLayoutParams(new LinearLayout.LayoutParams(DENSITY_DPI / 5, DENSITY_DPI / 5));
        return image;
    }

    private TextView getText(String text, int sizeSp, int style, int color) {
        TextView textView = new TextView(context);
        textView.setId(1002);
        textView.setGravity(Gravity.LEFT);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(font, style);
        textView.setText(text);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Text size in sp; 12 when the item leaves it unset.
     */
    private int getSize(int size) {
        return size > 0 ? size : 12;
    }
}

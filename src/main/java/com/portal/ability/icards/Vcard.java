/*
 * Builds card rows inside a container supplied by the caller. Each add call assembles one
 * horizontal row, with a photo area on the left and a bold title above a subtitle on the right,
 * then appends it to that container. The photo is read from the ImageIo cache using the card id as
 * the key. On a cache miss a spinner fills the photo area while a HttpClientDownloadImagen fetches
 * the image, and the callback saves it to the cache so later rows for the same id skip the
 * network. addSeparateCard inserts a fixed-height empty spacer between rows.
 */
package com.portal.ability.icards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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

public class Vcard {
    private LinearLayout master;
    private Context context;
    /**
     * Holds one downloader for each cache miss seen by add; an entry is null when building the
     * downloader threw.
     */
    private ArrayList<HttpClientDownloadImagen> listAsyncHttpClientDownloadImagen = new ArrayList<HttpClientDownloadImagen>();
    /**
     * Loaded once per instance from the app assets and shared by every title and subtitle view
     * this instance creates.
     */
    Typeface font;

    public Vcard(LinearLayout master) {
        this.master = master;
        // The container's context is reused to create every child view, so rows belong to the same
        // activity as the container.
        this.context = master.getContext();
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/museosans.otf");
    }

    public LinearLayout getBaseLinearLayout() {
        return master;
    }

    /**
     * Creates and attaches views, so it runs on the UI thread; the row's tag holds the card so a
     * click handler can recover it from the view.
     */
    public void add(final ItemCard icard) {
        final LinearLayout llMasterItem = new LinearLayout(context);
        llMasterItem.setTag(icard);
        llMasterItem.setBackgroundResource(R.drawable.hcard_bg);
        llMasterItem.setPadding(30, 5, 5, 5);
        llMasterItem.setOrientation(LinearLayout.HORIZONTAL);
        // Row height is fixed at 170; these integer sizes are raw pixels, not density-independent
        // units.
        llMasterItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 170));

        final LinearLayout llImage = new LinearLayout(context);
        llImage.setOrientation(LinearLayout.HORIZONTAL);
        llImage.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));

        final ImageButton image =  new ImageButton(context);
        image.setBackgroundColor(0);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final ProgressBar pBarImgDownload = new ProgressBar(context);
        pBarImgDownload.setLayoutParams(new ViewGroup.LayoutParams(70, ViewGroup.LayoutParams.MATCH_PARENT));
        pBarImgDownload.setIndeterminate(true);
        // The spinner is added first so it fills the photo area until the photo is known; each
        // result branch below removes it.
        llImage.addView(pBarImgDownload);

        ImageIo instImageIo = new ImageIo(context);
        // Cache lookup uses the card id as text, so id 42 reads the entry keyed "42".
        Bitmap imagen = instImageIo.getImage(String.valueOf(icard.id));
        if (imagen != null) {
            image.setImageBitmap(imagen);
            llImage.removeView(pBarImgDownload);
        } else {
            HttpClientDownloadImagen httpClientDownloadImagen;
            try {
                // The download URL is built from the session token alone; constructing the
                // downloader starts it at once, so the callback below fires later, after add has
                // returned.
                httpClientDownloadImagen = new HttpClientDownloadImagen(WebServices.getFotoRh(LoginActivity.SessionLoginAutenticar.token)) {
                    @Override
                    public void onHttpClientImagenResult(byte[] bytearrayImagen, Boolean respuesta) {
                        // Check http resultado y la respuesta!
                        if (respuesta) {
                            // A true flag means a non-empty byte array arrived; it is decoded,
                            // shown and cached under the same id used for the lookup above.
                            Bitmap imagen = ByteUtil.getImage(bytearrayImagen);
                            image.setImageBitmap(imagen);
                            //Guardar la imagen descargada.
                            ImageIo instImageIo = new ImageIo(context);
                            instImageIo.saveImage(String.valueOf(icard.id), imagen);
                        }else {
                            // On failure a bundled placeholder is shown and nothing is cached, so
                            // the next add for this id tries the download again.
                            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.mipmap.func));
                        }
                        //En cualquier caso limpiar el control creado para indicar que se esta descargando la imagen.
                        llImage.removeView(pBarImgDownload);



                        // The superclass call triggers onHttpClientImagenEnd; dropping it would
                        // skip that end hook.
                        super.onHttpClientImagenResult(bytearrayImagen, respuesta);
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
                // When building the downloader throws, the row keeps its spinner and the image
                // button gets no bitmap.
                httpClientDownloadImagen = null;
            }
            listAsyncHttpClientDownloadImagen.add(httpClientDownloadImagen);
        }

        // Imagen.
        image.setPadding(20, 20, 20, 20);
        // The border drawable replaces the transparent background set earlier, and the 20-pixel
        // padding keeps the photo inside that border.
        image.setBackgroundResource(R.mipmap.imgbord);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards taps on the photo to the row so the whole card answers to one listener;
                // an ImageButton otherwise consumes the click itself.
                llMasterItem.performClick();
            }
        });

        llImage.addView(image);
        llMasterItem.addView(llImage);

        // Organizar textos uno debajo del otro.
        LinearLayout llTextos = new LinearLayout(context);
        llTextos.setPadding(10, 25, 10, 0);
        llTextos.setOrientation(LinearLayout.VERTICAL);
        llTextos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //Titulo.
        TextView textTitle = new TextView(context);
        textTitle.setId(1002);
        textTitle.setGravity(Gravity.LEFT);
        textTitle.setTextColor(Color.BLACK);
        textTitle.setTextSize(12);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        textTitle .setSelected(true);
        textTitle.setTypeface(font, Typeface.BOLD);
        textTitle.setText(icard.title);
        textTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //Subtitulo.
        TextView textSubTitle = new TextView(context);
        textSubTitle.setPadding(0, 10, 0, 0);
        textSubTitle.setId(1002);
        textSubTitle.setGravity(Gravity.LEFT);
        textSubTitle.setTextColor(Color.BLACK);
        textSubTitle.setTextSize(12);
        textSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        textSubTitle.setSelected(true);
        textSubTitle.setTypeface(font);
        textSubTitle.setText(icard.subTitle);
        textSubTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Target of the photo's forwarded clicks; setting a listener also makes the row clickable.
        llMasterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        llTextos.addView(textTitle);
        llTextos.addView((textSubTitle));
        llMasterItem.addView(llTextos);

        // Each row is appended after the existing children, so rows appear in the order add is
        // called.
        master.addView(llMasterItem);
    } // add

    public void addSeparateCard() {
        if (master != null) {
            LinearLayout llSeparateCard = new LinearLayout(context);
            // The spacer is an empty layout 20 pixels tall, spanning the container's width.
            llSeparateCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            master.addView(llSeparateCard);
        }
    }
} // class

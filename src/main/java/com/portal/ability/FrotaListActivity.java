/*
 * Shows the signed-in user's fleet tickets as a scrolling list of small cards, and shows the
 * new-ticket button only when no listed ticket has status 1, 2 or 6. onCreate builds a padded
 * vertical layout inside a scroll view and an Icard bound to it, then each onResume checks the
 * login session and calls loadFrotaChamados. That method shows a progress bar and sets up a
 * RequestFrotaChamados whose overridden callbacks fill the list, retry on timeout, or answer error
 * statuses 3 and 2 with a dialog. The progress bar field doubles as an in-flight marker: a new
 * load starts only while it is null, and it is nulled again once a list or status 3 arrives.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.FrotaChamado;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestFrotaChamados;
import com.portal.ability.requests.RequestLoginLogAtividade;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class FrotaListActivity extends AppCompatActivity
{
    /**
     * Static, so the display density read in onCreate is kept for the process and shared by all
     * instances; the padding of DENSITY_DPI / 16 comes from it, e.g. 30 px on a 480 dpi screen.
     */
    private static int DENSITY_DPI;
    /**
     * Point-size reduction for card text: 3 on screens at or below high density, otherwise
     * whatever value the static already holds (0 unless set earlier). A value of 0 also selects
     * the list's own layout params for its scroll view.
     */
    private static int DENSITY_FTF;
    private static int DENSITY_FTX;
    /**
     * Loaded from assets in onCreate and applied to the button label.
     */
    static Typeface font;

    private Anim anim;
    private RequestFrotaChamados mRequestFrotaChamados;
    ProgressBar pbarCarregarGrid;
    private Icard iCard;
    private Context context;
    private LinearLayout llMaster;

    LinearLayout llListGrid;
    /**
     * Profile id 8, sent with the activity log request after each successful load.
     */
    static int perfilId=8;

    /**
     * Starts true and is set back to true before each loaded list. Any loaded ticket with status
     * 1, 2 or 6 clears it.
     */
    Boolean habilitarAbrirChamado = true;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frota_list_activity);




        // When the lock_print_screen resource is true, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if(getResources().getBoolean(R.bool.lock_print_screen)) {getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);}

        this.setTitle(R.string.title_frota);


        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        context = this;
        anim = new Anim(context);
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;

        // Since DENSITY_DEFAULT is below DENSITY_HIGH, this is true for any density up to high
        // (240 dpi); a 160 dpi screen gives titles of 12 - 3 = 9.
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_DEFAULT || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH)
        {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }

        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        llMaster.setPadding(
                DENSITY_DPI / 16, DENSITY_DPI / 16,
                DENSITY_DPI / 16, DENSITY_DPI / 16);


        ViewGroup.LayoutParams lpw1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llMaster.setLayoutParams(lpw1);


        // llMaster goes inside a scroll view, so a list longer than the screen can scroll within
        // the coordinator layout.
        ScrollView mScrollView = new ScrollView(context);
        mScrollView.setLayoutParams(lpw1);
        mScrollView.addView(llMaster);

        CoordinatorLayout mCoord = (CoordinatorLayout) findViewById(R.id.mLayuot);
        mCoord.addView(mScrollView);

        TextView fabLabel =(TextView) findViewById(R.id.fabLabel);
        fabLabel.setTypeface(font);

        // The Icard is created once and reused by every reload from onResume.
        iCard = new Icard(FrotaListActivity.this, llMaster);
    }

    /**
     * Returns without doing anything while pbarCarregarGrid is set, i.e. while an earlier load has
     * neither delivered its list nor reported status 3. This keeps repeated onResume calls from
     * stacking requests.
     */
    private void loadFrotaChamados(final Icard iCard)
    {
        if (this.pbarCarregarGrid == null)
        {


            pbarCarregarGrid = new ProgressBar(getApplicationContext());

            // The indeterminate drawable is swapped for a rotating cross, reusing the old
            // drawable's bounds so the bar keeps its size.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB))
            {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }


            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            pbarCarregarGrid.setLayoutParams(params);

            // Pushes the spinner toward mid-screen with top padding of half the height minus 100
            // px, e.g. 1920 px tall gives 860. The success and status 3 callbacks restore the
            // normal padding.
            llMaster.setPadding(0, (getResources().getDisplayMetrics().heightPixels / 2) - 100, 0, 0);
            iCard.getBaseLinearLayout().addView(pbarCarregarGrid);
            iCard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);

            final ListCard listCard = new ListCard(FrotaListActivity.this) {};

            // Request Frotachamados
            mRequestFrotaChamados = new RequestFrotaChamados(context, LoginActivity.SessionLoginAutenticar.token)
            {
                @Override
                public void RequestFrotaChamadosSuccess(ArrayList<FrotaChamado> inputFrotaChamados)
                {
                    super.RequestFrotaChamadosSuccess(inputFrotaChamados);

                    // Reset before scanning, so each loaded list alone decides whether the
                    // new-ticket button appears.
                    habilitarAbrirChamado = true;

                    setLoginLogAtividade(perfilId);

                    // llListGrid is replaced on every success, so cards from an earlier load are
                    // never appended to.
                    llListGrid = listCard.get(DENSITY_DPI / 2);

                    // With an empty list the loop adds nothing, the flag stays true and the button
                    // is shown.
                    for (final FrotaChamado frotaItem : inputFrotaChamados)
                    {
                        ItemSmallCard itemCard = new ItemSmallCard();

                        itemCard.id = frotaItem.idChamado;
                        itemCard.title = frotaItem.statusChamado;
                        itemCard.text = frotaItem.obsAbertura;
                        itemCard.tagId = frotaItem.idStatusChamado;
                        itemCard.sizeTitles = 12 - DENSITY_FTF;
                        itemCard.sizeSubTitles = 12 - DENSITY_FTF;
                        itemCard.subTitle = frotaItem.dataAbertura;


                        Log.e("T", "" + frotaItem.idStatusChamado);

                        // Statuses 1, 2 and 6 block opening another ticket. For tickets with
                        // statuses 3 and 6 the flag ends false and the button is hidden; once
                        // cleared, later tickets cannot set it back.
                        if(frotaItem.idStatusChamado == 1 || frotaItem.idStatusChamado == 2 || frotaItem.idStatusChamado == 6 )
                            if(habilitarAbrirChamado) {habilitarAbrirChamado = false;}

                        Log.e("T", "" + habilitarAbrirChamado);
                        itemCard.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Intent intent = new Intent(FrotaListActivity.this, FrotaVisualizarChamadoActivity.class);
                                // The whole ticket object goes as the "dataChamado" extra, and the
                                // detail screen reads it from there.
                                intent.putExtra("dataChamado", frotaItem);
                                startActivity(intent);
                            }
                        });


                        llListGrid.addView(iCard.addListSmallH2(itemCard));
                        llListGrid.addView(iCard.addSeparateSmallCard1());
                    }

                    final ScrollView mScrollView = new ScrollView(context);

                    // With no text reduction the scroll view takes the list's own layout params;
                    // on the reduced-size screens it fills its parent instead.
                    if (DENSITY_FTF == 0)
                    {
                        mScrollView.setLayoutParams(llListGrid.getLayoutParams());
                    }
                    else
                    {
                        ViewGroup.LayoutParams lpw1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mScrollView.setLayoutParams(lpw1);
                    }

                    mScrollView.addView(llListGrid);

                    iCard.getBaseLinearLayout().addView(mScrollView);

                    // After the list is added, the spinner and its centring padding come off.
                    // Nulling the field lets the next onResume start a fresh load.
                    if (pbarCarregarGrid != null)
                    {
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                    }
                    pbarCarregarGrid = null;

                    llListGrid.startAnimation(anim.getSlidUpL());

                    // The click handler is reattached on each load, replacing the previous one; it
                    // opens the new-ticket screen.
                    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.frota_color)));

                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityUtil.start(FrotaListActivity.this, FrotaNovoChamadoActivity.class);
                        }
                    });


                    // onResume hid both views with GONE; here they become VISIBLE or INVISIBLE, so
                    // a blocked button still takes up layout space.
                    if(habilitarAbrirChamado)
                    {
                        fab.setVisibility(View.VISIBLE);
                        fab.bringToFront();
                        FrameLayout fabFrm = (FrameLayout) findViewById(R.id.fabFrm);
                        fabFrm.setVisibility(View.VISIBLE);
                        fabFrm.bringToFront();
                    }
                    else
                    {
                        fab.setVisibility(View.INVISIBLE);
                        fab.bringToFront();
                        FrameLayout fabFrm = (FrameLayout) findViewById(R.id.fabFrm);
                        fabFrm.setVisibility(View.INVISIBLE);
                        fabFrm.bringToFront();
                    }



                }


                @Override
                public void RequestFrotaChamadosProgress(int progresso, int progressoMax)
                {
                    super.RequestFrotaChamadosProgress(progresso, progressoMax);
                }

                @Override
                public void RequestFrotaChamadosTimeOut()
                {
                    super.RequestFrotaChamadosTimeOut();

                    // Retries while getDoCount reports fewer than 3, showing the slow-connection
                    // snackbar only when the count is 1. From 3 on, the activity closes with a
                    // try-later toast.
                    if (getDoCount() < 3)
                    {
                        if(getDoCount() == 1)

                            Snackbar
                                    .make(llMaster, "Conexão muito lenta...", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null)
                                    .show();


                        doFrotaChamados(false);
                    }
                    else
                    {
                        finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }


                @Override
                public void RequestFrotaChamadosStatus(com.portal.ability.dto.Status inputStatus)
                {
                    super.RequestFrotaChamadosStatus(inputStatus);

                    // Status 3 means the query gave nothing to show. The message is displayed and
                    // the spinner state is cleared as on success, so a later resume can load
                    // again.
                    if (inputStatus.isErro && inputStatus.statusCode == 3)
                    {
                        periodoVazio(inputStatus.msgErro);
                        iCard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        pbarCarregarGrid = null;
                    }
                    else if (inputStatus.isErro && inputStatus.statusCode == 2)
                    {
                        sessaoExpirada(inputStatus.msgErro);
                    }
                }
            };
        }
    }


    /**
     * Clears the page, then shows a warning whose confirm action closes this screen and opens the
     * login screen. The styled dialog is used when GlobalVariables.isSdkSuperior accepts
     * GINGERBREAD; otherwise a plain AlertDialog is used.
     */
    private void sessaoExpirada(String popMsg)
    {
        llMaster.removeAllViews();

        if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD))
        {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(popMsg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    })
                    .show();
        }
        else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so leaving the dialog is possible only through the OK button and its
            // route to login.
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(popMsg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    ActivityUtil.start(context, LoginActivity.class);
                }
            });
            // Any exception from show is swallowed; in that case no dialog appears and the user
            // stays on the cleared screen.
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Shows the server's message as a notice whose confirm action closes this screen and opens
     * HomeActivity. Unlike sessaoExpirada, it leaves llMaster's content in place behind the
     * dialog.
     */
    private void periodoVazio(String popMsg)
    {
        if(GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD))
        {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(popMsg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            finish();
                            ActivityUtil.start(context, HomeActivity.class);
                        }
                    })
                    .show();
        }
        else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(popMsg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    alertaErro.dismiss();
                    finish();
                    ActivityUtil.start(context, HomeActivity.class);
                }
            });
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records that the user opened this screen under the given profile. Constructing the request
     * is all this method does; its only override retries on timeout while getDoCount is below 3.
     * Any exception while building the request is swallowed, so a load is never interrupted by
     * logging.
     */
    private void setLoginLogAtividade(final int perfilId)
    {
        try
        {
            RequestLoginLogAtividade mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfilId)
            {
                @Override
                public void RequestLoginLogAtividadeTimeOut()
                {
                    super.RequestLoginLogAtividadeTimeOut();
                    if (this.getDoCount() < 3)
                    {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception e) {}
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both button views are hidden on every resume, so they stay hidden until a successful
        // load decides their visibility.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        FrameLayout fabFrm = (FrameLayout) findViewById(R.id.fabFrm);
        fabFrm.setVisibility(View.GONE);

        // Without an authenticated session or profile the screen cannot load, so the user is sent
        // to login and this activity finishes.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null)
        {
            ActivityUtil.start(FrotaListActivity.this, LoginActivity.class);
            finish();
        }
        else
        {
            // Removes the previous page content before loadFrotaChamados rebuilds it, so returning
            // from a ticket screen shows a freshly loaded list.
            llMaster.removeAllViews();
            loadFrotaChamados(iCard);
        }
    }
}

/*
 * Lists the user's messages as small cards and opens one in InformativoVisualizarActivity when
 * tapped. onCreate wraps llMaster in a scroll view inside the mLayuot container. Only when both
 * LoginActivity session objects are set does it start loadMensangens and the activity log;
 * otherwise it goes to LoginActivity. loadMensangens shows a centered spinner and creates a
 * RequestMensagens whose callbacks fill the card list, retry on timeout, or turn status codes 3
 * and 2 into the empty-period and session-expired dialogs. The static density fields set in
 * onCreate size the padding, card text and list card.
 */
package com.portal.ability;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.Mensagens;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.icards.ListCard;
import com.jpardogo.android.googleprogressbar.library.NexusRotationCrossDrawable;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestMensagens;
import com.portal.ability.requests.RequestMensagensStatus;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class InformativoActivity extends Activity {
    private Context context;
    /**
     * Loaded from assets in every onCreate; static, so all instances share the last loaded
     * typeface.
     */
    static Typeface font;
    private LinearLayout llMaster;
    /**
     * Display densityDpi, set in onCreate and used to scale the padding and the list card.
     */
    private static int DENSITY_DPI;
    private static int DENSITY_FTX;
    /**
     * Amount taken off the card text size: 3 on displays up to 240 dpi. Being static and only ever
     * set to 3 here, it stays 3 for later instances even on a denser display.
     */
    private static int DENSITY_FTF;

    private static int META_DIAS_TRAB = 23;

    /**
     * Kept so onBackPressed can cancel the message request.
     */
    private RequestMensagens mRequestMensagens;
    private Anim anim;

    /**
     * List container returned by ListCard.get, filled with one card and one separator per message.
     */
    LinearLayout llListGrid;
    /**
     * Loading spinner. It is null both before loading starts and after it has been removed, which
     * is how loadMensangens and the callbacks tell whether it is on screen.
     */
    ProgressBar pbarCarregarGrid;
    /**
     * Profile id that setLoginLogAtividade reports for this screen.
     */
    static int perfilId = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.informativo_activity);
        if (getResources().getBoolean(R.bool.lock_print_screen))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTitle(R.string.title_inforamtivo);
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        // The condition equals DENSITY_DPI <= 240, since any value above 240 is also above 160. At
        // 160 or 240 dpi FTF becomes 3, so card text is 12 - 3 = 9. At 480 dpi the fields keep
        // their earlier values: 0 on first launch, giving 12.
        if (!(DENSITY_DPI > 160 && DENSITY_DPI > 240)) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");

        context = this;
        anim = new Anim(context);

        // MASTER LAYOUT PRINCIPAL
        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        // Padding is one sixteenth of the dpi on every side, e.g. 480 / 16 = 30 px at 480 dpi; the
        // same value is restored once the list appears.
        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);

        ScrollView svMaster = new ScrollView(context);
        svMaster.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        svMaster.addView(llMaster);

        ((RelativeLayout) findViewById(R.id.mLayuot)).addView(svMaster);

        // Icard adds its cards into llMaster; its base layout holds the spinner and later the
        // message list.
        Icard icard = new Icard(this, llMaster);

        // Both session objects are needed, because every request here reads its token from
        // SessionLoginAutenticar. Without them the screen hands over to LoginActivity and closes.
        if (LoginActivity.SessionLoginAutenticar != null && LoginActivity.SessionPerfil != null) {
            loadMensangens(icard);
            setLoginLogAtividade(perfilId);
        } else {
            ActivityUtil.start(this, LoginActivity.class);
            finish();
        }
    }

    // CARREGAR GRID MENSAGENS
    private void loadMensangens(final Icard icard) {

        // While the spinner exists, a second call does nothing, so at most one message request is
        // built per spinner.
        if (pbarCarregarGrid == null) {
            pbarCarregarGrid = new ProgressBar(getApplicationContext());

            // Above Honeycomb the default indeterminate drawable is replaced, and its bounds are
            // copied so the new drawable draws at the same size.
            if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.HONEYCOMB)) {
                Rect bounds = pbarCarregarGrid.getIndeterminateDrawable().getBounds();
                pbarCarregarGrid.setIndeterminateDrawable(new NexusRotationCrossDrawable.Builder(getApplicationContext()).build());
                pbarCarregarGrid.getIndeterminateDrawable().setBounds(bounds);
            }

            pbarCarregarGrid.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Top padding of half the screen height minus 100 px pushes the spinner to about
            // mid-screen, e.g. 1920 / 2 - 100 = 860 px.
            llMaster.setPadding(0, getResources().getDisplayMetrics().heightPixels / 2 - 100, 0, 0);
            icard.getBaseLinearLayout().addView(pbarCarregarGrid);
            icard.getBaseLinearLayout().setGravity(Gravity.CENTER_HORIZONTAL);


            // Created once here and used by the success callback to build the list container.
            final ListCard listCard = new ListCard(this) {
            };

            mRequestMensagens = new RequestMensagens(context, LoginActivity.SessionLoginAutenticar.token) {
                @SuppressLint("InflateParams")
                @Override
                public void RequestMensagensSuccess(ArrayList<Mensagens> mMensagens) {
                    super.RequestMensagensSuccess(mMensagens);


                    // The list card gets half the dpi as its argument, e.g. 240 at 480 dpi.
                    llListGrid = listCard.get(DENSITY_DPI / 2);

                    // An empty result still yields an empty list card, and the spinner is still
                    // removed below.
                    for (Mensagens mMessagens : mMensagens) {
                        ItemSmallCard mItemSmallCard1 = new ItemSmallCard();
                        mItemSmallCard1.id = mMessagens.idSatcInfoMsg;
                        mItemSmallCard1.title = mMessagens.msgCabecalho;
                        mItemSmallCard1.text = mMessagens.msgTexto;
                        mItemSmallCard1.sizeTitles = 12 - DENSITY_FTF;
                        mItemSmallCard1.sizeSubTitles = 12 - DENSITY_FTF;
                        mItemSmallCard1.subTitle = mMessagens.dataMsg;
                        // Cards start checked when the result already marks the message as read.
                        mItemSmallCard1.isChecked = mMessagens.msgLida;
                        mItemSmallCard1.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ImageView mImageView = (ImageView) v.findViewWithTag("Image");
                                // The card image is replaced on every tap, whether or not the
                                // message was read.
                                mImageView.setImageResource(R.mipmap.informativo_view_32);

                                // The item is read back from the clicked view's tag. Only the
                                // first tap on an unread message sends RequestMensagensStatus;
                                // setting isChecked afterwards keeps later taps from sending it
                                // again.
                                if (!((ItemSmallCard) v.getTag()).isChecked) {
                                    new RequestMensagensStatus(context, LoginActivity.SessionLoginAutenticar.token, ((ItemSmallCard) v.getTag()).id) {
                                    };

                                    ((ItemSmallCard) v.getTag()).isChecked = true;
                                }

                                // Title, date and HTML body go to the detail screen as extras;
                                // this screen stays open underneath.
                                Intent itent = new Intent(InformativoActivity.this, InformativoVisualizarActivity.class);
                                itent.putExtra("titulo", ((ItemSmallCard) v.getTag()).title);
                                itent.putExtra("data", ((ItemSmallCard) v.getTag()).subTitle);
                                itent.putExtra("TextoHtml", ((ItemSmallCard) v.getTag()).text);
                                startActivity(itent);
                            }
                        });
                        llListGrid.addView(icard.addListSmallH1(mItemSmallCard1));
                        llListGrid.addView(icard.addSeparateSmallCard1());
                    }

                    ScrollView mScrollView = new ScrollView(context);
                    // On denser displays, where FTF is 0, the scroll view takes the list's own
                    // layout params; otherwise it fills its parent.
                    if (DENSITY_FTF == 0) {
                        mScrollView.setLayoutParams(llListGrid.getLayoutParams());
                    } else {
                        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    mScrollView.addView(llListGrid);
                    icard.getBaseLinearLayout().addView(mScrollView);

                    // Fades out and removes the spinner and restores the normal padding. The field
                    // is then cleared so later null checks treat loading as finished.
                    if (pbarCarregarGrid != null) {
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        icard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                    }
                    pbarCarregarGrid = null;
                    llListGrid.startAnimation(anim.getSlidUpL());
                }

                @Override
                public void RequestMensagensProgress(int tx, int tf) {
                    super.RequestMensagensProgress(tx, tf);
                }

                @Override
                public void RequestMensagensTimeOut() {
                    super.RequestMensagensTimeOut();
                    // Below 3 attempts, a slow-connection crouton is shown for 2500 ms and the
                    // request is sent again. After that the screen closes and shows a toast.
                    if (getDoCount() < 3) {
                        Configuration croutonConfigurationLong = new Configuration.Builder()
                                .setDuration(2500)
                                .build();
                        Style croutonStyleAlert = new Style.Builder()
                                .setBackgroundColorValue(Color.parseColor("#ffebee"))
                                .setGravity(Gravity.CENTER_HORIZONTAL)
                                .setConfiguration(croutonConfigurationLong)
                                .setHeight(100)
                                .setTextColorValue(Color.parseColor("#f44336"))
                                .build();

                        Crouton.showText(InformativoActivity.this, R.string.crouton_conexao_lenta, croutonStyleAlert);
                        doRequestMensagens(false);
                    } else {
                        finish();
                        ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                    }
                }

                @Override
                public void RequestMensagensStatus(com.portal.ability.dto.Status mStatus) {
                    super.RequestMensagensStatus(mStatus);
                    // Status code 3 shows periodoVazio's notice and removes the spinner; code 2
                    // clears the screen and asks for a new login. Other codes and non-error
                    // statuses change nothing here.
                    if (mStatus.isErro && mStatus.statusCode == 3) {
                        periodoVazio(mStatus.msgErro);
                        pbarCarregarGrid.startAnimation(anim.getFadeOut());
                        icard.getBaseLinearLayout().removeView(pbarCarregarGrid);
                        llMaster.setPadding(DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16, DENSITY_DPI / 16);
                        pbarCarregarGrid = null;
                    } else if (mStatus.isErro && mStatus.statusCode == 2) {
                        sessaoExpirada(mStatus.msgErro);
                    }
                }
            };
        }
    }

    @SuppressLint("NewApi")
    private void sessaoExpirada(String msgErro) {
        // All views are removed first so no stale list stays behind the dialog. The dialog type
        // follows the SDK check, and confirming either one closes this screen and starts
        // LoginActivity.
        llMaster.removeAllViews();
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                            ActivityUtil.start(InformativoActivity.this, LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            AlertDialog mAlert = new AlertDialog.Builder(context).create();
            mAlert.setTitle(getResources().getString(R.string.title_seg_logica));
            mAlert.setIcon(R.mipmap.ic_launcher);
            mAlert.setCancelable(false);
            mAlert.onWindowFocusChanged(false);
            mAlert.setMessage(msgErro);
            mAlert.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    ActivityUtil.start(InformativoActivity.this, LoginActivity.class);
                }
            });

            try {
                mAlert.show();
            } catch (Exception e) {
            }
        }

    }

    @SuppressLint("NewApi")
    private void periodoVazio(String msgErro) {
        // Confirming either dialog only closes this screen; unlike sessaoExpirada, no login screen
        // is started.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(msgErro)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            final AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msgErro);
            alertaErro.setButton(getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertaErro.dismiss();
                    finish();
                }
            });
            // A failure to show the fallback dialog is swallowed, leaving the screen open.
            try {
                alertaErro.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the activity log request from the token and profile id. On timeout it is resent while
     * getDoCount() is below 3, and any exception while building it is swallowed.
     */
    private void setLoginLogAtividade(int perfil) {
        try {
            new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token, perfil) {

                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    if (getDoCount() < 3) {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception e) {
        }
    }

    // PRESS BACK
    @Override
    public void onBackPressed() {
        // The base call already finishes the activity. The pending message request, if one was
        // created, is then told to stop through cancelTask.
        super.onBackPressed();
        if (mRequestMensagens != null)
            mRequestMensagens.cancelTask();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If either session object was cleared while the screen was in the background,
        // LoginActivity is started; this activity itself is left in place.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(this, LoginActivity.class);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

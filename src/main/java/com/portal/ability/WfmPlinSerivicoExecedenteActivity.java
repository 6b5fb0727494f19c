/*
 * Lets a user register an excess service activity. It loads the site list and then the
 * activity-reason (motivo) list from the server, fills an autocomplete field and a spinner with
 * them, and on save checks the TA number and the chosen reason before asking for confirmation and
 * sending a registration request. The two lists kept as fields are what getIdMotivo and
 * getSiglaSite search to turn the shown text back into an id and a site code. The sites, motivo
 * and registration requests share one callback pattern: status code 3 shows a warning, code 2
 * sends the user back to login, and a timeout retries while getDoCount() is below 3 and otherwise
 * closes the screen.
 */
package com.portal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.portal.ability.dto.AtividadeCadastro;
import com.portal.ability.dto.AtividadeMotivoExecucao;
import com.portal.ability.dto.AtividadeSites;
import com.portal.ability.dto.Status;
import com.portal.ability.requests.RequestLoginLogAtividade;
import com.portal.ability.requests.RequestWfmPlinAtividadeCadastro;
import com.portal.ability.requests.RequestWfmPlinMotivoExecucao;
import com.portal.ability.requests.RequestWfmPlinSites;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class WfmPlinSerivicoExecedenteActivity extends AppCompatActivity {

    /**
     * Density values are static, so every instance of this activity shares them and each onCreate
     * overwrites them.
     */
    private static int DENSITY_DPI = 0;
    private static int DENSITY_FTF, DENSITY_FTX;

    static int perfilId = 6;
    private Context context;
    private Anim anim;
    private LinearLayout llMaster;
    /**
     * Static and reassigned in every onCreate, so the last created instance decides which Typeface
     * object all instances share.
     */
    static Typeface font;

    private RequestWfmPlinSites mRequestWfmPlinSites;
    private RequestWfmPlinMotivoExecucao mRequestWfmPlinMotivoExecucao;
    private RequestWfmPlinAtividadeCadastro mRequestWfmPlinAtividadeCadastro;
    private RequestLoginLogAtividade mRequestLoginLogAtividade;
    /**
     * Replaced as a whole by the sites success callback; until then it is empty, so getSiglaSite
     * returns "" for any input.
     */
    private ArrayList<AtividadeSites> listAtividadeSites = new ArrayList<>();
    /**
     * Replaced by the motivo success callback; while empty, getIdMotivo returns 0 and saving stops
     * at the "select the activity type" warning.
     */
    private ArrayList<AtividadeMotivoExecucao> listAtividadeMotivoExecucao = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wfm_servico_exedente);
        // When the lock_print_screen boolean resource is true, FLAG_SECURE keeps the window out of
        // screenshots and non-secure displays.
        if (getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        setTitle(R.string.title_servico_execedente);
        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        // This is a reference to this activity instance, and every callback in this class uses it.
        context = this;
        anim = new Anim(context);

        // Densidade DPI
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        // Because DENSITY_MEDIUM is lower than DENSITY_HIGH, the whole test holds for any density
        // up to high; on denser screens both values keep their earlier ones, which is 0 on the
        // first creation.
        if (DENSITY_DPI <= DisplayMetrics.DENSITY_MEDIUM || DENSITY_DPI <= DisplayMetrics.DENSITY_HIGH) {
            DENSITY_FTX = 60;
            DENSITY_FTF = 3;
        }
        // The sites are requested at startup; once they load, loadSites requests the motivo list.
        loadSites();

        ((Button) findViewById(R.id.bntSalvarAtividade)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarAtividadeExecedente();
            }
        });

        ((EditText) findViewById(R.id.editTextTa)).setTypeface(font);
        ((RadioButton) findViewById(R.id.radioButtonFixa)).setTypeface(font);
        ((RadioButton) findViewById(R.id.radioButtonMovel)).setTypeface(font);
        ((Button) findViewById(R.id.bntSalvarAtividade)).setTypeface(font);
    }


    /**
     * Walks the motivo list and returns the motivoExecId of the first entry whose description
     * equals the given text, stopping at that entry. It returns 0 when nothing matches, and
     * salvarAtividadeExecedente reads 0 as "no activity type chosen".
     */
    int getIdMotivo(String tipoAtividadeText) {
        int idMotivo = 0;
        for (AtividadeMotivoExecucao item : listAtividadeMotivoExecucao) {
            if (item.motivoExecDescricao == tipoAtividadeText) {
                idMotivo = item.motivoExecId;
                break;
            }
        }
        return idMotivo;
    }

    /**
     * The result is "2" only when the Fixa radio button is checked; in every other case, Movel
     * checked or neither, it is "1".
     */
    String getTipoProduto() {
        String tipoProduto = "1";
        if (((RadioButton) findViewById(R.id.radioButtonFixa)).isChecked()){
            tipoProduto = "2";
        } else {
            tipoProduto = "1";
        }

        return tipoProduto;
    }

    /**
     * Takes the text before the first "-", trimmed, and returns the full siteSigla of the first
     * site that contains it. Example: "ABC - Centro" gives the key "ABC", which matches a site
     * "ABC" and also a site "XABCY", whichever comes first in the list. An empty key, as with ""
     * or " - Centro", fails the first test for every site, so the result is "".
     */
    String getSiglaSite(String siteSiglaText) {
        String siteSigla = "";
        for (AtividadeSites item : listAtividadeSites) {
            // Because the test is contains rather than equality, a partial entry such as "AB"
            // still picks a site, and list order decides which one.
            if (!siteSiglaText.split("-")[0].trim().isEmpty()
                    && item.siteSigla.trim().toString().contains(siteSiglaText.split("-")[0].trim().toString())) {
                siteSigla = item.siteSigla;
                break;
            }
        }
        return siteSigla;
    }

    void loadSites() {
        // Builds the sites request with the session token kept in LoginActivity; the overrides
        // below react to its outcomes.
        mRequestWfmPlinSites = new RequestWfmPlinSites(context, LoginActivity.SessionLoginAutenticar.token) {
            @Override
            public void RequestWfmPlinSitesSuccess(ArrayList<AtividadeSites> atividadeSites) {
                super.RequestWfmPlinSitesSuccess(atividadeSites);
                // The list is kept so getSiglaSite can later map the chosen autocomplete text back
                // to a siteSigla.
                listAtividadeSites = atividadeSites;
                ArrayList<String> list = new ArrayList<String>();
                AutoCompleteTextView editTexCompleteSiteSigla = (AutoCompleteTextView) findViewById(R.id.editTextSite);
                for (AtividadeSites item : atividadeSites) {
                    // Entries are shown as "sigla - cm"; getSiglaSite splits on "-" to recover the
                    // sigla part.
                    list.add(item.siteSigla + " - " + item.siteCm);
                }
                editTexCompleteSiteSigla.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list));
                // The motivo request is started only after the sites arrive, so a sites failure
                // also leaves the activity-type spinner empty.
                loadMotivoExecucao();
            }

            @Override
            public void RequestWfmPlinSitesProgress(int progress, int maxValue) {
                super.RequestWfmPlinSitesProgress(progress, maxValue);
            }

            @Override
            public void RequestWfmPlinSitesStatus(Status status) {
                super.RequestWfmPlinSitesStatus(status);
                // Only codes 3 and 2 are handled; an error with any other code, or a status that
                // is not an error, shows nothing here.
                if (status.isErro && status.statusCode == 3) {
                    periodoVazio(status.msgErro);
                } else if (status.isErro && status.statusCode == 2) {
                    sessaoExpirada(status.msgErro);
                }
            }

            @Override
            public void RequestWfmPlinSitesTimeOut() {
                super.RequestWfmPlinSitesTimeOut();
                // While getDoCount() is below 3, the user sees a 2.5-second slow-connection banner
                // and the same request runs again. Otherwise the screen closes and a toast asks
                // the user to try again later.
                if (getDoCount() < 3) {
                    Configuration configuration = new Configuration.Builder().setDuration(2500).build();
                    Style style = new Style.Builder()
                            .setBackgroundColorValue(Color.parseColor("#ffebee"))
                            .setGravity(Gravity.CENTER_HORIZONTAL)
                            .setConfiguration(configuration)
                            .setHeight(100)
                            .setTextColorValue(Color.parseColor("#f44336")).build();
                    Crouton.showText(WfmPlinSerivicoExecedenteActivity.this, R.string.crouton_conexao_lenta, style);
                    doRequestWfmPlinSites(false);
                } else {
                    finish();
                    ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                }
            }
        };
    }

    void loadMotivoExecucao() {
        mRequestWfmPlinMotivoExecucao = new RequestWfmPlinMotivoExecucao(context, LoginActivity.SessionLoginAutenticar.token) {
            @Override
            public void RequestWfmPlinMotivoExecucaoSuccess(ArrayList<AtividadeMotivoExecucao> atividadeMotivoExecucao) {
                super.RequestWfmPlinMotivoExecucaoSuccess(atividadeMotivoExecucao);
                // Kept so getIdMotivo can translate the selected description into an id.
                listAtividadeMotivoExecucao = atividadeMotivoExecucao;
                Spinner spinnerAtividade = (Spinner) findViewById(R.id.spinnerAtividade);
                ArrayList<String> list = new ArrayList<String>();
                // The placeholder sits at position 0 and is the initial selection, so saving
                // without choosing a type gives idMotivo 0, unless some motivo has that exact
                // description.
                list.add("Tipo da Atividade");
                for (AtividadeMotivoExecucao item : atividadeMotivoExecucao) {
                    list.add(item.motivoExecDescricao);
                }

                // The adapter is built from the raw ArrayAdapter type and assigned to a typed
                // variable, which compiles with an unchecked warning.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, list);
                spinnerAtividade.setAdapter(dataAdapter);
            }

            @Override
            public void RequestWfmPlinMotivoExecucaoStatus(Status status) {
                super.RequestWfmPlinMotivoExecucaoStatus(status);
                if (status.isErro && status.statusCode == 3) {
                    periodoVazio(status.msgErro);

                } else if (status.isErro && status.statusCode == 2) {
                    sessaoExpirada(status.msgErro);
                }
            }

            @Override
            public void RequestWfmPlinMotivoExecucaoProgress(int progress, int maxValue) {
                super.RequestWfmPlinMotivoExecucaoProgress(progress, maxValue);
            }

            @Override
            public void RequestWfmPlinMotivoExecucaoTimeOut() {
                super.RequestWfmPlinMotivoExecucaoTimeOut();
                if (getDoCount() < 3) {
                    Configuration configuration = new Configuration.Builder().setDuration(2500).build();
                    Style style = new Style.Builder()
                            .setBackgroundColorValue(Color.parseColor("#ffebee"))
                            .setGravity(Gravity.CENTER_HORIZONTAL)
                            .setConfiguration(configuration)
                            .setHeight(100)
                            .setTextColorValue(Color.parseColor("#f44336")).build();
                    Crouton.showText(WfmPlinSerivicoExecedenteActivity.this, R.string.crouton_conexao_lenta, style);
                    doRequestWfmPlinMotivoExecucao(false);
                } else {
                    finish();
                    ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                }
            }
        };
    }

    void salvarAtividadeExecedente() {
        // getSelectedItem is null when the spinner has no adapter yet, which happens while the
        // motivo list has not loaded.
        Object itemAtividade = ((Spinner) findViewById(R.id.spinnerAtividade)).getSelectedItem();
        int idMotivo = itemAtividade == null ? 0 : getIdMotivo(itemAtividade.toString());
        // The site is resolved but never checked, so an unmatched entry sends an empty siteSigla.
        String siteSigla = getSiglaSite(((AutoCompleteTextView) findViewById(R.id.editTextSite)).getText().toString());


        // A TA needs at least 3 characters: "12" triggers this warning and "123" passes. The TA
        // check runs before the motivo check, so with both missing only the TA warning appears.
        if (((EditText) findViewById(R.id.editTextTa)).getText().length() <= 2) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText("Por favor, digite o número da TA.")
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            ((EditText) findViewById(R.id.editTextTa)).requestFocus();
                        }
                    })
                    .show();
        } else if (idMotivo == 0) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText("Por favor, selecione o tipo da atividade.")
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    })
                    .show();
        } else {


            // Nothing is sent until the user confirms with "Sim"; "Não" only closes this dialog.
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Criar Atividade");
            pDialog.setContentText("Você tem certeza que deseja criar a atividade ( Nº " + ((EditText) findViewById(R.id.editTextTa)).getText().toString() + " ) ?");
            pDialog.setConfirmText("Sim");
            pDialog.setCancelText("Não");
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    // This final progress dialog shadows the outer confirmation dialog, so every
                    // pDialog reference in the request callbacks below means this one.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(WfmPlinSerivicoExecedenteActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText("Enviando...");
                    pDialog.setCancelable(false);
                    pDialog.show();

                    // Sends the TA text as typed, the motivo id, the resolved site sigla and the
                    // product type from the radio buttons.
                    mRequestWfmPlinAtividadeCadastro = new RequestWfmPlinAtividadeCadastro(context, LoginActivity.SessionLoginAutenticar.token,
                            ((EditText) findViewById(R.id.editTextTa)).getText().toString(),
                            idMotivo, siteSigla, getTipoProduto()) {
                        @Override
                        public void RequestWfmPlinAtividadeCadastroSuccess(ArrayList<AtividadeCadastro> registros) {
                            super.RequestWfmPlinAtividadeCadastroSuccess(registros);
                            // The progress dialog is closed only on success or after the final
                            // timeout; status errors leave it open above the warning they show.
                            pDialog.dismiss();
                            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getResources().getString(R.string.title_aviso))
                                    .setContentText("Registro realizado com sucesso!")
                                    .setConfirmText(getResources().getString(R.string.txt_ok))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            // Finishing before starting the home screen takes this
                                            // form off the back stack, so Back cannot return to a
                                            // form that was already submitted.
                                            finish();
                                            ActivityUtil.start(context, WfmPlinHomeActivity.class);
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void RequestWfmPlinAtividadeCadastroProgress(int progress, int maxValue) {
                            super.RequestWfmPlinAtividadeCadastroProgress(progress, maxValue);
                        }

                        @Override
                        public void RequestWfmPlinAtividadeCadastroStatus(Status status) {
                            super.RequestWfmPlinAtividadeCadastroStatus(status);
                            // Same status mapping as the load requests: code 3 warns and keeps the
                            // form, and code 2 leads to login.
                            if (status.isErro && status.statusCode == 3) {
                                periodoVazio(status.msgErro);
                            } else if (status.isErro && status.statusCode == 2) {
                                sessaoExpirada(status.msgErro);
                            }
                        }

                        @Override
                        public void RequestWfmPlinAtividadeCadastroTimeOut() {
                            super.RequestWfmPlinAtividadeCadastroTimeOut();
                            // Retries follow the same rule as the load requests, but on giving up
                            // the progress dialog is closed first so it does not remain over the
                            // finished activity.
                            if (getDoCount() < 3) {
                                Configuration configuration = new Configuration.Builder().setDuration(2500).build();
                                Style style = new Style.Builder()
                                        .setBackgroundColorValue(Color.parseColor("#ffebee"))
                                        .setGravity(Gravity.CENTER_HORIZONTAL)
                                        .setConfiguration(configuration)
                                        .setHeight(100)
                                        .setTextColorValue(Color.parseColor("#f44336")).build();
                                Crouton.showText(WfmPlinSerivicoExecedenteActivity.this, R.string.crouton_conexao_lenta, style);
                                doRequestWfmPlinAtividadeCadastro(false);
                            } else {
                                pDialog.dismiss();
                                finish();
                                ToastUtil.showMsg(getApplicationContext(), "Por favor, tente novamente mais tarde.");
                            }
                        }
                    };
                }
            });
            pDialog.show();
        }
    }

    private void sessaoExpirada(String msg) {
        // When GlobalVariables.isSdkSuperior reports true for GINGERBREAD a SweetAlertDialog is
        // used; otherwise a plain AlertDialog.
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_seg_logica))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // Closes this screen and opens the login screen, so once the session
                            // has expired the form is left behind.
                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    })
                    .show();
        } else {
            // The fallback dialog cannot be cancelled, so its OK button is the only way out, and
            // that also ends at the login screen.
            AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_seg_logica));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            ActivityUtil.start(context, LoginActivity.class);
                        }
                    }
            );
            // Any exception from show is swallowed, so the user gets no message and is not sent to
            // login.
            try {
                alertaErro.show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Warns about status code 3 with the server's message and, unlike sessaoExpirada, keeps the
     * screen open.
     */
    private void periodoVazio(String msg) {
        if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.title_aviso))
                    .setContentText(msg)
                    .setConfirmText(getResources().getString(R.string.txt_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            AlertDialog alertaErro = new AlertDialog.Builder(context).create();
            alertaErro.setTitle(getResources().getString(R.string.title_aviso));
            alertaErro.setIcon(R.mipmap.ic_launcher);
            alertaErro.setCancelable(false);
            alertaErro.onWindowFocusChanged(false);
            alertaErro.setMessage(msg);
            alertaErro.setButton(getResources().getString(R.string.txt_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener refers to the dialog it belongs to, which the compiler
                            // accepts because alertaErro is never reassigned.
                            alertaErro.dismiss();
                        }
                    }
            );
            try {
                alertaErro.show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds a request that logs the given activity id for the session token. Its only override
     * handles timeouts by repeating while getDoCount() is below 3, without any message. Any
     * exception while building it is ignored.
     */
    private void setLoginLogAtividade(int atividadeId) {
        try {
            mRequestLoginLogAtividade = new RequestLoginLogAtividade(context, LoginActivity.SessionLoginAutenticar.token,
                    atividadeId) {
                @Override
                public void RequestLoginLogAtividadeTimeOut() {
                    super.RequestLoginLogAtividadeTimeOut();
                    if (getDoCount() < 3) {
                        doRequestLoginLogAtividadeStatus(false);
                    }
                }
            };
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the pending requests are cancelled
        // after that.
        super.onBackPressed();
        // Each check covers a request that may not exist: motivo is only created after the sites
        // load, and the registration only after the user confirms.
        if (mRequestWfmPlinMotivoExecucao != null) {
            mRequestWfmPlinMotivoExecucao.cancelTask();
        }
        if (mRequestWfmPlinSites != null) {
            mRequestWfmPlinSites.cancelTask();
        }
        if (mRequestWfmPlinAtividadeCadastro != null) {
            mRequestWfmPlinAtividadeCadastro.cancelTask();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whenever the activity stops while the login session or profile is missing, the login
        // screen is started, even if the user is only switching apps.
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null) {
            ActivityUtil.start(this, LoginActivity.class);
        }
    }

    @Override
    protected void onRestart() {
        // Does nothing beyond the default restart behaviour.
        super.onRestart();
    }
}

package com.portal.ability;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rendanix.util.ActivityUtil;
import com.rendanix.util.ToastUtil;
import com.portal.ability.dto.CombustivelSaldo;
import com.portal.ability.dto.MensagensCheck;
import com.portal.ability.dto.Perfil;
import com.portal.ability.dto.RastrearDataToken;
import com.portal.ability.dto.Status;
import com.portal.ability.icards.Icard;
import com.portal.ability.icards.ItemCard;
import com.portal.ability.requests.RequestCombustivelSaldo;
import com.portal.ability.requests.RequestMensagensCheck;
import com.portal.ability.requests.RequestMeuVeiculoRastrearDataToken;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.portal.ability.utils.Anim;
import com.portal.ability.utils.BadgeView;
import com.portal.ability.utils.GlobalVariables;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static Context context;
    private LinearLayout llMaster;
    private static Anim anim;
    private static int DENSITY_DPI;
    static Typeface font;
    static Boolean verMsgInformativo = true;
    private RequestMensagensCheck mRequestMensagensCheck;
    private RequestCombustivelSaldo mRequestCombustivelSaldo;

    //>>card home
    LinearLayout resultVcardHolerite;//id=10
    LinearLayout resultVcardInformativo;//id=5
    LinearLayout resultVcardFrota;//id=8
    LinearLayout resultVcardWfm;//id=11
    LinearLayout resultVcardApr;//id=12
    LinearLayout resultVcardMaterial;//id=13
    LinearLayout resultVcardMeuVeiculo;//id=15
    LinearLayout resultVcardCombustivel;//id=6
    TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);
        if (getResources().getBoolean(R.bool.lock_print_screen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        DENSITY_DPI = getResources().getDisplayMetrics().densityDpi;
        if (DENSITY_DPI < 320) {
            DrawerLayout mLayout = (DrawerLayout) findViewById(R.id.mLayuot);
            mLayout.setBackgroundResource(R.mipmap.bg_nologo_nostyle);

        }

        font = Typeface.createFromAsset(getAssets(), "fonts/museosans.otf");
        context = getApplicationContext();
        anim = new Anim(context);


        llMaster = new LinearLayout(context);
        llMaster.setOrientation(LinearLayout.VERTICAL);
        llMaster.setBackgroundColor(Color.TRANSPARENT);
        llMaster.setPadding(20, 20, 20, 20);

        ScrollView mScrollView = new ScrollView(context);
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollView.addView(llMaster);


        DrawerLayout mLayout = (DrawerLayout) findViewById(R.id.mLayuot);
        mLayout.addView(mScrollView);

        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null)
        {
            ActivityUtil.start(HomeActivity.this, LoginActivity.class);
            finish();
        }
        else
        {
            loadIcards();
            mRequestMensagensCheck = new RequestMensagensCheck(context, LoginActivity.SessionLoginAutenticar.token)
            {
                @Override
                public void RequestMensagensCheckSuccess(ArrayList<MensagensCheck> retorno)
                {
                    super.RequestMensagensCheckSuccess(retorno);

                    for (MensagensCheck mc : retorno)
                    {
                        if (mc.qtdMsgNaoLidas >= 1)
                        {
                            if (verMsgInformativo)
                            {
                                if (GlobalVariables.isSdkSuperior(Build.VERSION_CODES.GINGERBREAD))
                                {
                                    try
                                    {
                                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("Informativo")
                                                .setContentText("Você tem " + String.valueOf(mc.qtdMsgNaoLidas) + " novo(s) informativo(s) não visualizado(s). Deseja visualizar?")
                                                .setCancelText("Sim")
                                                .setConfirmText("Não")
                                                .showCancelButton(true)
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                                                {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog)
                                                    {
                                                        sDialog.cancel();
                                                        verMsgInformativo = false;
                                                        ActivityUtil.start(HomeActivity.this, InformativoActivity.class);
                                                    }
                                                })
                                                .show();
                                    }
                                    catch (Exception ex) { }
                                }
                                else
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setTitle("Informativo");
                                    builder.setMessage("Você tem " + String.valueOf(mc.qtdMsgNaoLidas) + " novo(s) informativo(s) não visualizado(s). Deseja visualizar?");
                                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            verMsgInformativo = false;
                                            ActivityUtil.start(HomeActivity.this, InformativoActivity.class);
                                        }
                                    });
                                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    try
                                    {
                                        builder.create().show();
                                    }
                                    catch (Exception ex) { }
                                }
                            }

                            if (resultVcardInformativo != null)
                            {
                                BadgeView badge = new BadgeView(HomeActivity.context, resultVcardInformativo);
                                badge.setText(String.valueOf(mc.qtdMsgNaoLidas));
                                TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
                                anim.setInterpolator(new BounceInterpolator());
                                anim.setDuration(1000);
                                badge.setBadgePosition(BadgeView.POSITION_CENTER);
                                badge.toggle(anim, null);
                            }
                        }
                    }
                }

                @Override
                public void RequestMensagensCheckStatus(Status status) {
                    super.RequestMensagensCheckStatus(status);

                }

                @Override
                public void RequestMensagensCheckProgress(int campo, int total) {
                    super.RequestMensagensCheckProgress(campo, total);

                }

                @Override
                public void RequestMensagensCheckTimeOut() {
                    super.RequestMensagensCheckTimeOut();


                }
            };

            mRequestCombustivelSaldo = new RequestCombustivelSaldo(context, LoginActivity.SessionLoginAutenticar.token) {
                @Override
                public void RequestCombustivelSaldoSuccess(ArrayList<CombustivelSaldo> retorno) {
                    super.RequestCombustivelSaldoSuccess(retorno);

                    if (retorno.size() >= 1) {

                        for (CombustivelSaldo cs : retorno) {
                            if (resultVcardCombustivel != null) {
                                BadgeView badge = null;
                                try {

                                    badge = new BadgeView(HomeActivity.context, resultVcardCombustivel);
                                    badge.setText(String.valueOf("R$ " + cs.saldo));
                                    TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
                                    anim.setInterpolator(new BounceInterpolator());
                                    anim.setDuration(1000);
                                    badge.setBadgePosition(BadgeView.POSITION_CENTER);
                                    badge.toggle(anim, null);
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }

                @Override
                public void RequestCombustivelSaldoProgress(int what, int obj) {
                    super.RequestCombustivelSaldoProgress(what, obj);
                }

                @Override
                public void RequestMensagensTimeOut() {
                    super.RequestMensagensTimeOut();
                    // retry up to three times
                    if (getDoCount() < 3) {
                        doRequestCombustivelSaldo(false);
                    }
                }
            };
        }
    }

    private void loadIcards()
    {

        Icard icard = new Icard(HomeActivity.this, llMaster);

        ItemCard iCard = new ItemCard(); //RE
        iCard.id = Integer.parseInt(LoginActivity.SessionLoginAutenticar.reAbility);
        iCard.title = LoginActivity.SessionLoginAutenticar.nmLogin;
        iCard.subTitle = LoginActivity.SessionLoginAutenticar.tipoTecnico;
        icard.addH(iCard, true);
        icard.addSeparateCard();

        iCard = new ItemCard(); //BONUS ADSL
        iCard.id = 2525;
        iCard.title = "Bônus";
        iCard.subTitle = "Bonificação ADSL";
        iCard.resImage = R.mipmap.bonus;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, BonusActivity.class);
            }
        });
        LinearLayout resultVcardBonus = icard.addV(iCard);
        resultVcardBonus.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //BONUS
        iCard.id = 2525;
        iCard.title = "Bônus";
        iCard.subTitle = "Bonificação";
        iCard.resImage = R.mipmap.bonus;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, BonusActivity.class);
            }
        });
        LinearLayout v1Card = icard.addV(iCard);
        v1Card.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //RPDA
        iCard.id = 4747;
        iCard.title = "Extrato de Ponto";
        iCard.subTitle = "Exceções, Sobre aviso e Banco de Horas";
        iCard.resImage = R.mipmap.rpda;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, RpdaActivity.class);
            }
        });
        LinearLayout v2Card = icard.addV(iCard);
        v2Card.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //INFORMATIVO
        iCard.id = 252255;
        iCard.title = "Informativo";
        iCard.subTitle = "Informativo de trabalho, últimas notícias da empresa";
        iCard.resImage = R.mipmap.info;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, InformativoActivity.class);
            }
        });
        resultVcardInformativo = icard.addV(iCard);
        resultVcardInformativo.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //PPR
        iCard.id = 4758847;
        iCard.title = "PPR";
        iCard.subTitle = "Programa de participação nos resultados";
        iCard.resImage = R.mipmap.ppr;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, PprActivity.class);
            }
        });
        LinearLayout v3Card = icard.addV(iCard);
        v3Card.setBackgroundResource(R.drawable.hcard_bord_bg);

        //<!--ID = 6 Combustível -->
        iCard = new ItemCard(); //Combustivel
        iCard.id = 4758847;
        iCard.title = "Combustível";
        iCard.subTitle = "Saldo do ticket combustível";
        iCard.resImage = R.mipmap.shell;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, CombustivelActivity.class);
            }
        });
        resultVcardCombustivel = icard.addV(iCard);
        resultVcardCombustivel.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //HOLERITE
        iCard.id = 152225;
        iCard.title = "Holerite";
        iCard.subTitle = "Demonstrativo de pagamento de salário";
        iCard.resImage = R.mipmap.materialsaldo;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, HoleriteVisualizarActivity.class);
                i.putExtra("urlHolerite", "https://extranet.example/rhonline/Arquivos/Holerites?token=" + LoginActivity.SessionLoginAutenticar.token);
                startActivity(i);
            }
        });
        resultVcardHolerite = icard.addV(iCard);
        resultVcardHolerite.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //FALE CONOSCO
        iCard.id = 1522254;
        iCard.title = "Fale Conosco";
        iCard.subTitle = "Nós queremos ouvir você! ";
        iCard.resImage = R.mipmap.contact;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, FaleConoscoActivity.class);
            }
        });
        LinearLayout v4Card = icard.addV(iCard);
        v4Card.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //BONUS DTH
        iCard.id = 25251;
        iCard.title = "Bônus";
        iCard.subTitle = "Bonificação DTH";
        iCard.resImage = R.mipmap.bonus_dth;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, BonusDthActivity.class);
            }
        });
        LinearLayout v5Card = icard.addV(iCard);
        v5Card.setBackgroundResource(R.drawable.hcard_bord_bg);

        ArrayList<LinearLayout> listVcard = new ArrayList<LinearLayout>(); //Cards em uma LIST

        iCard = new ItemCard(); //FROTA
        iCard.id = 1525254;
        iCard.title = "Frota";
        iCard.subTitle = "Abertura e acompanhamento de chamados";
        iCard.resImage = R.mipmap.frota;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, FrotaListActivity.class);
            }
        });
        resultVcardFrota = icard.addV(iCard);
        resultVcardFrota.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //WFM PLIN
        iCard.id = 1524254;
        iCard.title = "Plin WFM";
        iCard.subTitle = "Baixar, encerrar e cancelar serviços da planta interna";
        iCard.resImage = R.mipmap.wfmplin;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, WfmPlinHomeActivity.class);
            }
        });
        resultVcardWfm = icard.addV(iCard);
        resultVcardWfm.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //APR
        iCard.id = 15242542;
        iCard.title = "APR";
        iCard.subTitle = "Análise Preliminar de Risco";
        iCard.resImage = R.mipmap.apr;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, AprActivity.class);
            }
        });
        resultVcardApr = icard.addV(iCard);
        resultVcardApr.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //WFM OPERACIONAL
        iCard.id = 1525256;
        iCard.title = "WFM";
        iCard.subTitle = "Gerenciamento de Força de Trabalho";
        iCard.resImage = R.mipmap.wfm;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, WfmOperacionalHomeActivity.class);
            }
        });
        resultVcardMaterial = icard.addV(iCard);
        resultVcardMaterial.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //MEU VEICULO
        iCard.id = 152525611;
        iCard.title = "Meu Veículo";
        iCard.subTitle = "Localize seu veículo";
        iCard.resImage = R.mipmap.wfm_car;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RequestMeuVeiculoRastrearDataToken mRequestMeuVeiculoRastrearDataToken = new RequestMeuVeiculoRastrearDataToken(context, LoginActivity.SessionLoginAutenticar.token, LoginActivity.SessionLoginAutenticar.reAbility) {
                    @Override
                    public void RequestMeuVeiculoRastrearDataTokenSuccess(ArrayList<RastrearDataToken> retorno) {
                        super.RequestMeuVeiculoRastrearDataTokenSuccess(retorno);

                        if (retorno.size() != 0)
                        {
                            if (retorno.get(0).isOk)
                            {
                                Intent i = new Intent(HomeActivity.this, HoleriteVisualizarActivity.class);
                                i.putExtra("urlHolerite", "https://fleet.example/Fleet/AppMeuVeiculo/?token=" + LoginActivity.SessionLoginAutenticar.token);
                                HomeActivity.this.startActivity(i);
                            } else {
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Meu Veículo")
                                        .setContentText("Não foi encontrado nenhum veículo associado no seu RE. Por favor, tente novamente mais tarde.")
                                        .setConfirmText("Ok")
                                        .showCancelButton(false)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                };

            }
        });
        resultVcardMeuVeiculo = icard.addV(iCard);
        resultVcardMeuVeiculo.setBackgroundResource(R.drawable.hcard_bord_bg);

        iCard = new ItemCard(); //GESTÃO DE PONTO ELETRONICO
        iCard.id = 4747;
        iCard.title = "Gestão de Ponto Eletrônico";
        iCard.subTitle = "Assinar cartões de ponto da equipe";
        iCard.resImage = R.mipmap.rpda;
        iCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomeActivity.this, RpdaGestaoActivity.class);
            }
        });
        LinearLayout v12Card = icard.addV(iCard);
        v12Card.setBackgroundResource(R.drawable.hcard_bord_bg);

        int countPerfil = 0;
        for (Perfil p : LoginActivity.SessionPerfil)
        {
            if (getResources().getBoolean(R.bool.debug))
                Log.i("DEBUG-perfil", p.idPerfil + " -" + p.perfilIndAtivado);

            if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                countPerfil++;

            if (p.idPerfil == 1) { //BONUS ADSL

                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardBonus);
            }
            else if (p.idPerfil == 2) {//BONUS

                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(v1Card);
            }
            else if (p.idPerfil == 3) {//RPDA
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(v2Card);
            }
            else if (p.idPerfil == 4) {//PPR
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(v3Card);
            }
            else if (p.idPerfil == 5) {//INFORMATIVO
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardInformativo);
            }
            else if (p.idPerfil == 6) {//COMBUSTIVEL

                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardCombustivel);
            }
            else if (p.idPerfil == 7) {//BONUS DTH
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(v5Card);
            }
            else if (p.idPerfil == 8) {//FROTA
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardFrota);
            }
            else if (p.idPerfil == 9) {//FALE CONOSCO
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(v4Card);
            }
            else if (p.idPerfil == 10)
            {//HOLERITE
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardHolerite);
            }
            else if (p.idPerfil == 11) {//WFM PLIN
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardWfm);
            }
            else if (p.idPerfil == 12) {//APR
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardApr);
            }
            else if (p.idPerfil == 13) {//WFM OPERACIONAL
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardMaterial);
            }
            else if (p.idPerfil == 15)
            {//MEU VEICULO
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(resultVcardMeuVeiculo);
            }
            else if (p.idPerfil == 16)
            {//GESTÃO PONTO ELETRONICO
                if (p.perfilGeralAtivado == true && p.perfilIndAtivado == true)
                    listVcard.add(v12Card);
            }
        }

        LinearLayout columOne = new LinearLayout(this);
        LinearLayout columTwo = new LinearLayout(this);

        // lay the cards out in pairs; an odd last card goes alone
        int contItem = listVcard.size() + 1;
        int contItemV = 0;
        for (int i = 0; i < listVcard.size(); i++)
        {
            if (listVcard.size() > 1) {

                contItemV += 1;
                contItem -= 1;

                if (contItemV == 2) {
                    icard.loadVcard(listVcard.get(i - 1), listVcard.get(i));
                    icard.addSeparateCard();
                    contItemV = 0;
                } else if (contItemV == contItem) {
                    icard.loadVcard(listVcard.get(i), null);
                    icard.addSeparateCard();
                }
            } else {
                icard.loadVcard(listVcard.get(i), null);
                icard.addSeparateCard();
            }
        }



        if (countPerfil >= 4) {
            DrawerLayout mLayout = (DrawerLayout) findViewById(R.id.mLayuot);
            mLayout.setBackgroundResource(R.mipmap.bg_nologo_nostyle);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null)
        {
            ActivityUtil.start(HomeActivity.this, LoginActivity.class);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginActivity.SessionLoginAutenticar == null || LoginActivity.SessionPerfil == null)
        {
            ActivityUtil.start(HomeActivity.this, LoginActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mLayout = (DrawerLayout) findViewById(R.id.mLayuot);
        if (mLayout.isDrawerOpen(GravityCompat.START)) {
            mLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

            if (mRequestMensagensCheck != null)
                mRequestMensagensCheck.cancelTask();

            if (mRequestCombustivelSaldo != null)
                mRequestCombustivelSaldo.cancelTask();

            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        ToastUtil.showMsg(this, "Teste");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.mLayuot);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}

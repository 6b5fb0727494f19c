package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import awmp.AwmpServer;

/** Home after log in: header, cards by profile, news and fuel badges; the access log; an expired session. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AwmpServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
        // A fresh start of the app: the news prompt has not been answered yet.
        HomeActivity.verMsgInformativo = true;
    }

    @Test
    public void homeShowsHeaderProfileCardsAndBadges() {
        HomeActivity home = AppDriver.login("joao.silva", "abc123");
        String prompt = "Você tem 2 novo(s) informativo(s) não visualizado(s). Deseja visualizar?";
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(home).containsAll(Arrays.asList(prompt, "2", "R$ 152,40"))));
        ImageButton photo = (ImageButton) AppDriver.find(home.getWindow().getDecorView(), v -> v instanceof ImageButton);
        assertTrue(AppDriver.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable));

        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(160, bitmap.getWidth());
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.containsAll(Arrays.asList("JOAO DA SILVA", "TÉCNICO ADSL",
                "Bonificação ADSL", "Exceções, Sobre aviso e Banco de Horas", "Programa de participação nos resultados",
                "Informativo de trabalho, últimas notícias da empresa", "Saldo do ticket combustível",
                "Abertura e acompanhamento de chamados", "Nós queremos ouvir você! ",
                "Demonstrativo de pagamento de salário", "Baixar, encerrar e cancelar serviços da planta interna",
                "Análise Preliminar de Risco", "Gerenciamento de Força de Trabalho", "Localize seu veículo")));
        assertFalse(texts.contains("Bonificação"));
        assertFalse(texts.contains("Bonificação DTH"));
        assertFalse(texts.contains("Assinar cartões de ponto da equipe"));

        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.card(home, "Combustível").performClick();
        assertTrue(AppDriver.next(home) instanceof CombustivelActivity);
    }

    @Test
    public void openedScreenRecordsItsProfileInAccessLog() {
        HomeActivity home = AppDriver.login("joao.silva", "abc123");
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();

        assertTrue(AppDriver.next(home) instanceof InformativoActivity);
        List<Integer> log = server.users.get("joao.silva").accessLog;
        assertTrue(AppDriver.idleUntil(() -> log.equals(Arrays.asList(5))));
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        HomeActivity home = AppDriver.login("joao.silva", "abc123");
        server.sessions.clear();
        AppDriver.card(home, "Combustível").performClick();
        Activity fuel = AppDriver.next(home);

        String msg = "Sua sessão expirou. Entre novamente.";
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(fuel).contains(msg)));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertTrue(AppDriver.next(fuel) instanceof LoginActivity);
        assertTrue(fuel.isFinishing());
    }
}

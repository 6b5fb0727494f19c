package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.portal.ability.icards.ItemCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import awmp.AwmpServer;

/** Bonus statements from Home's cards: ADSL, RTB and its daily extract, DTH, PPR. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

    private static final String NO_DATA = "Não há dados para o período selecionado.";

    private static final int BACK = 0;
    private static final int NEXT = 1;

    private AwmpServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
    }

    /** ADSL (contract 2): periods up to the session's, grid, targets with flags; another period reloads them. */
    @Test
    public void adslBonusShowsTheGridAndTargetsAndReloadsForAnotherPeriod() {
        Activity bonus = open("joao.silva", "abc123", "Bonificação ADSL", "REP(%)");
        List<String> texts = AppDriver.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("03 - 2024", "110", "162.5",
                "85.50", "80.00 á 100.00", "5.20", "8.00 á 100.00", "PRES", "22", "23")));
        assertEquals("GGR", flags(bonus));
        assertTrue(server.users.get("joao.silva").accessLog.contains(1));

        nav(bonus, BACK);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(bonus).contains("72.40") && flags(bonus).length() == 3));
        texts = AppDriver.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("02 - 2024", "92", "60.00 á 79.99", "6.50", "21")));
        assertFalse(texts.contains("85.50"));
        assertEquals("GGR", flags(bonus));
    }

    /** RTB (contract 3): the second period's grid, a flag per index against its target, then the next period. */
    @Test
    public void rtbBonusShowsTheGridWithFlagsAndReloadsForAnotherPeriod() {
        Activity bonus = open("maria.souza", "xyz789", "Bonificação", "Ver Extrato");
        List<String> texts = AppDriver.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2,50", "1,80", "9,20", "93,40",
                "85,00%", "81,20%", "87", "20 Dia(s)")));
        // IRT, IRR, IFI green at or below the target; PRAZO BD, PRAZO HAB, EFET green at or above it
        assertEquals("GRGGGR", flags(bonus));
        assertTrue(server.users.get("maria.souza").accessLog.contains(2));

        nav(bonus, NEXT);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(bonus).contains("2,70") && flags(bonus).length() == 6));
        assertFalse(AppDriver.texts(bonus).contains("1,80"));
        assertEquals("RGGRGG", flags(bonus));
    }

    /** "Ver Extrato" opens the daily extract of the period shown. */
    @Test
    public void rtbExtractListsTheDaysOfThePeriod() {
        Activity bonus = open("maria.souza", "xyz789", "Bonificação", "Ver Extrato");
        tapText(bonus, "Ver Extrato");
        Activity extrato = AppDriver.next(bonus);
        assertTrue(extrato instanceof BonusExtratoActivity);
        assertEquals("02/2024", extrato.getIntent().getStringExtra("periodoId"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(extrato).contains("07/02/2024")));
        List<String> texts = AppDriver.texts(extrato);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("DATA", "OS", "BD", "REP", "IFI",
                "05/02/2024", "06/02/2024", "4", "5", "3")));
        assertFalse(texts.contains("04/03/2024"));
    }

    /** DTH: the second period's META, REALIZADO, REINCIDÊNCIA and SALDO, then the next period. */
    @Test
    public void dthBonusShowsTheTotalsAndReloadsForAnotherPeriod() {
        Activity dth = open("maria.souza", "xyz789", "Bonificação DTH", "SALDO");
        List<String> texts = AppDriver.texts(dth);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("META", "160.0", "REALIZADO", "182.5",
                "REINCIDÊNCIA", "12.0", "10.5")));
        assertTrue(server.users.get("maria.souza").accessLog.contains(7));

        nav(dth, NEXT);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(dth).contains("-15.0")));
        assertTrue(AppDriver.texts(dth).contains("149.0"));
        assertFalse(AppDriver.texts(dth).contains("182.5"));
    }

    /** PPR: the last of six months with the grid and title of the user's sector, then the month before. */
    @Test
    public void pprShowsTheSectorGridAndReloadsForAnotherMonth() {
        Activity ppr = open("maria.souza", "xyz789", "Programa de participação nos resultados", "ACUMULADO");
        List<String> texts = AppDriver.texts(ppr);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Junho/2024", "PONTOS", "IRT", "10,00",
                "IFI", "9,00", "AIM", "12.0", "312,50")));
        assertTrue(server.users.get("maria.souza").accessLog.contains(4));

        nav(ppr, BACK);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(ppr).contains("243,50")));
        assertTrue(AppDriver.texts(ppr).contains("Maio/2024"));
        assertFalse(AppDriver.texts(ppr).contains("312,50"));
        assertEquals("PPR - RTB", ppr.getTitle().toString());

        Activity adsl = open("joao.silva", "abc123", "Programa de participação nos resultados", "ACUMULADO");
        assertEquals("PPR - ADSL", adsl.getTitle().toString());
    }

    /**
     * A period without data (Status 3) shows the server's message and frees the screen, so the
     * next period still loads: ADSL and RTB bonus, RTB extract, DTH bonus (toasts), PPR (warning
     * dialog).
     */
    @Test
    public void periodWithoutDataShowsTheMessageAndAnotherPeriodStillLoads() {
        Activity adsl = open("joao.silva", "abc123", "Bonificação ADSL", "REP(%)");
        nav(adsl, BACK);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(adsl).contains("72.40")));
        noDataThenNext(adsl, "72.40");

        Activity home = AppDriver.login("maria.souza", "xyz789");
        Activity rtb = openFrom(home, "Bonificação", "Ver Extrato");
        noDataThenNext(rtb, "1,80");
        for (Element day : server.users.get("maria.souza").records("ExtratoBonus")) {
            day.getParentNode().removeChild(day);
        }
        ShadowToast.reset();
        tapText(rtb, "Ver Extrato");
        Activity extrato = AppDriver.next(rtb);
        assertTrue(AppDriver.idleUntil(() -> NO_DATA.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppDriver.texts(extrato).contains("DATA"));

        Activity dth = openFrom(home, "Bonificação DTH", "SALDO");
        noDataThenNext(dth, "182.5");

        Activity ppr = openFrom(home, "Programa de participação nos resultados", "ACUMULADO");
        for (String sum : new String[] {"243,50", "176,50", "114,00", "57,00"}) {
            nav(ppr, BACK);
            assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(ppr).contains(sum)));
        }
        nav(ppr, BACK);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(ppr).containsAll(Arrays.asList("Aviso", NO_DATA))));
        assertFalse(AppDriver.texts(ppr).contains("57,00"));
        nav(ppr, NEXT);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(ppr).contains("57,00")));
    }

    /**
     * ADSL contract 1: repetition is green inside its target range (contract 2 takes the minimum
     * as a ceiling when the maximum is 100), both ends included, and there is no presence row.
     */
    @Test
    public void adslContractOneFlagsRepetitionInsideItsRangeAndHasNoPresenceRow() {
        AwmpServer.User joao = server.users.get("joao.silva");
        joao.records("Login").get(0).setAttribute("idContrato", "1");
        Element period12 = joao.records("Bonificacao").get(1);
        period12.setAttribute("porcentMediaProd", "75.00");
        period12.setAttribute("porcentProdRep", "10.00");

        Activity bonus = open("joao.silva", "abc123", "Bonificação ADSL", "REP(%)");
        List<String> texts = AppDriver.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("75.00", "75.00 á 100.00", "10.00", "5.00 á 10.00")));
        assertFalse(texts.contains("PRES"));
        assertEquals("GG", flags(bonus));
    }

    /** RTB: a real index equal to its target is green either way; a missing real index is red. */
    @Test
    public void rtbFlagsAreGreenAtTheTargetAndRedWithoutARealIndex() {
        Element february = server.users.get("maria.souza").records("Bonificacao").get(0);
        february.setAttribute("irt", "2,50");
        february.setAttribute("irr", "8.00");
        february.setAttribute("indiceBdPzo", "90,00");
        february.setAttribute("indiceCanc", "95,00");
        february.setAttribute("realEfetividade", "");

        Activity bonus = open("maria.souza", "xyz789", "Bonificação", "Ver Extrato");
        assertEquals("GGGGGR", flags(bonus));
    }

    /**
     * An expired session (Status 2) clears the screen, says so, and OK goes back to Login: RTB
     * bonus, DTH, PPR, RTB extract.
     */
    @Test
    public void expiredSessionShowsTheMessageAndOkOpensLogin() {
        String[][] screens = {{"Bonificação", "Ver Extrato"}, {"Bonificação DTH", "SALDO"},
                {"Programa de participação nos resultados", "ACUMULADO"}};
        for (String[] card : screens) {
            Activity screen = open("maria.souza", "xyz789", card[0], card[1]);
            server.sessions.clear();
            nav(screen, BACK);
            expiredThenLogin(screen, card[1]);
        }
        Activity bonus = open("maria.souza", "xyz789", "Bonificação", "Ver Extrato");
        server.sessions.clear();
        tapText(bonus, "Ver Extrato");
        expiredThenLogin(AppDriver.next(bonus), "DATA");
    }

    private void expiredThenLogin(Activity screen, String gone) {
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(screen).containsAll(
                Arrays.asList("Segurança lógica", "Sua sessão expirou. Entre novamente."))));
        assertFalse(AppDriver.texts(screen).contains(gone));
        tapDialog("OK");
        assertTrue(AppDriver.idleUntil(screen::isFinishing));
        assertTrue(AppDriver.next(screen) instanceof LoginActivity);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss(); // gone with the finished screens' windows
        }
    }

    /** Goes back to the period without data, sees the message, then forward to one with data. */
    private static void noDataThenNext(Activity screen, String nextShows) {
        ShadowToast.reset();
        nav(screen, BACK);
        assertTrue(AppDriver.idleUntil(() -> NO_DATA.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppDriver.texts(screen).contains(nextShows));
        nav(screen, NEXT);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(screen).contains(nextShows)));
    }

    /** Logs in, taps the Home card with this subtitle and waits for its screen to show the text. */
    private static Activity open(String user, String password, String card, String shown) {
        return openFrom(AppDriver.login(user, password), card, shown);
    }

    private static Activity openFrom(Activity home, String card, String shown) {
        tapCard(home, card);
        Activity screen = AppDriver.next(home);
        assertNotNull(screen);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.idleUntil(() -> AppDriver.texts(screen).contains(shown)));
        return screen;
    }

    /** Taps the button with this text. */
    private static void tapText(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(activity));
    }

    /** Taps the button with this text in the latest shown dialog that has one. */
    private static void tapDialog(String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            List<View> views = new ArrayList<>();
            if (dialog.isShowing()) {
                all(dialog.getWindow().getDecorView(), views);
            }
            for (View v : views) {
                if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" in a dialog");
    }

    /** Taps the Home card with this subtitle. */
    private static void tapCard(Activity home, String subTitle) {
        View card = find(home.getWindow().getDecorView(), subTitle);
        assertNotNull("no card \"" + subTitle + "\" in " + AppDriver.texts(home), card);
        card.performClick();
    }

    private static View find(View view, String subTitle) {
        if (view.getTag() instanceof ItemCard && subTitle.equals(((ItemCard) view.getTag()).subTitle)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), subTitle);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The flag colours shown, in screen order: "G" green, "R" red. */
    private static String flags(Activity activity) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), views);
        StringBuilder s = new StringBuilder();
        for (View v : views) {
            if (v instanceof ImageView && !(v instanceof ImageButton) && ((ImageView) v).getDrawable() != null) {
                int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
                s.append(res == R.mipmap.flag_gree ? "G" : res == R.mipmap.flag_red ? "R" : "");
            }
        }
        return s.toString();
    }

    /** Taps the period selector's back (0) or next (1) button. */
    private static void nav(Activity activity, int which) {
        List<View> views = new ArrayList<>();
        all(activity.findViewById(100100), views);
        List<View> buttons = new ArrayList<>();
        for (View v : views) {
            if (v instanceof ImageButton) {
                buttons.add(v);
            }
        }
        buttons.get(which).performClick();
    }

    private static void all(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

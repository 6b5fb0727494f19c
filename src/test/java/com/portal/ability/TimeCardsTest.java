package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.portal.ability.dto.PeriodoRpda;
import com.portal.ability.requests.RequestPeriodoRpda;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import awmp.AwmpServer;

/** Time cards from Home: the own list and its PDF, signing one, the manager's team list, and the caller job. */
@RunWith(RobolectricTestRunner.class)
public class TimeCardsTest {

    private AwmpServer server;
    private PDFAssinarActivity pdf;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
    }

    @Test
    public void ownTimeCardsListedByYearAndOpenedAsPdf() {
        RpdaActivity list = card(AppDriver.login("joao.silva", "abc123"), "Extrato de Ponto");
        assertTrue(AppDriver.idleUntil(() -> find(list, "Março/2024") != null));
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("2024", "Janeiro/2024", "01/2024", "Fevereiro/2024", "03/2024")));
        assertIcon(list, "Janeiro/2024", R.mipmap.check);
        assertIcon(list, "Fevereiro/2024", R.mipmap.signature);
        assertIcon(list, "Março/2024", R.mipmap.agreement);

        // Offline, the tap asks to try again; back online, "Sim" downloads the PDF.
        ConnectivityManager net = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        find(list, "Janeiro/2024").performClick();
        assertTrue(AppDriver.shows(list, "deseja tentar conectar novamente?"));
        shadowOf(net).setActiveNetworkInfo(online);
        AppDriver.tapInDialog("Sim");
        PDFAssinarActivity pdf = AppDriver.next(list);
        assertEquals("201", pdf.getIntent().getStringExtra("periodo"));
        assertTrue(AppDriver.texts(pdf).contains("Extrato de Ponto.pdf: 1 página(s)"));
        assertEquals(View.GONE, pdf.findViewById(R.id.fabFrm).getVisibility());
    }

    @Test
    public void signOwnTimeCard() {
        RpdaActivity list = card(AppDriver.login("joao.silva", "abc123"), "Extrato de Ponto");
        AssinaturaActivity sign = openSignature(list, "Fevereiro/2024");
        assertTrue(AppDriver.texts(sign).contains("Fevereiro/2024 - 2024"));
        draw(sign);
        sign.findViewById(R.id.bntAssinar).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(sign).contains("Cartão de ponto assinado com sucesso!")));

        RpdaActivity reopened = tapAndNext(sign, "OK");
        assertReturned(pdf, sign, list);
        assertEquals("3", cartao("10101", "202").getAttribute("statusAssinatura"));
        assertPng(server.signatures.get("10101/202"));
        assertTrue(AppDriver.idleUntil(() -> find(reopened, "Fevereiro/2024") != null));
        assertIcon(reopened, "Fevereiro/2024", R.mipmap.check);
    }

    @Test
    public void managerSignsTeamMembersTimeCard() {
        RpdaGestaoActivity team = card(AppDriver.login("maria.souza", "xyz789"), "Gestão de Ponto Eletrônico");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(team).contains("Março/2024 - 2024")));
        assertTrue(AppDriver.texts(team).containsAll(Arrays.asList("Janeiro/2024 - 2024", "Fevereiro/2024 - 2024",
                "10101 - JOAO DA SILVA", "10303 - CARLOS PEREIRA")));

        View carlosFev = rows(team, "10303 - CARLOS PEREIRA").get(0);
        assertEquals(R.mipmap.signature, icon(team, carlosFev));
        carlosFev.performClick();
        PDFAssinarActivity pdf = AppDriver.next(team);
        assertEquals("10303", pdf.getIntent().getStringExtra("ReColaborador"));
        assertTrue(AppDriver.texts(pdf).contains("Extrato de Ponto.pdf: 1 página(s)"));
        assertTrue(read(pdf.getIntent().getStringExtra("pathFile")).contains("CARLOS PEREIRA"));
        pdf.findViewById(R.id.fab).performClick();
        AssinaturaActivity sign = AppDriver.next(pdf);
        draw(sign);
        sign.findViewById(R.id.bntAssinar).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(sign).contains("Cartão de ponto assinado com sucesso!")));

        RpdaGestaoActivity reopened = tapAndNext(sign, "OK");
        assertReturned(pdf, sign, team);
        assertEquals("3", cartao("10303", "202").getAttribute("statusAssinatura"));
        assertEquals("2", cartao("10101", "202").getAttribute("statusAssinatura"));
        assertPng(server.signatures.get("10303/202"));
        assertTrue(AppDriver.idleUntil(() -> find(reopened, "10303 - CARLOS PEREIRA") != null));
        assertEquals(R.mipmap.check, icon(reopened, rows(reopened, "10303 - CARLOS PEREIRA").get(0)));
    }

    /** RequestPeriodoRpda, which no screen starts, called as a caller would after login. */
    @Test
    public void periodoRpdaCallerJob() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        List<PeriodoRpda> got = new ArrayList<>();
        boolean[] done = {false};
        new RequestPeriodoRpda(home, LoginActivity.SessionLoginAutenticar.token) {
            @Override
            public void RequestPeriodoRpdaSuccess(ArrayList<PeriodoRpda> list) {
                got.addAll(list);
                done[0] = true;
            }
        };
        assertTrue(AppDriver.idleUntil(() -> done[0]));
        assertEquals(3, got.size());
        assertEquals("Janeiro/2024", got.get(0).nmPeriodo);
        assertEquals(2024, got.get(0).ano);
        assertEquals(1, got.get(0).mes);
        assertEquals("21/12/2023", got.get(0).dataInicial);
        assertEquals("20/01/2024", got.get(0).dataFinal);
        assertEquals(3, got.get(2).mes);
    }

    /** An empty field is not sent; the server's refusal is shown and the screen stays; an expired session goes to Login. */
    @Test
    public void signatureNotSentOrRefused() {
        RpdaActivity list = card(AppDriver.login("joao.silva", "abc123"), "Extrato de Ponto");
        AssinaturaActivity sign = openSignature(list, "Fevereiro/2024");
        sign.findViewById(R.id.bntAssinar).performClick();
        assertEquals("Por favor, assine no campo indicado.", ShadowToast.getTextOfLatestToast());

        cartao("10101", "202").setAttribute("statusAssinatura", "3");
        draw(sign);
        sign.findViewById(R.id.bntAssinar).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(sign).contains("Este cartão de ponto já foi assinado.")));
        assertFalse(sign.isFinishing());
        assertTrue(server.signatures.isEmpty());

        server.sessions.clear();
        tap(sign, "OK");
        sign.findViewById(R.id.bntAssinar).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(sign).contains("Segurança lógica")));
        tap(sign, "OK");
        assertTrue(sign.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
    }

    /** No cards (Status 3): the server's message is shown and the screen stays. */
    @Test
    public void noTimeCardsShowsMessage() {
        for (Element c : server.records("CartaoPonto")) {
            if (c.getAttribute("ReColaborador").equals("10101")) {
                c.getParentNode().removeChild(c);
            }
        }
        RpdaActivity list = card(AppDriver.login("joao.silva", "abc123"), "Extrato de Ponto");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(list).contains("Nenhum cartão de ponto.")));
        assertFalse(list.isFinishing());
    }

    // ---- helpers ----

    /** Waits for Home's card with this title, taps it and returns the screen it opens. */
    private static <T extends Activity> T card(Activity home, String title) {
        assertTrue(AppDriver.idleUntil(() -> find(home, title) != null));
        find(home, title).performClick();
        return AppDriver.next(home);
    }

    /** Taps the list row, then the PDF screen's sign button, and returns the signature screen. */
    private AssinaturaActivity openSignature(RpdaActivity list, String row) {
        assertTrue(AppDriver.idleUntil(() -> find(list, row) != null));
        find(list, row).performClick();
        pdf = AppDriver.next(list);
        assertTrue(AppDriver.texts(pdf).contains("Verifique o seu cartão de ponto antes de confirmar assinatura, após confirmação não será possível alteração."));
        tap(pdf, "OK");
        pdf.findViewById(R.id.fab).performClick();
        return AppDriver.next(pdf);
    }

    /** The signature screen closed with RESULT_OK; given to the PDF screen as the system would, that closes; the old list closed. */
    private static void assertReturned(PDFAssinarActivity pdf, AssinaturaActivity sign, Activity oldList) {
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        shadowOf(pdf).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertTrue(pdf.isFinishing());
        assertTrue(oldList.isFinishing());
    }

    private static String read(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "ISO-8859-1");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T tapAndNext(Activity a, String text) {
        tap(a, text);
        return AppDriver.next(a);
    }

    /** Draws a stroke on the signature field as a finger would. */
    private static void draw(AssinaturaActivity sign) {
        View field = ((FrameLayout) sign.findViewById(R.id.assinaturaFrm)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    private static void assertPng(String base64) {
        assertNotNull(base64);
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3));
    }

    private Element cartao(String re, String periodo) {
        for (Element c : server.records("CartaoPonto")) {
            if (c.getAttribute("ReColaborador").equals(re) && c.getAttribute("PeriodoId").equals(periodo)) {
                return c;
            }
        }
        throw new AssertionError("no card " + re + "/" + periodo);
    }

    private static void assertIcon(Activity a, String row, int res) {
        assertEquals(row, res, icon(a, find(a, row)));
    }

    /** The status icon of a list row: the resource whose drawable the row's image shows. */
    private static int icon(Activity a, View row) {
        ImageView image = null;
        for (View v : all(row)) {
            if (v instanceof ImageView) {
                image = (ImageView) v;
            }
        }
        for (int res : new int[] {R.mipmap.agreement, R.mipmap.signature, R.mipmap.check}) {
            if (image != null && image.getDrawable().getConstantState() == a.getDrawable(res).getConstantState()) {
                return res;
            }
        }
        return 0;
    }

    /** The clickable view (row, card or button) holding this text, on the screen; null if none. */
    private static View find(Activity a, String text) {
        List<View> found = rows(a, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<View> rows(Activity a, String text) {
        List<View> found = new ArrayList<>();
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                View c = v;
                while (c != null && !c.hasOnClickListeners()) {
                    c = c.getParent() instanceof View ? (View) c.getParent() : null;
                }
                if (c != null) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    /** Taps the button with this text in the latest shown dialog. */
    private static void tap(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (View v : all(d.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                AppDriver.idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppDriver.texts(a));
    }

    private static List<View> all(View v) {
        List<View> views = new ArrayList<>();
        views.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return views;
    }
}

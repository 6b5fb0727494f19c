package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.portal.ability.icards.ItemCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.w3c.dom.Element;

import awmp.AwmpServer;

/** Plin WFM (field activities, surplus service, pool vehicle) and the WFM Operacional hub, from Home's cards. */
@RunWith(RobolectricTestRunner.class)
public class WfmTest {

    private AwmpServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
    }

    @Test
    public void plinMenuOpensItsThreeScreens() {
        Activity plin = plinHome();
        assertTrue(plin instanceof WfmPlinHomeActivity);
        Class<?>[] screens = {WfmPlinListaServicosActivity.class, WfmPlinSerivicoExecedenteActivity.class,
                WfmPlinVeiculoPoolActivity.class};
        String[] cards = {"Atividades", "Serviço Excedente", "Veículo POOL"};
        for (int i = 0; i < cards.length; i++) {
            tap(plin, cards[i]);
            assertEquals(screens[i], AppDriver.next(plin).getClass());
        }
    }

    @Test
    public void fieldActivityIsStartedThenClosed() {
        Activity plin = plinHome();
        tap(plin, "Atividades");
        Activity list = AppDriver.next(plin);
        waitFor(list, "Nº TA556602");
        assertTrue(seen(list).contains("Nº TA556601"));

        tapIn(list, "Nº TA556601", "Iníciar Atividade");
        tap(list, "Sim");
        waitFor(list, "Atividade iniciada com sucesso!");
        assertEquals("true", activity8001().getAttribute("sequenciaAceite"));
        tap(list, "Ok");
        assertTrue(AppDriver.idleUntil(() -> seen(list).stream().filter("Finalizar Atividade"::equals).count() == 2));

        tapIn(list, "Nº TA556601", "Finalizar Atividade");
        tap(list, "Sim");
        waitFor(list, "Atividade encerrada com sucesso!");
        tap(list, "Ok");
        assertTrue(AppDriver.idleUntil(() -> !seen(list).contains("Nº TA556601")
                && seen(list).contains("Nº TA556602")));
        assertEquals(null, activity8001());
    }

    @Test
    public void surplusServiceBecomesAPendingActivity() {
        Activity plin = plinHome();
        tap(plin, "Serviço Excedente");
        Activity form = AppDriver.next(plin);
        Spinner tipo = form.findViewById(R.id.spinnerAtividade);
        AutoCompleteTextView site = form.findViewById(R.id.editTextSite);
        assertTrue(AppDriver.idleUntil(() -> tipo.getAdapter() != null && site.getAdapter() != null));

        ((EditText) form.findViewById(R.id.editTextTa)).setText("TA778899");
        tipo.setSelection(2); // Reparo
        site.setText("SPM");
        assertTrue(AppDriver.idleUntil(() -> site.getAdapter().getCount() == 1));
        site.setText((String) site.getAdapter().getItem(0)); // the entry picked from the drop-down
        assertEquals("SPMOO - CM0102", site.getText().toString());
        form.findViewById(R.id.radioButtonFixa).performClick();
        form.findViewById(R.id.bntSalvarAtividade).performClick();
        tap(form, "Sim");
        waitFor(form, "Registro realizado com sucesso!");
        tap(form, "OK");

        Activity plinAgain = AppDriver.next(form);
        tap(plinAgain, "Atividades");
        Activity list = AppDriver.next(plinAgain);
        waitFor(list, "Nº TA778899");
        waitFor(list, "Pendente - SPMOO");
        Element added = record("AtividadesPendentes", "cadastroNumeroOrigem", "TA778899");
        assertEquals("Reparo", added.getAttribute("motivoDescricao"));
        assertEquals("FIXA", added.getAttribute("segmentoDescricao"));
    }

    @Test
    public void poolVehicleIsTakenListedAndReturned() {
        Activity plin = plinHome();
        tap(plin, "Veículo POOL");
        Activity pool = AppDriver.next(plin);
        View form = pool.findViewById(R.id.mLayoutId);
        assertTrue(AppDriver.idleUntil(() -> form.getVisibility() == View.VISIBLE));

        askForPlate(pool, "POO2B22");
        waitFor(pool, "Chamar (11) 98888-2020");
        assertTrue(dialogText(pool).contains("Colaborador: Maria De Souza"));
        tap(pool, "OK");

        askForPlate(pool, "XYZ9999");
        waitFor(pool, "A placa XYZ9999 não é de um veículo pool.");
        tap(pool, "OK");

        askForPlate(pool, "POO1A11");
        waitFor(pool, "Veículo POO1A11 liberado para você.");
        tap(pool, "OK");
        Activity plinAgain = AppDriver.next(pool);
        tap(plinAgain, "Veículo POOL");
        Activity listed = AppDriver.next(plinAgain);
        waitFor(listed, "Devolver veículo");
        assertTrue(seen(listed).contains("POO1A11"));
        assertEquals(View.GONE, listed.findViewById(R.id.mLayoutId).getVisibility());

        tap(listed, "Devolver veículo");
        tap(listed, "Sim");
        waitFor(listed, "Veículo POO1A11 devolvido.");
        tap(listed, "Ok");
        assertTrue(AppDriver.idleUntil(() -> listed.findViewById(R.id.mLayoutId).getVisibility() == View.VISIBLE));
        assertFalse(seen(listed).contains("POO1A11"));
        assertEquals(null, record("VeiculoPool", "placa", "POO1A11"));
    }

    @Test
    public void wfmOperacionalHubSpeaksAlertListsMaterialAndChecksIn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity home = AppDriver.login("joao.silva", "abc123");
        tap(home, "WFM");
        Activity hub = AppDriver.next(home);
        assertTrue(hub instanceof WfmOperacionalHomeActivity);

        // The unread alert: shown, then (once the device's speech engine is up) the wfm sound and the spoken text.
        waitFor(hub, "Atividade crítica pendente no site SPCEN.");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(AppDriver.idleUntil(() -> shadowOf(tts).getLastSpokenText() != null));
        assertEquals("Atenção, atividade crítica pendente no site centro", shadowOf(tts).getLastSpokenText());
        tap(hub, "OK");

        tap(hub, "Material");
        Activity material = AppDriver.next(hub);
        waitFor(material, "Número do Serviço");
        ((EditText) find(dialogs(material).get(0).getWindow().getDecorView(), v -> v instanceof EditText))
                .setText("BDN-123456789");
        tap(material, "OK");
        waitFor(material, "ROTEADOR WIFI DUAL BAND");
        waitFor(material, "CABO DROP 1FO (m)");

        // Check-in: location on in high accuracy, then the GPS gives a fix.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tap(hub, "Check-in");
        assertTrue(AppDriver.idleUntil(() -> seen(hub).stream().anyMatch(t -> t.startsWith("Aguardando posição"))));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5489);
        fix.setLongitude(-46.6388);
        fix.setAccuracy(6);
        fix.setBearing(90);
        fix.setSpeed(11);
        shadowOf(lm).simulateLocation(fix);
        waitFor(hub, "Check-in realizado com sucesso!");
        Map<String, String> checkin = server.users.get("joao.silva").checkins.get(0);
        assertEquals("-23.5489", checkin.get("lat"));
        assertEquals("-46.6388", checkin.get("lng"));
        assertEquals("gps", checkin.get("provider"));
        assertEquals("6.0", checkin.get("precisao"));
        assertEquals("90.0", checkin.get("direcao"));
        assertEquals("11.0", checkin.get("velocidade"));
        assertEquals("1", checkin.get("statusCheckinId"));
    }

    @Test
    public void expiredSessionOnEachWfmScreenLeadsBackToLogin() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        tap(home, "Plin WFM");
        Activity plin = AppDriver.next(home);
        server.sessions.clear();
        String[] cards = {"Atividades", "Serviço Excedente", "Veículo POOL", "WFM"};
        for (String card : cards) {
            Activity from = card.equals("WFM") ? home : plin;
            tap(from, card);
            Activity screen = AppDriver.next(from);
            waitFor(screen, "Sua sessão expirou. Entre novamente.");
            tap(screen, "OK");
            assertTrue(card, screen.isFinishing());
            assertEquals(card, LoginActivity.class, AppDriver.next(screen).getClass());
        }
    }

    @Test
    public void noDataAnswersAreShownAndTheHubStillOffersItsCards() {
        for (Element e : server.users.get("joao.silva").records("AtividadesPendentes")) {
            e.getParentNode().removeChild(e);
        }
        for (String tag : new String[] {"MaterialSaldoBx", "AlertaWfm"}) {
            for (Element e : server.users.get("joao.silva").records(tag)) {
                e.getParentNode().removeChild(e);
            }
        }
        Activity home = AppDriver.login("joao.silva", "abc123");
        tap(home, "Plin WFM");
        Activity plin = AppDriver.next(home);
        tap(plin, "Atividades");
        Activity list = AppDriver.next(plin);
        waitFor(list, "Nenhuma atividade pendente.");
        tap(list, "OK");
        assertTrue(list.isFinishing());

        tap(home, "WFM");
        Activity hub = AppDriver.next(home);
        waitFor(hub, "Check-in");
        assertTrue(WfmOperacionalHomeActivity.listarAnielMaterial.isEmpty());
        // The access log goes out after the alert check on the same queue: once it arrives, the check has answered.
        assertTrue(AppDriver.idleUntil(() -> server.users.get("joao.silva").accessLog.contains(13)));
        AppDriver.idleUntil(() -> true);
        assertFalse(dialogText(hub).contains("Alerta WFM"));
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void formsRefuseAShortTaAMissingTypeAndAShortPlate() {
        Activity plin = plinHome();
        tap(plin, "Serviço Excedente");
        Activity form = AppDriver.next(plin);
        Spinner tipo = form.findViewById(R.id.spinnerAtividade);
        assertTrue(AppDriver.idleUntil(() -> tipo.getAdapter() != null));
        ((EditText) form.findViewById(R.id.editTextTa)).setText("12");
        tipo.setSelection(1);
        form.findViewById(R.id.bntSalvarAtividade).performClick();
        waitFor(form, "Por favor, digite o número da TA.");
        tap(form, "OK");
        ((EditText) form.findViewById(R.id.editTextTa)).setText("TA123");
        tipo.setSelection(0);
        form.findViewById(R.id.bntSalvarAtividade).performClick();
        waitFor(form, "Por favor, selecione o tipo da atividade.");
        tap(form, "OK");

        tap(plin, "Veículo POOL");
        Activity pool = AppDriver.next(plin);
        assertTrue(AppDriver.idleUntil(() -> pool.findViewById(R.id.mLayoutId).getVisibility() == View.VISIBLE));
        ((EditText) pool.findViewById(R.id.editTextTa)).setText("POO1A1");
        pool.findViewById(R.id.bntSalvarAtividade).performClick();
        waitFor(pool, "Por favor, digite a placa do veículo. Exemplo [AAA9999]");
        assertEquals(1, server.records("VeiculoPool").size());
    }

    private Activity plinHome() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        tap(home, "Plin WFM");
        return AppDriver.next(home);
    }

    private void askForPlate(Activity pool, String plate) {
        ((EditText) pool.findViewById(R.id.editTextTa)).setText(plate);
        pool.findViewById(R.id.bntSalvarAtividade).performClick();
        tap(pool, "Sim");
    }

    private Element activity8001() {
        return record("AtividadesPendentes", "sequenciaId", "8001");
    }

    /** joao's record (or a shared one) with this attribute value, or null. */
    private Element record(String tag, String name, String value) {
        List<Element> all = server.users.get("joao.silva").records(tag);
        all.addAll(server.records(tag));
        return all.stream().filter(e -> value.equals(e.getAttribute(name))).findFirst().orElse(null);
    }

    private static void waitFor(Activity activity, String text) {
        assertTrue("no \"" + text + "\" in " + seen(activity), AppDriver.idleUntil(() -> seen(activity).contains(text)));
    }

    private static String dialogText(Activity activity) {
        return String.join("\n", seen(activity));
    }

    /**
     * The texts a person sees on this screen and its open dialogs, blanks collapsed. Only the screen's own
     * dialogs count: with frames paused, a dialog that closes with an animation stays "showing".
     */
    private static List<String> seen(Activity activity) {
        List<String> texts = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> collect(v, texts));
        for (Dialog dialog : dialogs(activity)) {
            find(dialog.getWindow().getDecorView(), v -> collect(v, texts));
        }
        return texts;
    }

    private static boolean collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim().replaceAll("\\s+", " "));
        }
        return false;
    }

    /** The screen's shown dialogs, newest first. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> own = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                own.add(0, dialog);
            }
        }
        return own;
    }

    /** Taps the button with this text inside the card that shows the given text. */
    private static void tapIn(Activity activity, String cardText, String button) {
        View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && cardText.contentEquals(((TextView) v).getText()));
        assertNotNull(cardText, view);
        View found = null;
        while (found == null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            found = find(view, clickable(button));
        }
        assertNotNull(button, found);
        found.performClick();
    }

    /** Taps what a person sees with this text (a card's title, a button): newest dialog first, then the screen. */
    private static void tap(Activity activity, String text) {
        View view = null;
        for (Dialog dialog : dialogs(activity)) {
            if (view == null) {
                view = find(dialog.getWindow().getDecorView(), clickable(text));
            }
        }
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), clickable(text));
        }
        assertNotNull("no \"" + text + "\" in " + seen(activity), view);
        view.performClick();
    }

    private static Function<View, Boolean> clickable(String text) {
        return v -> v.getTag() instanceof ItemCard && text.equals(((ItemCard) v.getTag()).title)
                || v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText());
    }

    private static View find(View view, Function<View, Boolean> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.apply(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

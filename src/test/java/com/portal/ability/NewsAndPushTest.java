package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.portal.ability.AppDriver.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.portal.ability.icards.ItemSmallCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import awmp.AwmpServer;

/** Company news (list, read, unread count) and the two push messages: news alert and WFM alert. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndPushTest {

    private AwmpServer server;
    private final List<ShadowMediaPlayer> played = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
        HomeActivity.verMsgInformativo = true;
        LoginActivity.SessionLoginAutenticar = null;
        LoginActivity.SessionPerfil = null;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (int raw : new int[]{R.raw.ability, R.raw.wfm}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
    }

    @Test
    public void newsFromHomePromptIsReadAndUnreadCountDrops() {
        HomeActivity home = AppDriver.login("joao.silva", "abc123");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(home).stream().anyMatch(t -> t.startsWith("Você tem 2 novo(s)"))));
        click(home, "Sim");
        InformativoActivity list = AppDriver.next(home);
        assertTrue(AppDriver.idleUntil(() -> card(list, "Campanha de vacinação") != null));
        assertTrue(AppDriver.texts(list).containsAll(List.of("Bem-vindo ao portal", "Novo procedimento de frota")));

        card(list, "Campanha de vacinação").performClick();
        InformativoVisualizarActivity view = AppDriver.next(list);
        assertEquals("Informativo - 05/03/2024", view.getTitle().toString());
        String html = shadowOf((WebView) view.findViewById(R.id.webViewInformativo)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Campanha de vacina") && html.contains("acontece de 10 a 20 de março"));
        assertTrue(AppDriver.idleUntil(() -> "true".equals(news("joao.silva", "502").getAttribute("msgLida"))));

        HomeActivity again = AppDriver.start(HomeActivity.class, null);
        assertTrue(AppDriver.idleUntil(() -> "1".equals(badge(again.resultVcardInformativo))));
    }

    @Test
    public void newsPushNotifiesAndOpensNotifiedListThroughLogin() {
        // The phone logged in before: the service reads the last session token.
        RuntimeEnvironment.getApplication().getSharedPreferences("global", Context.MODE_PRIVATE).edit()
                .putString("last_token", "sessao-anterior").commit();
        push("1", "900", "Novo informativo", null, null);

        Notification n = notification(900);
        assertEquals("Informativo Ability", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Novo informativo", n.extras.getString(Notification.EXTRA_TEXT));
        assertStarted(R.raw.ability);

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        LoginActivity login = AppDriver.start(LoginActivity.class, open);
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText("maria.souza");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("xyz789");
        login.findViewById(R.id.bntEntrar).performClick();
        InformativoNotificacaoActivity list = AppDriver.next(login);
        assertTrue(AppDriver.idleUntil(() -> card(list, "Bem-vindo ao portal") != null));

        card(list, "Bem-vindo ao portal").performClick();
        InformativoVisualizarActivity view = AppDriver.next(list);
        assertTrue(shadowOf((WebView) view.findViewById(R.id.webViewInformativo)).getLastLoadDataWithBaseURL()
                .data.contains("Seja bem-vinda"));
        assertTrue(AppDriver.idleUntil(() -> "true".equals(news("maria.souza", "511").getAttribute("msgLida"))));
    }

    @Test
    public void wfmAlertPushSpeaksReportsReceivedAndViewed() throws Exception {
        AppDriver.login("joao.silva", "abc123");
        AwmpServer.User joao = server.users.get("joao.silva");
        push("2", "701", "Atividade crítica", "<p>Site SPCEN parado.</p>", "Atenção, atividade crítica");

        Notification n = notification(701);
        assertEquals("Alerta WFM", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Atividade crítica", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(AppDriver.idleUntil(() -> joao.notificationStatus.contains("701:true")));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertStarted(R.raw.wfm);
        assertTrue(AppDriver.idleUntil(() -> "Atenção, atividade crítica".equals(shadowOf(tts).getLastSpokenText())));

        // A second alert keeps its own notification: each one opens and marks its own alert.
        push("2", "702", "Segunda atividade", "<p>Site SPSUL parado.</p>", "Atenção");
        open(n, "Site SPCEN parado.");
        assertTrue(AppDriver.idleUntil(() -> joao.notificationStatus.contains("701:false")));
        assertEquals("true", joao.records("AlertaWfm").get(0).getAttribute("visualizada"));
        open(notification(702), "Site SPSUL parado.");
        assertTrue(AppDriver.idleUntil(() -> joao.notificationStatus.contains("702:false")));
    }

    /** Sends the notification's intent as a tap would and checks the alert screen it opens. */
    private static void open(Notification n, String text) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) { }
        n.contentIntent.send();
        InformativoVisualizarActivity view = AppDriver.start(InformativoVisualizarActivity.class, app.getNextStartedActivity());
        assertTrue(shadowOf((WebView) view.findViewById(R.id.webViewInformativo)).getLastLoadDataWithBaseURL()
                .data.contains(text));
    }

    @Test
    public void newsListsSendExpiredSessionToLoginAndShowNoNews() {
        // Session expired (Status 2) on the list from Home's card: message, then Login.
        HomeActivity home = AppDriver.login("joao.silva", "abc123");
        server.sessions.clear();
        home.resultVcardInformativo.performClick();
        InformativoActivity list = AppDriver.next(home);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(list).contains("Sua sessão expirou. Entre novamente.")));
        assertTrue(AppDriver.texts(list).contains("Segurança lógica"));
        click(list, "OK");
        assertTrue(AppDriver.next(list) instanceof LoginActivity);

        // No news (Status 3) on the list a push opens: message, and the screen closes on OK.
        for (org.w3c.dom.Element m : server.users.get("maria.souza").records("Mensagens")) {
            m.getParentNode().removeChild(m);
        }
        LoginActivity login = AppDriver.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isInformativo", true));
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText("maria.souza");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("xyz789");
        login.findViewById(R.id.bntEntrar).performClick();
        InformativoNotificacaoActivity pushed = AppDriver.next(login);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(pushed).contains("Nenhum informativo.")));
        click(pushed, "OK");
        assertTrue(AppDriver.idleUntil(pushed::isFinishing));

        // No news on the list from Home's card: OK closes the screen and leaves the user logged in.
        HomeActivity again = AppDriver.login("maria.souza", "xyz789");
        again.resultVcardInformativo.performClick();
        InformativoActivity empty = AppDriver.next(again);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(empty).contains("Nenhum informativo.")));
        click(empty, "OK");
        assertTrue(AppDriver.idleUntil(empty::isFinishing));
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void pushWithNotificationPayloadOrUnknownTypeShowsNothing() {
        Map<String, String> data = new HashMap<>();
        data.put("tipo_alerta", "2");
        data.put("notificacao_id", "701");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification()));
        push("3", "702", "Outro", null, null);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(played.isEmpty());
    }

    /** Hands the messaging service a data push as the push service would. */
    private static void push(String tipo, String id, String titulo, String texto, String falar) {
        Map<String, String> data = new HashMap<>();
        data.put("tipo_alerta", tipo);
        data.put("notificacao_id", id);
        data.put("titulo", titulo);
        data.put("texto", texto);
        data.put("texto_falar", falar);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, null));
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, n);
        return n;
    }

    private void assertStarted(int raw) {
        assertTrue(played.stream().anyMatch(p -> p.getSourceResId() == raw
                && p.getState() != ShadowMediaPlayer.State.INITIALIZED && p.getState() != ShadowMediaPlayer.State.PREPARED));
    }

    private org.w3c.dom.Element news(String user, String id) {
        return server.users.get(user).records("Mensagens").stream()
                .filter(m -> id.equals(m.getAttribute("idSatcInfoMsg"))).findFirst().get();
    }

    /** The news card with this title on the screen, or null. */
    private static View card(Activity activity, String title) {
        return find(activity.getWindow().getDecorView(),
                v -> v.getTag() instanceof ItemSmallCard && title.equals(((ItemSmallCard) v.getTag()).title));
    }

    /** Text of the shown badge on this card, or null. */
    private static String badge(View card) {
        View b = find((View) card.getParent(), v -> v instanceof com.portal.ability.utils.BadgeView
                && v.getVisibility() == View.VISIBLE);
        return b == null ? null : ((TextView) b).getText().toString();
    }

    /** Taps the button with this text in the shown dialogs, newest first. */
    private static void click(Activity activity, String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            View v = find(dialog.getWindow().getDecorView(),
                    x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()) && x.isShown());
            if (dialog.isShowing() && v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppDriver.texts(activity));
    }
}

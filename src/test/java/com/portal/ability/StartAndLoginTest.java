package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import awmp.AwmpServer;

/** The app's start (update check), log in, password recovery and the push token. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private AwmpServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
    }

    @Test
    public void startWithCurrentVersionOpensLogin() {
        SplashScreenActivity splash = AppDriver.start(SplashScreenActivity.class, null);

        assertTrue(AppDriver.next(splash) instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionDownloadsApkAndStartsInstall() throws Exception {
        server.records("UpdateCheck").get(0).setAttribute("versionCode", "123");
        SplashScreenActivity splash = AppDriver.start(SplashScreenActivity.class, null);
        AlertDialog dialog = updateDialog(splash);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null
                && Intent.ACTION_INSTALL_PACKAGE.equals(install[0].getAction())));

        File file = new File(Environment.getExternalStorageDirectory(), "ability.apk");
        assertEquals(FileProvider.getUriForFile(splash, "com.portal.ability.provider", file), install[0].getData());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ZipInputStream apk = new ZipInputStream(new FileInputStream(file))) {
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).contains("versionCode=\"123\""));
        }
        assertEquals("clique em instalar", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declinedUpdateClosesApp() {
        server.records("UpdateCheck").get(0).setAttribute("versionCode", "123");
        SplashScreenActivity splash = AppDriver.start(SplashScreenActivity.class, null);

        updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(AppDriver.idleUntil(splash::isFinishing));
        assertNull(startedScreen(splash));
    }

    @Test
    public void loginWithLembrarOpensHomeAndRestoresCredentials() {
        LoginActivity login = AppDriver.start(LoginActivity.class, null);
        type(login, "joao.silva", "abc123");
        ((Switch) login.findViewById(R.id.chkLembrar)).setChecked(true);
        login.findViewById(R.id.bntEntrar).performClick();

        assertTrue(AppDriver.next(login) instanceof HomeActivity);
        assertEquals(server.users.get("joao.silva").token, LoginActivity.SessionLoginAutenticar.token);
        assertEquals("JOAO DA SILVA", LoginActivity.SessionLoginAutenticar.nmLogin);
        assertEquals(server.users.get("joao.silva").records("Perfil").size(), LoginActivity.SessionPerfil.size());
        assertTrue(login.isFinishing());

        LoginActivity again = AppDriver.start(LoginActivity.class, null);
        assertEquals("joao.silva", text(again, R.id.editTextUsuario));
        assertEquals("abc123", text(again, R.id.editTextPwd));
        assertTrue(((Switch) again.findViewById(R.id.chkLembrar)).isChecked());
    }

    @Test
    public void refusedLoginShowsServerMessageAndClearsForm() {
        LoginActivity login = AppDriver.start(LoginActivity.class, null);
        type(login, "joao.silva", "errada");
        login.findViewById(R.id.bntEntrar).performClick();

        assertTrue(AppDriver.idleUntil(() -> "Usuário ou senha inválidos.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(login, R.id.editTextUsuario));
        assertEquals("", text(login, R.id.editTextPwd));
        assertEquals(View.VISIBLE, login.findViewById(R.id.bntEntrar).getVisibility());
        assertNull(server.users.get("joao.silva").token);
        assertNull(startedScreen(login));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = AppDriver.start(LoginActivity.class, null);
        type(login, " ", "abc123");
        login.findViewById(R.id.bntEntrar).performClick();
        assertEquals("Por favor, informe seu usuário.", ShadowToast.getTextOfLatestToast());

        type(login, "joao.silva", "");
        login.findViewById(R.id.bntEntrar).performClick();
        assertEquals("Por favor, informe sua senha.", ShadowToast.getTextOfLatestToast());

        assertTrue(server.sessions.isEmpty());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bntEntrar).getVisibility());
    }

    @Test
    public void recoverPasswordFromLoginLinkReturnsToLogin() {
        LoginActivity login = AppDriver.start(LoginActivity.class, null);
        login.findViewById(R.id.txtLnkRecuperar).performClick();
        LoginRecuperarSenhaActivity recover = AppDriver.next(login);
        type(recover, "joao.silva", "joao.silva@portal.example");
        recover.findViewById(R.id.bntEntrar).performClick();

        String msg = "Uma nova senha foi enviada para joao.silva@portal.example.";
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(recover).contains(msg)));
        assertEquals(1, server.users.get("joao.silva").recoveries);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertTrue(AppDriver.next(recover) instanceof LoginActivity);
        assertTrue(recover.isFinishing());
    }

    @Test
    public void pushTokenIsSentAfterLoginAndOnNewToken() {
        AppDriver.login("joao.silva", "abc123");
        AwmpServer.User joao = server.users.get("joao.silva");
        String installToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(AppDriver.idleUntil(() -> installToken.equals(joao.fcmToken)));

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-novo");

        assertTrue(AppDriver.idleUntil(() -> "token-novo".equals(joao.fcmToken)));
    }

    /** Waits for the mandatory-update dialog and checks what it says. */
    private static AlertDialog updateDialog(Activity splash) {
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(splash).contains(
                "O aplicativo deve ser atualizado para continuar. deseja atualizar agora?"));
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        return dialog;
    }

    /** The next app screen the activity started, passing over permission requests; null if none. */
    private static Intent startedScreen(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    private static void type(Activity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.editTextUsuario)).setText(first);
        ((EditText) screen.findViewById(R.id.editTextPwd)).setText(second);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}

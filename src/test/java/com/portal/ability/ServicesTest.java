package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.portal.ability.AppDriver.find;
import static com.portal.ability.AppDriver.shows;
import static com.portal.ability.AppDriver.tapInDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import awmp.AwmpServer;

/** Home's service cards: contact form, fuel balance, payslip (page bridge and PDF password), my vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private AwmpServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
    }

    /** A comment to the "Frota" department is sent and recorded for it. */
    @Test
    public void sendsContactMessageToDepartment() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        FaleConoscoActivity form = AppDriver.next(tapCard(home, "Fale Conosco"));
        assertTrue(AppDriver.idleUntil(() -> find(form.getWindow().getDecorView(), v -> v instanceof Spinner) != null));
        Spinner departments = (Spinner) find(form.getWindow().getDecorView(), v -> v instanceof Spinner);
        assertEquals("Frota", departments.getItemAtPosition(2));
        departments.setSelection(2);
        assertTrue(AppDriver.idleUntil(() -> form.ID_SETOR_FALE_CONOSCO == 2));
        form.txtEdit.setText("Pedido de revisão do veículo");

        form.findViewById(R.id.fab).performClick();
        assertTrue(shows(form, "Você tem certeza que deseja enviar esta mensagem?"));
        tapInDialog("Sim");

        assertTrue(shows(form, "Enviada!"));
        assertTrue(AppDriver.texts(form).contains("Sua mensagem foi enviada."));
        assertEquals(List.of("Pedido de revisão do veículo"), server.contactMessages.get("2"));
    }

    /** The fuel card shows the balance from the encrypted COMBUSTIVEL/SALDO reply. */
    @Test
    public void showsFuelBalance() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        CombustivelActivity fuel = AppDriver.next(tapCard(home, "Combustível"));

        assertTrue(shows(fuel, "Saldo: R$ 152,40"));
        assertTrue(AppDriver.texts(fuel).containsAll(List.of("Nome:  JOAO DA SILVA", "Placa: FLT1A23",
                "Último abastecimento: 10/03/2024")));
    }

    /** The payslip page hands over its PDF, which opens with the RH password; an expired page session leads to login. */
    @Test
    public void opensPayslipWithPasswordAndFollowsExpiredSession() throws Exception {
        Activity home = AppDriver.login("joao.silva", "abc123");
        PDFVisualizarActivity pdf = payslip(home, "abc123");

        assertTrue(shows(pdf, "Senha do RH Online"));
        typePassword("abc123");
        assertTrue(shows(pdf, "PDF: 1 página(s)"));

        HoleriteVisualizarActivity page = loaded(AppDriver.next(tapCard(home, "Holerite")));
        bridge(page).SessaoExpirada();
        assertTrue(shows(page, "Sessão expirada. por favor, informe usuário e senha novamente."));
        tapInDialog("OK");
        assertTrue(AppDriver.next(page) instanceof LoginActivity);
    }

    /** Joao's tracked vehicle opens the vehicle page; maria's untracked one gives the "no vehicle" notice. */
    @Test
    public void opensMyVehiclePageOrSaysThereIsNone() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        HoleriteVisualizarActivity page = AppDriver.next(tapCard(home, "Meu Veículo"));
        assertEquals("https://fleet.example/Fleet/AppMeuVeiculo/?token=" + server.users.get("joao.silva").token,
                shadowOf((WebView) page.findViewById(R.id.webViewHolerite)).getLastLoadedUrl());

        Activity maria = AppDriver.login("maria.souza", "xyz789");
        tapCard(maria, "Meu Veículo");
        assertTrue(shows(maria, "Não foi encontrado nenhum veículo associado no seu RE."));
    }

    /** A wrong or too short PDF password is refused and asked again. */
    @Test
    public void payslipRefusesWrongOrShortPassword() throws Exception {
        PDFVisualizarActivity pdf = payslip(AppDriver.login("joao.silva", "abc123"), "abc123");
        assertTrue(shows(pdf, "Senha do RH Online"));

        typePassword("errada");
        assertTrue(AppDriver.idleUntil(() -> "Senha incorreta. Informe a senha do sistema RH Online."
                .equals(ShadowToast.getTextOfLatestToast())));
        typePassword("ab");
        assertTrue(AppDriver.idleUntil(() -> "Informe a senha".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(AppDriver.texts(pdf).stream().noneMatch(t -> t.contains("página(s)")));
    }

    /** No fuel data (Status 3): the server's message is shown and OK returns to Home. */
    @Test
    public void fuelWithoutDataShowsMessage() {
        Element saldo = server.users.get("joao.silva").records("Saldo").get(0);
        saldo.getParentNode().removeChild(saldo);
        Activity home = AppDriver.login("joao.silva", "abc123");
        CombustivelActivity fuel = AppDriver.next(tapCard(home, "Combustível"));

        assertTrue(shows(fuel, "Nenhum saldo de combustível para o seu RE."));
        tapInDialog("OK");
        assertTrue(AppDriver.next(fuel) instanceof HomeActivity);
    }

    /** Taps Home's card with this title and returns Home, whose next screen the card starts. */
    private static Activity tapCard(Activity home, String title) {
        AppDriver.card(home, title).performClick();
        return home;
    }

    /** Opens the payslip page from Home and plays the page: it hands over a PDF protected with this password. */
    private PDFVisualizarActivity payslip(Activity home, String password) throws Exception {
        HoleriteVisualizarActivity page = loaded(AppDriver.next(tapCard(home, "Holerite")));
        assertEquals("https://extranet.example/rhonline/Arquivos/Holerites?token=" + server.users.get("joao.silva").token,
                shadowOf((WebView) page.findViewById(R.id.webViewHolerite)).getLastLoadedUrl());
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            document.addPage(new PDPage());
            document.protect(new StandardProtectionPolicy("owner-" + password, password, new AccessPermission()));
            document.save(bytes);
            bridge(page).showToast(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Arquivo baixado com sucesso"));
        return AppDriver.next(page);
    }

    /** Plays Robolectric's WebView, which loads nothing: the page it was given starts and finishes loading. */
    private static HoleriteVisualizarActivity loaded(HoleriteVisualizarActivity page) {
        WebView web = page.findViewById(R.id.webViewHolerite);
        String url = shadowOf(web).getLastLoadedUrl();
        web.getWebViewClient().onPageStarted(web, url, null);
        web.getWebViewClient().onPageFinished(web, url);
        return page;
    }

    private static HoleriteVisualizarActivity.JavaScriptInterface bridge(HoleriteVisualizarActivity page) {
        return (HoleriteVisualizarActivity.JavaScriptInterface)
                shadowOf((WebView) page.findViewById(R.id.webViewHolerite)).getJavascriptInterface("Android");
    }

    private static void typePassword(String password) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}

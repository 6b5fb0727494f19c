package com.portal.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.portal.ability.AppDriver.find;
import static com.portal.ability.AppDriver.shows;
import static com.portal.ability.AppDriver.tapInDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.portal.ability.dto.FrotaNovoChamado;
import com.portal.ability.icards.ItemSmallCard;
import com.portal.ability.requests.RequestFrotaCancelarChamado;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import awmp.AwmpServer;

/** Fleet tickets from Home's Frota card: list, open, view and reschedule, cancel (a caller job). */
@RunWith(RobolectricTestRunner.class)
public class FleetTest {

    private AwmpServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshServer();
    }

    /** Joao's tickets are listed; one is open (status 2), so no "new ticket" button. */
    @Test
    public void listsTicketsWithoutNewTicketButtonWhileOneIsOpen() {
        FrotaListActivity list = openList(AppDriver.login("joao.silva", "abc123"));

        assertTrue(shows(list, "Barulho na suspensão dianteira"));
        assertTrue(AppDriver.texts(list).containsAll(List.of("Encerrado", "Agendado", "Revisão dos 40.000 km")));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.fabFrm).getVisibility());
    }

    /** Maria (no open ticket) opens a tow ticket; it gets a number and the list shows it open. */
    @Test
    public void opensTicketAndListShowsIt() {
        Activity home = AppDriver.login("maria.souza", "xyz789");
        FrotaListActivity list = openList(home);
        assertTrue(AppDriver.idleUntil(() -> list.findViewById(R.id.fabFrm).getVisibility() == View.VISIBLE));

        list.findViewById(R.id.fab).performClick();
        FrotaNovoChamadoActivity form = AppDriver.next(list);
        assertTrue(shows(form, "Placa: FLT2B45"));
        find(form.getWindow().getDecorView(), v -> v instanceof TextView && "Guincho".equals(((TextView) v).getText().toString()))
                .performClick();
        form.txtEditKM.setText("45210");
        form.txtEdit.setText("PNEU FURADO NA MARGINAL");
        form.findViewById(R.id.fab).performClick();

        assertTrue(shows(form, "Seu número de chamado é #4004"));
        assertTrue(AppDriver.texts(form).toString().contains("Guincho:"));
        Element ticket = server.users.get("maria.souza").records("DataChamado").get(1);
        assertEquals("4004", ticket.getAttribute("idChamado"));
        assertEquals("3", ticket.getAttribute("tipo"));
        assertEquals("45210", ticket.getAttribute("km"));
        tapInDialog("OK");
        assertTrue(form.isFinishing());

        // The closed form uncovers the list again, which reloads on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(shows(list, "PNEU FURADO NA MARGINAL"));
        assertTrue(AppDriver.texts(list).contains("Aberto"));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.fabFrm).getVisibility());
    }

    /** The scheduled ticket 4002 is opened from the list and rescheduled. */
    @Test
    public void reschedulesScheduledTicket() {
        FrotaListActivity list = openList(AppDriver.login("joao.silva", "abc123"));
        assertTrue(shows(list, "Agendado"));
        find(list.getWindow().getDecorView(), v -> v.getTag() instanceof ItemSmallCard
                && ((ItemSmallCard) v.getTag()).id == 4002).performClick();
        FrotaVisualizarChamadoActivity ticket = AppDriver.next(list);
        assertTrue(AppDriver.texts(ticket).contains("Frota - Chamado No. 4002"));

        ticket.findViewById(R.id.fab).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        reason.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shows(ticket, "Você tem certeza que deseja reagendar este chamado?"));
        tapInDialog("Sim");
        assertTrue(shows(ticket, "Reagendado!"));
        assertTrue(AppDriver.texts(ticket).contains("Seu chamado No.4002 foi reagendado com sucesso!"));
        Element c = server.users.get("joao.silva").records("DataChamado").get(1);
        assertEquals("1", c.getAttribute("idStatusChamado"));
        assertEquals("Reagendamento solicitado", c.getAttribute("statusChamado"));
    }

    /** A caller job: RequestFrotaCancelarChamado cancels 4002; the list then has no open ticket. */
    @Test
    public void callerCancelsTicket() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        FrotaListActivity list = openList(home);
        assertTrue(shows(list, "Agendado"));
        List<FrotaNovoChamado> reply = new ArrayList<>();
        new RequestFrotaCancelarChamado(home, LoginActivity.SessionLoginAutenticar.token, 4002, 3) {
            @Override
            public void RequestFrotaCancelarChamadoSuccess(ArrayList<FrotaNovoChamado> listDado) {
                reply.addAll(listDado);
            }
        };
        assertTrue(AppDriver.idleUntil(() -> !reply.isEmpty()));
        assertEquals(4002, reply.get(0).idChamado);
        Element c = server.users.get("joao.silva").records("DataChamado").get(1);
        assertEquals("5", c.getAttribute("idStatusChamado"));
        assertEquals("3", c.getAttribute("idMotivo"));

        // The list, shown again, reloads and offers a new ticket once none is open.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(shows(list, "Cancelado"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.fabFrm).getVisibility());
    }

    /** With two vehicles, the ticket typed in the first vehicle's form is the one sent. */
    @Test
    public void ticketTypedInFirstOfTwoVehicleFormsIsSent() {
        Element car = server.users.get("maria.souza").records("DataVeiculo").get(0);
        Element other = (Element) car.cloneNode(false);
        other.setAttribute("placaVeiculo", "FLT3C67");
        car.getParentNode().insertBefore(other, car.getNextSibling());
        FrotaListActivity list = openList(AppDriver.login("maria.souza", "xyz789"));
        assertTrue(AppDriver.idleUntil(() -> list.findViewById(R.id.fabFrm).getVisibility() == View.VISIBLE));
        list.findViewById(R.id.fab).performClick();
        FrotaNovoChamadoActivity form = AppDriver.next(list);
        assertTrue(shows(form, "Placa: FLT3C67"));

        View km = find(form.getWindow().getDecorView(), v -> v instanceof EditText);
        ((EditText) km).setText("45210");
        ((EditText) ((ViewGroup) km.getParent()).getChildAt(((ViewGroup) km.getParent()).indexOfChild(km) + 1))
                .setText("FAROL QUEIMADO");
        assertEquals(View.VISIBLE, form.findViewById(R.id.fab).getVisibility());
        form.findViewById(R.id.fab).performClick();

        assertTrue(shows(form, "Seu número de chamado é #4004"));
        Element ticket = server.users.get("maria.souza").records("DataChamado").get(1);
        assertEquals("45210", ticket.getAttribute("km"));
        assertEquals("FAROL QUEIMADO", ticket.getAttribute("obsAbertura"));
    }

    /** Rules the jobs rest on: a closed ticket offers no reschedule; an expired session goes back to login. */
    @Test
    public void closedTicketHasNoRescheduleAndExpiredSessionGoesToLogin() {
        Activity home = AppDriver.login("joao.silva", "abc123");
        FrotaListActivity list = openList(home);
        assertTrue(shows(list, "Encerrado"));
        find(list.getWindow().getDecorView(), v -> v.getTag() instanceof ItemSmallCard
                && ((ItemSmallCard) v.getTag()).id == 4001).performClick();
        FrotaVisualizarChamadoActivity ticket = AppDriver.next(list);
        assertTrue(AppDriver.texts(ticket).contains("Status: Encerrado"));
        assertEquals(View.GONE, ticket.findViewById(R.id.fab).getVisibility());

        server.sessions.clear();
        FrotaListActivity expired = openList(home);
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppDriver.texts(expired).contains(expired.getString(R.string.title_seg_logica))));
        tapInDialog(expired.getString(R.string.txt_ok));
        assertTrue(AppDriver.next(expired) instanceof LoginActivity);
    }

    private static FrotaListActivity openList(Activity home) {
        AppDriver.card(home, "Frota").performClick();
        FrotaListActivity list = AppDriver.next(home);
        assertNotNull(list);
        return list;
    }
}

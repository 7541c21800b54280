package it.brasabex.mobipos_order;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import it.brasabex.mobipos_order.activities.GestioneSaleActivity;
import it.brasabex.mobipos_order.activities.LoginActivity;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;
import it.brasabex.mobipos_order.utils.Utils;
import stubs.pos.PosServerStub;

/** SocketConnection e la sincronizzazione del login con lo stand-in; il login con PIN. */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PosServerStub server;
    private File log;

    @Before
    public void prepara() throws Exception {
        log = tmp.newFile("pos.log");
        server = AppHarness.avviaServer(log);
        AppHarness.installa();
        AppHarness.concedi();
        AppHarness.attiva();
    }

    @After
    public void ferma() { server.stop(); }

    private static JSONObject invia(String indirizzo) throws Exception {
        // The code and endpoint are blank, since only the address is used to connect here.
        SocketConnection sc = new SocketConnection(new ActivationObject(indirizzo, "", ""));
        sc.connect();
        try {
            // disconnect runs in finally, so the socket closes even when SendToServer throws.
            return sc.SendToServer(new JSONObject().put("Header", "SYNCDATA_MOBI_REQUEST"));
        } finally {
            sc.disconnect();
        }
    }

    // Risposta dello stand-in; chiusura senza risposta o riga non JSON -> null; porta chiusa o non valida -> IOException.
    @Test
    public void rispostaVuotaERifiutata() throws Exception {
        String stub = "127.0.0.1:" + AppHarness.PORTA;
        JSONObject r = invia(stub);
        assertEquals("SYNCDATA_MOBI_RESPONSE", r.getString("Header"));

        // The local server answers its two connections in this order: the first is closed with no
        // reply, and the second gets a line that is not JSON.
        String[] risposte = {null, "non json"};
        // Port 0 lets the system pick a free port, bound to loopback with a backlog of 2.
        try (ServerSocket ss = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                for (String risposta : risposte)
                    try (Socket s = ss.accept()) {
                        // Each request line is read before answering, so the reply or the close
                        // comes only after the client has sent.
                        new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        if (risposta != null) s.getOutputStream().write((risposta + "\n").getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) { return; }
            });
            t.start();
            // Each invia makes one connection, served in order by the thread; risposta is the
            // failure message.
            for (String risposta : risposte) assertNull(risposta, invia("127.0.0.1:" + ss.getLocalPort()));
            // Joining ensures the thread has ended before the try block closes the server socket.
            t.join();
        }

        server.stop();
        for (String indirizzo : new String[]{stub, "127.0.0.1:porta"})
            try {
                invia(indirizzo);
                fail(indirizzo);
            } catch (IOException atteso) { }
    }

    private static void pin(LoginActivity login, int... tasti) {
        // Presses the keypad buttons, then signs in through clicca, which waits for the login's
        // work.
        for (int t : tasti) login.findViewById(t).performClick();
        AppHarness.clicca(login.findViewById(R.id.signin));
    }

    // Senza stand-in la sincronizzazione avvisa; con lo stand-in: PIN vuoto o errato avvisano e si resta, 1234 apre le sale dello stand-in.
    @Test
    public void loginConSincronizzazione() throws Exception {
        server.stop();
        LoginActivity login = AppHarness.avvia(LoginActivity.class, new Intent());
        assertEquals(login.getString(R.string.err7), ShadowToast.getTextOfLatestToast());

        server = AppHarness.avviaServer(log);
        login = AppHarness.avvia(LoginActivity.class, new Intent());
        int[][] pins = {{}, {R.id.buttonNine, R.id.buttonNine, R.id.buttonNine, R.id.buttonNine}};
        // These pair by index with pins: an empty PIN warns lg2, and 9999 warns lg3.
        int[] avvisi = {R.string.lg2, R.string.lg3};
        for (int i = 0; i < pins.length; i++) {
            pin(login, pins[i]);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(login.getString(avvisi[i]), ((TextView) d.findViewById(R.id.textDialog)).getText().toString());
            AppHarness.clicca(d.findViewById(R.id.btnDialog));
            // After each warning, the password field is cleared and the login stays open.
            assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
            assertFalse(login.isFinishing());
        }

        pin(login, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour);
        Activity sale = AppHarness.prossima();
        assertTrue(sale instanceof GestioneSaleActivity);
        // The logged-in waiter's name is saved under LATEST_CAMERIERE.
        assertEquals("MARIO ROSSI", Utils.LoadPreferences("LATEST_CAMERIERE", sale, "string"));
        assertEquals("SALA INTERNA\nTERRAZZA\n", AppHarness.testi(sale.findViewById(R.id.linearSale)));
        // Before any room is chosen, the first room's tables are shown.
        assertEquals("TAVOLO 1\nTAVOLO 2\nTAVOLO 3\nTAVOLO 4\nTAVOLO 5\nTAVOLO 6\n", AppHarness.testi(sale.findViewById(R.id.linearTavoli)));
        AppHarness.clicca(AppHarness.cerca(sale.findViewById(R.id.linearSale), "TERRAZZA"));
        assertEquals("TERRAZZA 1\nTERRAZZA 2\nTERRAZZA 3\nTERRAZZA 4\nTERRAZZA 5\nTERRAZZA 6\n", AppHarness.testi(sale.findViewById(R.id.linearTavoli)));
    }
}

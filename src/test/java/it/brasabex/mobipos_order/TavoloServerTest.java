/*
 * Checks the requests that the order screen sends to the POS server, end to end. The server
 * started for each test writes each request name and each printed ticket to a log file. nuovo
 * returns only the text added since its previous call, so a test clears the log, acts, and then
 * compares the new part with texts built by ticket. The local side is read through the list
 * adapter and DBHandler: each row's type, sent flag and server id, and table 8's state. Actions go
 * through toolbar items, popup menus and dialogs found by ultimo; avviso reads each result dialog
 * and closes it.
 */
package it.brasabex.mobipos_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import it.brasabex.mobipos_order.activities.GestioneSaleActivity;
import it.brasabex.mobipos_order.activities.TavoloActivity;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.serializable.MovimentoRistoSrz;
import stubs.pos.PosServerStub;

/** The order screen's requests to the POS server, from the rooms screen against the running stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TavoloServerTest {

    /**
     * The printer headings as they appear on tickets; in these tests the kitchen printer gets the
     * PRIMI rows and the bar printer gets the water, the preconto, turn calls and messages.
     */
    private static final String CUCINA = "STAMPANTE 1 CUCINA (192.168.1.201)", BAR = "STAMPANTE 2 BAR (192.168.1.202)";
    /**
     * The table line printed on order, reprint, preconto and turn tickets.
     */
    private static final String T2 = "TERRAZZA - TERRAZZA 2 - CONTO 1";
    /**
     * Full texts of result dialogs as avviso reads them: title, message and the OK button.
     */
    private static final String NON_CONNESSO = "Attenzione\nImpossibile collegarsi al server. Verificare la connessione e riprovare.\nOK\n";
    private static final String INVIATI = "Operazione completata!\nComanda stampata correttamente!\nOK\n";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PosServerStub server;
    private File log;
    /**
     * Offset into the log text up to which nuovo has already returned; it starts at 0 for each
     * test.
     */
    private int letti;

    @Before public void prepara() throws Exception {
        log = tmp.newFile("pos.log");
        server = AppHarness.avviaServer(log);
        AppHarness.installa();
        AppHarness.concedi();
        AppHarness.attiva();
    }

    @After public void ferma() { server.stop(); }

    // ------------------------------------------------------------------ helpers

    /** Mario logs in and taps TERRAZZA 2 on the rooms screen; the stand-in's log so far is skipped. */
    private TavoloActivity apri() throws Exception {
        Activity sale = AppHarness.accedi("1234");
        AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 2");
        TavoloActivity t = (TavoloActivity) AppHarness.prossima();
        nuovo();
        return t;
    }

    /**
     * Chooses the category first, because tableProducts holds only the selected category's
     * products.
     */
    private static void aggiungi(TavoloActivity t, String categoria, String prodotto) {
        AppHarness.clicca(AppHarness.cerca(t.findViewById(R.id.linearCategory), categoria));
        AppHarness.clicca(AppHarness.cerca(t.findViewById(R.id.tableProducts), prodotto));
    }

    /** Row menu of the order list: tap the row, then the popup's item. */
    private static void menuRiga(TavoloActivity t, int riga, String voce) {
        tocca(t.findViewById(R.id.listview1), riga);
        voce(voce);
    }

    private static void funzione(TavoloActivity t, String voce) {
        t.onOptionsItemSelected(new RoboMenuItem(R.id.action_funzioni));
        AppHarness.attendi();
        voce(voce);
    }

    private static void voce(String testo) {
        AppHarness.clicca(AppHarness.cerca(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), testo));
    }

    /** Toolbar send, then the confirm; returns the message shown. */
    private static String trasmetti(TavoloActivity t) {
        // Sends through the toolbar's action_trasmit, confirms with the "Invia" button, then reads
        // and closes the result.
        t.onOptionsItemSelected(new RoboMenuItem(R.id.action_trasmit));
        AppHarness.attendi();
        premi(ultimo(), "Invia");
        return avviso();
    }

    private static void tocca(ListView lv, int pos) {
        // populateItems lays out the list's rows, so getChildAt can return the view to tap.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
        AppHarness.attendi();
    }

    private static ListView lista(Dialog d, int id) { return d.findViewById(id); }

    /** The tick box of a printer row in StpCProduzioni. */
    private static void spunta(Dialog d, int pos) {
        // Lays out the printer rows, then clicks the stpSel box of row pos.
        ListView lv = lista(d, R.id.liststpcomande);
        shadowOf(lv).populateItems();
        lv.getChildAt(pos).findViewById(R.id.stpSel).performClick();
    }

    /**
     * Gives the last dialog still showing, of any kind; with none open, aperti.get(-1) throws and
     * the test fails.
     */
    private static Dialog ultimo() {
        List<Dialog> aperti = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) aperti.add(d);
        return aperti.get(aperti.size() - 1);
    }

    /** The texts of the dialog on top, which is then closed with its own button. */
    private static String avviso() {
        Dialog d = ultimo();
        // Every text in the window is read, including the button's "OK", which is why the expected
        // strings end with "OK\n".
        String s = AppHarness.testi(d.getWindow().getDecorView());
        AppHarness.clicca(d.findViewById(R.id.btnDialog));
        return s;
    }

    private static void premi(Dialog d, String testo) { AppHarness.clicca(bottone(d.getWindow().getDecorView(), testo)); }

    /**
     * Depth-first search for a Button whose text matches exactly, trailing space included as in
     * "Stampa "; gives null when none matches.
     */
    private static Button bottone(View v, String testo) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(testo)) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = bottone(((ViewGroup) v).getChildAt(i), testo);
            if (b != null) return b;
        }
        return null;
    }

    /** The order list: type, description, trasmesso, server id. */
    private static String righe(TavoloActivity t) {
        ListView lv = t.findViewById(R.id.listview1);
        // The DBHandler is opened on the activity only to look up server ids, and it is closed
        // after the loop.
        DBHandler db = new DBHandler(t);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            MovimentoRistoSrz m = (MovimentoRistoSrz) lv.getAdapter().getItem(i);
            // For example "P SPAGHETTI CARBONARA t1 r1": P marks products and C comments in these
            // tests, t is the sent flag and r the server id, both 0 before sending.
            sb.append(m.getTipo()).append(' ').append(m.getDescrizioneProdotto()).append(" t").append(m.getTrasmesso())
                    .append(" r").append(db.getRemoteIdByMovimento(m)).append('\n');
        }
        db.close();
        return sb.toString();
    }

    private static int stato() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Table id 8 is the one the cancel test also passes to thereAreMovimentitAvolo; the tests
        // expect state 0 or 2.
        int s = db.getTavoloById(8).getStato();
        db.close();
        return s;
    }

    /** What the stand-in logged since the last call, without times and client ports. */
    private String nuovo() throws Exception {
        // The whole log is decoded every time, so letti counts characters of the same decoding and
        // stays consistent between calls.
        String s = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        String n = s.substring(letti);
        letti = s.length();
        // Removes date-time stamps, each with one optional space after it, and every " da /" part
        // up to the next whitespace, so the expected texts do not depend on time or client port.
        return n.replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ?", "").replaceAll(" da /\\S+", "");
    }

    private static String ticket(String stampante, String titolo, String tavolo, String corpo) {
        // A null tavolo leaves out the table line, as on message tickets.
        return "======== " + stampante + " ========\n" + titolo + "\n\n" + (tavolo == null ? "" : tavolo + "\n")
                + "CAMERIERE: MARIO ROSSI\n----------------------------------------\n" + corpo + "========================================\n";
    }

    // ------------------------------------------------------------------ tests

    /** The unsent rows go with PRINTDATA, a ticket per printer; the refresh shows them sent with the server ids. */
    @Test public void trasmetteComanda() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "PRIMI", "SPAGHETTI");
        menuRiga(t, 0, "Commenti");
        tocca(lista(ultimo(), R.id.listviewCommenti), 0);
        AppHarness.clicca(ultimo().findViewById(R.id.btnInserisci));
        aggiungi(t, "BAR", "ACQUA");
        // Before sending, every row has sent flag 0 and no server id, the comment included.
        assertEquals("P SPAGHETTI CARBONARA t0 r0\nC AL SANGUE t0 r0\nP ACQUA NATURALE 0,75L t0 r0\n", righe(t));

        assertEquals(INVIATI, trasmetti(t));
        // A single PRINTDATA request carries one ticket per printer, the comment indented under
        // its product; it is followed by an UPDATETAVOLO refresh.
        assertEquals("RICHIESTA PRINTDATA_MOBI_REQUEST\n"
                + ticket(CUCINA, "COMANDA", T2, "--- TURNO 1 ---\n1 x SPAGHETTI CARBONARA\n    AL SANGUE\n")
                + ticket(BAR, "COMANDA", T2, "--- TURNO 1 ---\n1 x ACQUA NATURALE 0,75L\n")
                + "RICHIESTA UPDATETAVOLO_MOBI_REQUEST\n", nuovo());
        // After the refresh each row is marked sent and has server ids 1 to 3 in list order, the
        // comment its own.
        assertEquals("P SPAGHETTI CARBONARA t1 r1\nC AL SANGUE t1 r2\nP ACQUA NATURALE 0,75L t1 r3\n", righe(t));

        // A second send with nothing unsent only warns, and the server logs nothing.
        assertEquals("Attenzione\nNon sono presenti movimenti da inviare al Server!\nOK\n", trasmetti(t));
        assertEquals("", nuovo());
    }

    /** The chosen printers get the sent rows again; none chosen only warns. */
    @Test public void ristampa() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "PRIMI", "LASAGNE");
        aggiungi(t, "BAR", "ACQUA");
        assertEquals(INVIATI, trasmetti(t));
        // Drops the log of the send, so only the reprint is compared below.
        nuovo();

        funzione(t, "Ristampa comanda");
        spunta(ultimo(), 0);
        ListView lv = lista(ultimo(), R.id.liststpcomande);   // a scroll hands the ticked view to BAR, and back
        // The ticked view is passed as convertView for BAR and must come back unticked; passed
        // again for position 0 it must be ticked, so the tick follows the position and not the
        // view.
        View v = lv.getAdapter().getView(1, lv.getChildAt(0), lv);
        assertFalse(((CheckBox) v.findViewById(R.id.stpSel)).isChecked());
        assertTrue(((CheckBox) lv.getAdapter().getView(0, v, lv).findViewById(R.id.stpSel)).isChecked());
        AppHarness.clicca(ultimo().findViewById(R.id.close_ok));
        // Only the kitchen printer was ticked, so one ticket is printed, holding LASAGNE only.
        assertEquals("Operazione completata!\nComanda ristampata correttamente!\nOK\n", avviso());
        assertEquals("RICHIESTA RISTAMPACOMANDA_MOBI_REQUEST\n"
                + ticket(CUCINA, "RISTAMPA COMANDA", T2, "--- TURNO 1 ---\n1 x LASAGNE AL FORNO\n"), nuovo());

        funzione(t, "Ristampa comanda");
        // Confirming with no printer ticked only warns, with no request.
        AppHarness.clicca(ultimo().findViewById(R.id.close_ok));
        assertEquals("Attenzione\nNessuna stampante comande selezionata.\nOK\n", avviso());
        assertEquals("", nuovo());
    }

    /** Refused on an empty conto and while rows are unsent; then printed, and the table's state is 2. */
    @Test public void preconto() throws Exception {
        TavoloActivity t = apri();
        funzione(t, "Preconto");
        // The empty conto is refused before anything reaches the server; "Stampa " with its
        // trailing space is the button's exact text.
        premi(ultimo(), "Stampa ");
        assertEquals("Attenzione\nNessun prodotto presente sul conto.\nOK\n", avviso());
        aggiungi(t, "PRIMI", "SPAGHETTI");
        funzione(t, "Preconto");
        premi(ultimo(), "Stampa ");
        // An unsent row blocks the preconto, again with nothing logged.
        assertEquals("Attenzione\nCi sono prodotti non ancora trasmessi. Trasmettere prima la comanda.\nOK\n", avviso());
        assertEquals("", nuovo());

        assertEquals(INVIATI, trasmetti(t));
        nuovo();
        funzione(t, "Preconto");
        premi(ultimo(), "Stampa ");
        assertEquals("Operazione completata\nPreconto stampato.\nOK\n", avviso());
        // The preconto ticket lists quantity, product and price, then the total, 11,00 for one
        // SPAGHETTI.
        assertEquals("RICHIESTA PRINTPRECONTO_MOBI_REQUEST\n" + ticket(BAR, "PRECONTO", T2,
                "1 x SPAGHETTI CARBONARA            11,00\n\nTOTALE EURO                        11,00\n"), nuovo());
        // After the preconto the table's state is 2.
        assertEquals(2, stato());
        // leaving the screen keeps it
        t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, stato());
    }

    /** The tapped turn is called for the conto; refused while rows are unsent. */
    @Test public void chiamaTurno() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "PRIMI", "RISOTTO");
        aggiungi(t, "BAR", "ACQUA");
        // Turno + on ACQUA, row 1, puts it in turn 2, so position 1 of listViewTurni is turn 2.
        menuRiga(t, 1, "Turno +");
        funzione(t, "Stampa turno");
        Dialog turni = ultimo();
        tocca(lista(turni, R.id.listViewTurni), 1);
        premi(ultimo(), "Stampa ");
        assertEquals("Attenzione\nCi sono prodotti non ancora trasmessi. Trasmettere prima la comanda.\nOK\n", avviso());
        // The turns dialog stays open under the warning and is dismissed by hand.
        turni.dismiss();
        assertEquals("", nuovo());

        assertEquals(INVIATI, trasmetti(t));
        nuovo();
        funzione(t, "Stampa turno");
        tocca(lista(ultimo(), R.id.listViewTurni), 1);
        premi(ultimo(), "Stampa ");
        assertEquals("Operazione completata\nTurno stampato.\nOK\n", avviso());
        // The turn call goes to the bar printer with a line calling turn 2 and that turn's rows
        // only.
        assertEquals("RICHIESTA PRINTTURNO_MOBI_REQUEST\n" + ticket(BAR, "CHIAMATA TURNO 2", T2,
                "SI PUO' SERVIRE IL TURNO 2\n--- TURNO 2 ---\n1 x ACQUA NATURALE 0,75L\n"), nuovo());
    }

    /** With sent rows the stand-in drops the conto and every row goes; with none it is only local, then the rooms screen. */
    @Test public void annullaConto() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "PRIMI", "SPAGHETTI");
        assertEquals(INVIATI, trasmetti(t));
        aggiungi(t, "BAR", "ACQUA");
        nuovo();

        funzione(t, "Annulla comanda");
        premi(ultimo(), "Sì,Annulla");
        // The server counts 1 row, the sent SPAGHETTI, although the unsent ACQUA is also on the
        // conto.
        assertEquals("RICHIESTA ANNULLA_MOBI_REQUEST\nANNULLATO CONTO 2/8/1 (1 righe)\n", nuovo());
        assertEquals("Operazione completata\nComanda annullata.\nOK\n", avviso());
        DBHandler db = new DBHandler(t);
        // Afterwards no row is left for the conto in the database, and the table's state is 0.
        assertEquals(false, db.thereAreMovimentitAvolo(8, 2, 1));
        db.close();
        assertEquals(0, stato());

        // The order screen comes up again and asks for an UPDATETAVOLO refresh, leaving an empty
        // conto.
        t = (TavoloActivity) AppHarness.prossima();
        assertEquals("RICHIESTA UPDATETAVOLO_MOBI_REQUEST\n", nuovo());
        assertEquals("", righe(t));
        aggiungi(t, "PRIMI", "LASAGNE");
        funzione(t, "Annulla comanda");
        premi(ultimo(), "Sì,Annulla");
        // With only unsent rows the cancel is local: no request, a result titled "Annulla
        // comanda", then the rooms screen.
        assertEquals("Annulla comanda\nComanda annullata.\nOK\n", avviso());
        assertEquals("", nuovo());
        assertTrue(AppHarness.prossima() instanceof GestioneSaleActivity);
    }

    /** A sent product goes by its server id, with its comment, at the stand-in and in the app. */
    @Test public void annullaProdotto() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "SECONDI", "TAGLIATA");
        // The first listed comment is added under TAGLIATA, so that it is sent with its own server
        // id.
        menuRiga(t, 0, "Commenti");
        tocca(lista(ultimo(), R.id.listviewCommenti), 0);
        AppHarness.clicca(ultimo().findViewById(R.id.btnInserisci));
        aggiungi(t, "BAR", "ACQUA");
        assertEquals(INVIATI, trasmetti(t));
        nuovo();

        menuRiga(t, 0, "Elimina");
        premi(ultimo(), "Sì,elimina");
        // RIGA 1 is TAGLIATA's server id; its comment, server id 2, goes with it, leaving only
        // ACQUA with id 3.
        assertEquals("RICHIESTA ANNULLAPIETANZA_MOBI_REQUEST\nANNULLATA RIGA 1 DEL CONTO 2/8/1\n", nuovo());
        assertEquals("P ACQUA NATURALE 0,75L t1 r3\n", righe(t));
        assertEquals("Operazione completata\nProdotto annullato.\nOK\n", avviso());
        // After the result, the order screen comes up again and asks for a refresh, which keeps
        // ACQUA.
        t = (TavoloActivity) AppHarness.prossima();
        assertEquals("RICHIESTA UPDATETAVOLO_MOBI_REQUEST\n", nuovo());
        assertEquals("P ACQUA NATURALE 0,75L t1 r3\n", righe(t));
    }

    /** Cancelling a conto or a sent product needs the cancel permission: Luca's functions menu has no conto cancel, his delete of a sent row only warns. */
    @Test public void senzaPermesso() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "BAR", "ACQUA");
        assertEquals(INVIATI, trasmetti(t));
        // The second waiter, PIN 5678, opens the same table after the first waiter has sent ACQUA.
        AppHarness.tocca(AppHarness.accedi("5678"), "TERRAZZA", "TERRAZZA 2");
        t = (TavoloActivity) AppHarness.prossima();
        t.onOptionsItemSelected(new RoboMenuItem(R.id.action_funzioni));
        AppHarness.attendi();
        // That waiter's functions menu has only these four items.
        assertEquals("Coperti\nStampa turno\nMessaggi\nRicerca\n",
                AppHarness.testi(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        nuovo();
        menuRiga(t, 0, "Elimina");
        premi(ultimo(), "Sì,elimina");
        // Deleting the sent row only warns; no request is made and the row keeps server id 1.
        assertEquals("Attenzione\nUtente non abilitato all'annullamento dei prodotti trasmessi.\nOK\n", avviso());
        assertEquals("", nuovo());
        assertEquals("P ACQUA NATURALE 0,75L t1 r1\n", righe(t));
    }

    /** A written message, then the saved one, printed on the ticked printers; empty text and no printer only warn. */
    @Test public void messaggi() throws Exception {
        TavoloActivity t = apri();
        funzione(t, "Messaggi");
        Dialog m = ultimo();
        AppHarness.clicca(m.findViewById(R.id.btnSendMessage));
        // Sending with no text only warns.
        assertEquals("Attenzione\nInserire il testo del messaggio.\nOK\n", avviso());
        ((EditText) m.findViewById(R.id.editText)).setText("  PORTARE PANE ");
        AppHarness.clicca(m.findViewById(R.id.btnSendMessage));
        // A printer chooser opens on top, with its own btnSendMessage.
        Dialog s = ultimo();
        AppHarness.clicca(s.findViewById(R.id.btnSendMessage));
        assertEquals("Attenzione\nSelezionare almeno una stampante.\nOK\n", avviso());
        // Tapping rows 0 and 1 chooses both printers; one request prints the kitchen ticket, then
        // the bar one.
        tocca(lista(s, R.id.listViewMessaggi), 0);
        tocca(lista(s, R.id.listViewMessaggi), 1);
        AppHarness.clicca(s.findViewById(R.id.btnSendMessage));
        assertEquals("Operazione completata\nMessaggio inviato.\nOK\n", avviso());
        assertEquals("RICHIESTA PRINTMESSAGE_MOBI_REQUEST\n" + ticket(CUCINA, "MESSAGGIO", null, "PORTARE PANE\n")
                + ticket(BAR, "MESSAGGIO", null, "PORTARE PANE\n"), nuovo());

        funzione(t, "Messaggi");
        m = ultimo();
        // The message sent is saved and listed; tapping it opens the printer chooser directly.
        assertEquals("Messaggi\nChiudi\nPORTARE PANE\nInvia\n", AppHarness.testi(m.getWindow().getDecorView()));
        tocca(lista(m, R.id.listViewMessaggi), 0);
        s = ultimo();
        tocca(lista(s, R.id.listViewMessaggi), 1);
        AppHarness.clicca(s.findViewById(R.id.btnSendMessage));
        assertEquals("Operazione completata\nMessaggio inviato.\nOK\n", avviso());
        assertEquals("RICHIESTA PRINTMESSAGE_MOBI_REQUEST\n" + ticket(BAR, "MESSAGGIO", null, "PORTARE PANE\n"), nuovo());
        DBHandler db = new DBHandler(t);
        // Sending the saved message again does not store a second copy.
        assertEquals(1, db.getAllMessages().size());
        db.close();
    }

    /** With the stand-in stopped every request shows the connection warning and no row changes. */
    @Test public void serverFermo() throws Exception {
        TavoloActivity t = apri();
        aggiungi(t, "SECONDI", "TAGLIATA");
        assertEquals(INVIATI, trasmetti(t));
        // The server is stopped after one row has been sent, and nuovo clears what was logged
        // before.
        server.stop();
        nuovo();
        String prima = "P TAGLIATA DI MANZO t1 r1\n";

        funzione(t, "Ristampa comanda");
        spunta(ultimo(), 0);
        AppHarness.clicca(ultimo().findViewById(R.id.close_ok));
        // The warning text depends on the request: reprint and send ask to check the internet
        // connection, messages ask to check the printer, and the others show NON_CONNESSO.
        assertEquals("Attenzione\nVerificare la connessione ad internet e riprovare.\nOK\n", avviso());
        funzione(t, "Preconto");
        premi(ultimo(), "Stampa ");
        assertEquals(NON_CONNESSO, avviso());
        funzione(t, "Stampa turno");
        Dialog turni = ultimo();
        tocca(lista(turni, R.id.listViewTurni), 0);
        premi(ultimo(), "Stampa ");
        assertEquals(NON_CONNESSO, avviso());
        // The turns dialog stays open under the warning and is dismissed by hand.
        turni.dismiss();
        funzione(t, "Annulla comanda");
        premi(ultimo(), "Sì,Annulla");
        assertEquals(NON_CONNESSO, avviso());
        menuRiga(t, 0, "Elimina");
        premi(ultimo(), "Sì,elimina");
        assertEquals(NON_CONNESSO, avviso());
        funzione(t, "Messaggi");
        ((EditText) ultimo().findViewById(R.id.editText)).setText("PORTARE PANE");
        AppHarness.clicca(ultimo().findViewById(R.id.btnSendMessage));
        Dialog s = ultimo();
        tocca(lista(s, R.id.listViewMessaggi), 0);
        AppHarness.clicca(s.findViewById(R.id.btnSendMessage));
        assertEquals("Attenzione\nVerificare lo stato della stampante\nOK\n", avviso());
        s.dismiss();
        // None of the failed requests changed the sent row.
        assertEquals(prima, righe(t));

        aggiungi(t, "BAR", "ACQUA");
        // A failed send leaves ACQUA unsent with no server id and the table's state at 0, and the
        // log stays empty.
        assertEquals("Attenzione\nVerificare la connessione ad internet e riprovare.\nOK\n", trasmetti(t));
        assertEquals(prima + "P ACQUA NATURALE 0,75L t0 r0\n", righe(t));
        assertEquals(0, stato());
        assertEquals("", nuovo());
    }
}

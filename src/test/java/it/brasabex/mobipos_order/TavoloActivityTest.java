/*
 * Drives the order screen through its UI under Robolectric, at a 360x800 dp size. Before each test
 * a POS server is started that logs to a temporary file, and AppHarness prepares the app. Each
 * test logs in, taps a room and a table on the rooms screen, and then acts on the TavoloActivity
 * it gets back. The "hands" helpers tap categories and products, open the popup menus of a row or
 * of the functions item, swipe rows and fill dialogs. The "eyes" helpers read back what is drawn:
 * the conto rows joined as text, the covers and total labels, dialog lists, and the drawable
 * resource behind a background.
 */
package it.brasabex.mobipos_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import it.brasabex.mobipos_order.activities.GestioneSaleActivity;
import it.brasabex.mobipos_order.activities.TavoloActivity;
import it.brasabex.mobipos_order.dialogs.CopertiDialog;
import it.brasabex.mobipos_order.dialogs.PesoDialog;
import stubs.pos.PosServerStub;

/** The order screen, opened from the rooms screen on the stand-in's synced data (a phone held upright). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TavoloActivityTest {

    /**
     * A new folder for each test holds the server's log file, so no log carries over from one test
     * to the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PosServerStub server;

    /**
     * Runs before every test, so each test starts from a server and app prepared the same way;
     * each test then logs in by itself.
     */
    @Before public void prepara() throws Exception {
        server = AppHarness.avviaServer(tmp.newFile("pos.log"));
        AppHarness.installa();
        AppHarness.concedi();
        AppHarness.attiva();
    }

    /**
     * Stops the server started in prepara after every test, whether it passed or failed.
     */
    @After public void chiudi() { server.stop(); }

    /** Categories, product buttons, title, total; the last category and the turn shading on reopening; covers first in SALA INTERNA. */
    @Test public void apreTavolo() {
        // PIN 1234 logs in the waiter used by most tests; the activity returned is the rooms
        // screen that tocca then works on.
        Activity sale = AppHarness.accedi("1234");
        AppHarness.tocca(sale, "SALA INTERNA", "TAVOLO 1");
        // TAVOLO 1 in SALA INTERNA opens with a CopertiDialog; cancelling it finishes the order
        // screen and brings the rooms screen back.
        TavoloActivity t = (TavoloActivity) AppHarness.prossima();
        Dialog coperti = dialogo();
        assertTrue(coperti instanceof CopertiDialog);
        AppHarness.clicca(coperti.findViewById(R.id.copertoAnnulla));   // closed without covers
        assertTrue(t.isFinishing());
        sale = AppHarness.prossima();
        assertTrue(sale instanceof GestioneSaleActivity);

        AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 2");
        t = (TavoloActivity) AppHarness.prossima();
        // A TERRAZZA table opens with no dialog, so the covers are asked only where the room
        // requires them.
        assertNull(dialogo());
        assertEquals("TERRAZZA / TERRAZZA 2", testo(t, R.id.textitle));
        assertEquals("Totale : 0,00", testo(t, R.id.totaleTavolo));
        // Three category buttons in the order PRIMI, SECONDI, BAR, each with its own selector
        // drawable; only the first one starts selected.
        ViewGroup cat = t.findViewById(R.id.linearCategory);
        assertEquals(3, cat.getChildCount());
        int[] selettori = {R.drawable.selector_red_button, R.drawable.selector_green_button, R.drawable.selector_cal_button};
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"PRIMI", "SECONDI", "BAR"}[i], ((Button) cat.getChildAt(i)).getText().toString());
            assertEquals(selettori[i], sfondo(cat.getChildAt(i)));
            assertEquals(i == 0, cat.getChildAt(i).isSelected());
        }
        // Each product button's background is the product's own colour or, when it has none, its
        // category's; the text is white on the dark wine background and black on the light ones.
        pulsante(t, "SPAGHETTI CARBONARA", "#FFCC80", Color.BLACK);
        pulsante(t, "RISOTTO AI FUNGHI", "#F5B7B1", Color.BLACK);   // no own colour: the category's
        categoria(t, "BAR");
        assertTrue(cat.getChildAt(2).isSelected() && !cat.getChildAt(0).isSelected());
        pulsante(t, "VINO ROSSO DELLA CASA 1/4", "#880E4F", Color.WHITE);
        pulsante(t, "AFFOGATO AL CAFFE", "#D3D3D3", Color.BLACK);
        // Choosing BAR replaces the product grid, so a PRIMI product can no longer be found in it.
        assertNull(AppHarness.cerca(t.findViewById(R.id.tableProducts), "SPAGHETTI"));

        categoria(t, "PRIMI");
        prodotto(t, "SPAGHETTI");
        prodotto(t, "LASAGNE");
        // Moving the second row to turn 2 before leaving gives the reopened screen a turn-2 row to
        // shade.
        riga(t, 1, "Turno +");
        categoria(t, "SECONDI");
        // riapri goes back to the rooms screen and taps the same table, so the checks that follow
        // are on state kept across a close.
        t = riapri(t, "TERRAZZA 2");
        // The last category chosen, SECONDI, is selected again and its products are shown.
        assertTrue(cat(t, 1).isSelected() && !cat(t, 0).isSelected());
        assertTrue(AppHarness.cerca(t.findViewById(R.id.tableProducts), "TAGLIATA DI MANZO") != null);
        assertEquals("SPAGHETTI CARBONARA T: 1 € 11,00\nLASAGNE AL FORNO T: 2 € 12,00", righe(t));
        View seconda = lista(t).getChildAt(1);
        // The turn-2 row is drawn with bg_turno_even_top_selector and shows its lTurno marker; the
        // header shows T: 2, the turn raised by Turno + before leaving.
        assertEquals(R.drawable.bg_turno_even_top_selector, sfondo(seconda.findViewById(R.id.ll)));
        assertEquals(View.VISIBLE, seconda.findViewById(R.id.lTurno).getVisibility());
        assertEquals("T: 2", testo(t, R.id.turnoLavoro));
        // 11,00 for SPAGHETTI plus 12,00 for LASAGNE gives 23,00.
        assertEquals("Totale : 23,00", testo(t, R.id.totaleTavolo));
    }

    /** Product buttons at the room's price list, a weighed product by PesoDialog, the search. */
    @Test public void aggiungeProdotti() {
        TavoloActivity t = apri("TERRAZZA 2");
        prodotto(t, "LASAGNE");
        assertEquals("LASAGNE AL FORNO T: 1 € 12,00", righe(t));   // TERRAZZA's list: 12 (SALA INTERNA's: 11)
        categoria(t, "SECONDI");
        // PESCE is weighed, so tapping it opens a PesoDialog instead of adding a row.
        prodotto(t, "PESCE");
        Dialog peso = dialogo();
        assertTrue(peso instanceof PesoDialog);
        ((TextView) peso.findViewById(R.id.txtPeso)).setText("0,350");
        AppHarness.clicca(peso.findViewById(R.id.seleziona));
        // 0,350 kg costs 16,80, which fits 48,00 a kilo; 12,00 + 16,80 = 28,80.
        assertEquals("Totale : 28,80", testo(t, R.id.totaleTavolo));

        // The search lists matching products with their price; choosing one asks for a
        // confirmation before the row is added.
        funzioni(t, "Ricerca");
        Dialog cerca = dialogo();
        ((TextView) cerca.findViewById(R.id.searchText)).setText("acqua");
        AppHarness.clicca(cerca.findViewById(R.id.search));
        assertEquals("ACQUA NATURALE 0,75L 2,50", voci(cerca, R.id.list));
        scegli(cerca, R.id.list, 0);
        AppHarness.clicca(AppHarness.cerca(dialogo().getWindow().getDecorView(), "Si, aggiungi"));
        funzioni(t, "Ricerca");   // a weighed product found by the search asks its weight too
        cerca = dialogo();
        ((TextView) cerca.findViewById(R.id.searchText)).setText("pesce");
        AppHarness.clicca(cerca.findViewById(R.id.search));
        scegli(cerca, R.id.list, 0);
        AppHarness.clicca(AppHarness.cerca(dialogo().getWindow().getDecorView(), "Si, aggiungi"));
        ((TextView) dialogo().findViewById(R.id.txtPeso)).setText("0,5");
        AppHarness.clicca(dialogo().findViewById(R.id.seleziona));
        // Rows keep the order they were added in within turn 1; 12,00 + 16,80 + 2,50 + 24,00 =
        // 55,30.
        assertEquals("LASAGNE AL FORNO T: 1 € 12,00\nPESCE DEL GIORNO (KG) x 0,350 T: 1 € 16,80\n"
                + "ACQUA NATURALE 0,75L T: 1 € 2,50\nPESCE DEL GIORNO (KG) x 0,500 T: 1 € 24,00", righe(t));
        assertEquals("Totale : 55,30", testo(t, R.id.totaleTavolo));
    }

    /** Quantity from the row menu and by swiping (variants follow), ModificaDialog, delete; the total follows. */
    @Test public void cambiaRighe() {
        TavoloActivity t = apri("TERRAZZA 2");
        prodotto(t, "SPAGHETTI");
        prodotto(t, "LASAGNE");
        swipe(t, 1, true);    // right to left: one more
        riga(t, 1, "Variante +");   // on a row of two: a portion's amount, twice
        scegli(dialogo(), R.id.listviewCommenti, 1);   // PANNA
        AppHarness.clicca(dialogo().findViewById(R.id.btnInserisci));
        // The second swipe doubles SPAGHETTI; the rows add up to 22,00 + 24,00 + 2,00 + 13,00 =
        // 61,00.
        prodotto(t, "RISOTTO");
        swipe(t, 0, true);
        String due = "SPAGHETTI CARBONARA x 2 T: 1 € 22,00\nLASAGNE AL FORNO x 2 T: 1 € 24,00\n+ PANNA x 2 € 2,00\n"
                + "RISOTTO AI FUNGHI T: 1 € 13,00";
        assertEquals(due, righe(t));
        assertEquals("Totale : 61,00", testo(t, R.id.totaleTavolo));
        swipe(t, 1, false);   // left to right: one less, its variant too
        // The expected text is built from due: LASAGNE goes back to one at 12,00 and PANNA to one
        // at 1,00, so 22 + 12 + 1 + 13 = 48,00.
        assertEquals(due.replace("x 2 T: 1 € 24", "T: 1 € 12").replace("x 2 € 2", "€ 1"), righe(t));
        assertEquals("Totale : 48,00", testo(t, R.id.totaleTavolo));
        riga(t, 1, "Quantità +");   // the same from the row's menu
        assertEquals(due, righe(t));
        assertEquals("Totale : 61,00", testo(t, R.id.totaleTavolo));
        riga(t, 1, "Quantità -");
        assertEquals("Totale : 48,00", testo(t, R.id.totaleTavolo));

        riga(t, 1, "Modifica");   // quantity and turn: the variant moves with its product
        Dialog modifica = dialogo();
        // The dialog opens on the row's current quantity, 1; two presses make it 3 and one turn
        // press moves the row to turn 2.
        assertEquals("1", ((TextView) modifica.findViewById(R.id.txtPeso)).getText().toString());
        AppHarness.clicca(modifica.findViewById(R.id.btqtypiu));
        AppHarness.clicca(modifica.findViewById(R.id.btqtypiu));
        AppHarness.clicca(modifica.findViewById(R.id.btturnpiu));
        AppHarness.clicca(modifica.findViewById(R.id.seleziona));
        // With LASAGNE now in turn 2 it sorts after RISOTTO, so the row deleted at position 1 is
        // RISOTTO.
        riga(t, 1, "Elimina");
        AppHarness.clicca(AppHarness.cerca(dialogo().getWindow().getDecorView(), "Sì"));
        // A deletion ends with an information dialog whose textDialog carries the message.
        assertEquals("Riga prodotto eliminata.", testo(dialogo(), R.id.textDialog));
        // From 48,00, a third LASAGNE and its PANNA add 24,00 + 2,00, giving 74,00; removing
        // RISOTTO's 13,00 leaves 61,00.
        assertEquals("SPAGHETTI CARBONARA x 2 T: 1 € 22,00\nLASAGNE AL FORNO x 3 T: 2 € 36,00\n+ PANNA x 3 € 3,00", righe(t));
        assertEquals("Totale : 61,00", testo(t, R.id.totaleTavolo));
        riga(t, 0, "Modifica");   // every row now above the current turn 1: a new row sorts first
        // Two presses move SPAGHETTI from turn 1 to turn 3.
        AppHarness.clicca(dialogo().findViewById(R.id.btturnpiu));
        AppHarness.clicca(dialogo().findViewById(R.id.btturnpiu));
        AppHarness.clicca(dialogo().findViewById(R.id.seleziona));
        prodotto(t, "RISOTTO");
        assertTrue(righe(t).startsWith("RISOTTO AI FUNGHI T: 1 € 13,00\nLASAGNE AL FORNO x 3 T: 2"));
    }

    /** Variants + and - of the product's category, a personal variant, comments, a personal comment: each under its product. */
    @Test public void variantiECommenti() {
        TavoloActivity t = apri("TERRAZZA 2");
        prodotto(t, "SPAGHETTI");
        prodotto(t, "LASAGNE");
        riga(t, 0, "Variante +");
        assertEquals("FUNGHI 1,50\nPANNA 1,00\nPARMIGIANO 0,50", voci(dialogo(), R.id.listviewCommenti));   // PRIMI's only
        scegli(dialogo(), R.id.listviewCommenti, 1);
        AppHarness.clicca(dialogo().findViewById(R.id.btnInserisci));
        riga(t, 0, "Variante -");
        // Variante - lists the same three variants as Variante +; the pick that follows at
        // position 2 is PARMIGIANO.
        assertEquals("FUNGHI -1,50\nPANNA 0,00\nPARMIGIANO -0,50", voci(dialogo(), R.id.listviewCommenti));
        scegli(dialogo(), R.id.listviewCommenti, 2);
        AppHarness.clicca(dialogo().findViewById(R.id.btnInserisci));
        riga(t, 0, "Variante +");
        // A personal variant whose amount is just "-" is refused with an AlertDialog; after OK the
        // variant dialog is still open, so the amount can be corrected and accepted.
        AppHarness.clicca(dialogo().findViewById(R.id.btnPersonalizzato));
        ((TextView) dialogo().findViewById(R.id.editDescrizioneVariante)).setText("tartufo");
        ((TextView) dialogo().findViewById(R.id.editImportoVariante)).setText("-");   // no number yet
        AppHarness.clicca(dialogo().findViewById(R.id.vpSeleziona));
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Inserire descrizione e importo della variante.", shadowOf(avviso).getMessage().toString());
        AppHarness.clicca(avviso.getButton(AlertDialog.BUTTON_POSITIVE));
        ((TextView) dialogo().findViewById(R.id.editImportoVariante)).setText("3,5");
        AppHarness.clicca(dialogo().findViewById(R.id.vpSeleziona));
        // Comments are added as rows with no price.
        riga(t, 0, "Commenti");
        scegli(dialogo(), R.id.listviewCommenti, 1);   // BEN COTTO
        AppHarness.clicca(dialogo().findViewById(R.id.btnInserisci));
        riga(t, 0, "Commenti");
        AppHarness.clicca(dialogo().findViewById(R.id.btnPersonalizzato));
        ((TextView) dialogo().findViewById(R.id.editDescrizioneCommento)).setText("poco sale");
        AppHarness.clicca(dialogo().findViewById(R.id.cSeleziona));
        // Once the personal comment is accepted, every dialog is closed.
        assertNull(dialogo());
        // Variants and comments sit under SPAGHETTI in the order they were added; 11,00 + 1,00 -
        // 0,50 + 3,50 + 12,00 = 27,00.
        assertEquals("SPAGHETTI CARBONARA T: 1 € 11,00\n+ PANNA € 1,00\n- PARMIGIANO € -0,50\n+ TARTUFO € 3,50\n"
                + "BEN COTTO\nPOCO SALE\nLASAGNE AL FORNO T: 1 € 12,00", righe(t));
        assertEquals("Totale : 27,00", testo(t, R.id.totaleTavolo));
    }

    /** Covers at the room's cover price, first when the room asks for them, then from the functions menu. */
    @Test public void coperti() {
        Activity sale = AppHarness.accedi("1234");
        // TAVOLO 2 in SALA INTERNA asks for covers when it opens, as TAVOLO 1 does.
        AppHarness.tocca(sale, "SALA INTERNA", "TAVOLO 2");
        TavoloActivity t = (TavoloActivity) AppHarness.prossima();
        Dialog d = dialogo();
        // Two presses of button2 before confirming give the row of 3 covers checked below; a
        // single press later gives 2.
        AppHarness.clicca(d.findViewById(R.id.button2));
        AppHarness.clicca(d.findViewById(R.id.button2));
        AppHarness.clicca(d.findViewById(R.id.copertoSeleziona));
        funzioni(t, "Coperti");
        d = dialogo();
        AppHarness.clicca(d.findViewById(R.id.button2));
        AppHarness.clicca(d.findViewById(R.id.copertoSeleziona));
        // Each confirmation adds its own cover row; 3 × 2,00 + 2 × 2,00 = 10,00, and copertiTavolo
        // counts 5.
        assertEquals("COPERTI x 3 € 6,00\nCOPERTI x 2 € 4,00", righe(t));
        assertEquals("Coperti : 5", testo(t, R.id.copertiTavolo));
        assertEquals("Totale : 10,00", testo(t, R.id.totaleTavolo));
    }

    /** Turn + and - (new rows follow, "T: n" with several turns), SpostaTurnoDialog one row or shifting, TurniDialog. */
    @Test public void turni() {
        TavoloActivity t = apri("TERRAZZA 2");
        prodotto(t, "SPAGHETTI");
        prodotto(t, "LASAGNE");
        // While every row is in turn 1 the turn label is hidden; it appears once the current turn
        // is 2.
        assertEquals(View.GONE, t.findViewById(R.id.turnoLavoro).getVisibility());
        riga(t, 1, "Turno +");
        assertEquals("T: 2", testo(t, R.id.turnoLavoro));
        prodotto(t, "RISOTTO");
        // RISOTTO, added after Turno +, joins turn 2 with LASAGNE.
        assertEquals("SPAGHETTI CARBONARA T: 1 € 11,00\nLASAGNE AL FORNO T: 2 € 12,00\nRISOTTO AI FUNGHI T: 2 € 13,00", righe(t));
        // Turno - on the third row brings the current turn back to 1.
        riga(t, 2, "Turno -");
        assertEquals("T: 1", testo(t, R.id.turnoLavoro));
        categoria(t, "SECONDI");
        prodotto(t, "PESCE");   // a weighed product joins its turn too
        ((TextView) dialogo().findViewById(R.id.txtPeso)).setText("1");
        AppHarness.clicca(dialogo().findViewById(R.id.seleziona));
        // Rows are listed by turn: the turn-1 rows first in the order added, including PESCE at 1
        // kg for 48,00, then LASAGNE in turn 2.
        assertEquals("SPAGHETTI CARBONARA T: 1 € 11,00\nRISOTTO AI FUNGHI T: 1 € 13,00\nPESCE DEL GIORNO (KG) T: 1 € 48,00\n"
                + "LASAGNE AL FORNO T: 2 € 12,00", righe(t));

        riga(t, 0, "Sposta Turno");   // one row to turn 3
        Dialog sposta = dialogo();
        // The dialog opens with the single-row option ticked.
        assertTrue(((CheckBox) sposta.findViewById(R.id.checkSposta)).isChecked());
        // Two increases take SPAGHETTI from turn 1 to turn 3, after which RISOTTO is row 0.
        AppHarness.clicca(sposta.findViewById(R.id.increase));
        AppHarness.clicca(sposta.findViewById(R.id.increase));
        AppHarness.clicca(sposta.findViewById(R.id.apply));
        riga(t, 0, "Sposta Turno");   // RISOTTO to turn 2, shifting 2 and later ones
        sposta = dialogo();
        // With shifting ticked, one increase moves RISOTTO to turn 2 and pushes LASAGNE from 2 to
        // 3 and SPAGHETTI from 3 to 4.
        sposta.findViewById(R.id.checkSpostaSlitta).performClick();
        AppHarness.clicca(sposta.findViewById(R.id.increase));
        AppHarness.clicca(sposta.findViewById(R.id.apply));
        assertEquals("PESCE DEL GIORNO (KG) T: 1 € 48,00\nRISOTTO AI FUNGHI T: 2 € 13,00\nLASAGNE AL FORNO T: 3 € 12,00\n"
                + "SPAGHETTI CARBONARA T: 4 € 11,00", righe(t));
        riga(t, 0, "Sposta Turno");   // the choice is kept
        assertTrue(((CheckBox) dialogo().findViewById(R.id.checkSpostaSlitta)).isChecked());
        AppHarness.clicca(dialogo().findViewById(R.id.close));

        funzioni(t, "Stampa turno");
        // TurniDialog lists one item for each turn in use, 1 to 4.
        assertEquals("Turno 1\nTurno 2\nTurno 3\nTurno 4", voci(dialogo(), R.id.listViewTurni));
    }

    /** Back stores the table's state and opens the rooms screen. */
    @Test public void indietroSalvaStato() {
        TavoloActivity t = apri("TERRAZZA 2");
        prodotto(t, "SPAGHETTI");
        // The back key finishes the order screen and returns the rooms screen.
        Activity sale = indietro(t);
        assertTrue(t.isFinishing());
        assertTrue(sale instanceof GestioneSaleActivity);
        // Tapping the room name in linearSale shows that room's tables.
        AppHarness.clicca(AppHarness.cerca(sale.findViewById(R.id.linearSale), "TERRAZZA"));
        assertEquals(R.drawable.selector_red_button, sfondo(tavolo(sale, "TERRAZZA 2")));   // occupied
        AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 2");
        t = (TavoloActivity) AppHarness.prossima();
        // Deleting the only row and leaving again shows the table as free.
        riga(t, 0, "Elimina");
        AppHarness.clicca(AppHarness.cerca(dialogo().getWindow().getDecorView(), "Sì"));
        sale = indietro(t);
        AppHarness.clicca(AppHarness.cerca(sale.findViewById(R.id.linearSale), "TERRAZZA"));
        assertEquals(R.drawable.selector_cal_button, sfondo(tavolo(sale, "TERRAZZA 2")));   // free again
    }

    /** Harmless mistakes get their warning and change nothing. */
    @Test public void avvisi() {
        TavoloActivity t = apri("TERRAZZA 2");
        categoria(t, "SECONDI");
        prodotto(t, "PESCE");
        Dialog peso = dialogo();
        // An empty weight is refused with an information dialog over the PesoDialog, which stays
        // open.
        AppHarness.clicca(peso.findViewById(R.id.seleziona));   // no weight
        assertEquals("Inserire un peso valido.", testo(dialogo(), R.id.textDialog));
        assertTrue(peso.isShowing());
        AppHarness.clicca(dialogo().findViewById(R.id.btnDialog));
        AppHarness.clicca(peso.findViewById(R.id.annulla));
        // Cancelling the PesoDialog leaves the conto with no rows.
        assertEquals(0, lista(t).getAdapter().getCount());

        prodotto(t, "TAGLIATA");
        riga(t, 0, "Quantità -");   // already 1
        assertEquals("La quantità minima è 1.", testo(dialogo(), R.id.textDialog));
        AppHarness.clicca(dialogo().findViewById(R.id.btnDialog));
        riga(t, 0, "Variante +");
        // Inserting with no variant chosen warns through an AlertDialog; cancelling afterwards
        // leaves TAGLIATA as it was, at 19,50.
        AppHarness.clicca(dialogo().findViewById(R.id.btnInserisci));   // none chosen
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Selezionare almeno una variante.", shadowOf(avviso).getMessage().toString());
        AppHarness.clicca(avviso.getButton(AlertDialog.BUTTON_POSITIVE));
        AppHarness.clicca(dialogo().findViewById(R.id.commentiAnnulla));
        assertEquals("TAGLIATA DI MANZO T: 1 € 19,50", righe(t));
    }

    /** The menus follow the row's kind and the waiter's permissions (LUCA BIANCHI: no personal variants, no preconto...). */
    @Test public void menuPerRigaECameriere() {
        // PIN 5678 logs in a second waiter, and the menus below follow that waiter's permissions.
        Activity sale = AppHarness.accedi("5678");
        AppHarness.tocca(sale, "SALA INTERNA", "TAVOLO 4");
        TavoloActivity t = (TavoloActivity) AppHarness.prossima();
        // Confirming at once adds the cover row that Quantità + later raises to 2.
        AppHarness.clicca(dialogo().findViewById(R.id.copertoSeleziona));
        prodotto(t, "SPAGHETTI");
        riga(t, 1, "Variante +");
        // This waiter has no button for personal variants.
        assertEquals(View.GONE, dialogo().findViewById(R.id.btnPersonalizzato).getVisibility());
        scegli(dialogo(), R.id.listviewCommenti, 1);
        AppHarness.clicca(dialogo().findViewById(R.id.btnInserisci));
        // With a null item, riga only checks that a popup is showing; menu then reads its items.
        riga(t, 2, null);
        assertEquals("Elimina", menu());   // a variant row
        riga(t, 0, null);
        assertEquals("Quantità +|Quantità -|Elimina", menu());   // a cover row
        voce("Quantità +");
        // In SALA INTERNA SPAGHETTI costs 10,00, and the cover row is first because it was added
        // first.
        assertEquals("COPERTI x 2 € 4,00\nSPAGHETTI CARBONARA T: 1 € 10,00\n+ PANNA € 1,00", righe(t));
        assertEquals("Coperti : 2", testo(t, R.id.copertiTavolo));
    }

    // ---- the user's hands

    private static TavoloActivity apri(String tavolo) {
        // Always logs in with PIN 1234 and uses room TERRAZZA, which asks for no covers, so the
        // screen is ready for products at once.
        Activity sale = AppHarness.accedi("1234");
        AppHarness.tocca(sale, "TERRAZZA", tavolo);
        return (TavoloActivity) AppHarness.prossima();
    }

    /**
     * Back is sent as a key-down and key-up pair, as a hardware key would send it; attendi lets
     * the activity save and start the rooms screen before prossima is read.
     */
    private static Activity indietro(TavoloActivity t) {
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.attendi();
        return AppHarness.prossima();
    }

    /**
     * Leaves the order screen the way back does and reopens the named table from the rooms screen.
     */
    private static TavoloActivity riapri(TavoloActivity t, String tavolo) {
        Activity sale = indietro(t);
        AppHarness.tocca(sale, "TERRAZZA", tavolo);
        return (TavoloActivity) AppHarness.prossima();
    }

    /**
     * Searches only tableProducts, which holds the selected category's products, so the right
     * category must be chosen first; part of a name, such as "SPAGHETTI", is enough in these
     * tests.
     */
    private static void prodotto(TavoloActivity t, String nome) {
        AppHarness.clicca(AppHarness.cerca(t.findViewById(R.id.tableProducts), nome));
    }

    /**
     * Selects a category by its button text in linearCategory.
     */
    private static void categoria(TavoloActivity t, String nome) {
        AppHarness.clicca(AppHarness.cerca(t.findViewById(R.id.linearCategory), nome));
    }

    /**
     * Gives the i-th category button, read fresh from a possibly new activity.
     */
    private static View cat(TavoloActivity t, int i) {
        return ((ViewGroup) t.findViewById(R.id.linearCategory)).getChildAt(i);
    }

    /**
     * Compares the button's ColorDrawable colour with the hex colour parsed by Color.parseColor,
     * and its text colour with testo; nome is the assertion message, so a failure names the
     * button.
     */
    private static void pulsante(TavoloActivity t, String nome, String sfondo, int testo) {
        TextView b = (TextView) AppHarness.cerca(t.findViewById(R.id.tableProducts), nome);
        assertEquals(nome, Color.parseColor(sfondo), ((ColorDrawable) b.getBackground()).getColor());
        assertEquals(nome, testo, b.getCurrentTextColor());
    }

    /** A tap on a row, then on an item of its menu. */
    private static void riga(TavoloActivity t, int pos, String voce) {
        ListView lv = lista(t);
        // ListView children cover only the rows laid out on screen, so the child index is pos
        // minus the first visible position; the adapter's id is passed as the click id.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getAdapter().getItemId(pos));
        AppHarness.attendi();
        voce(voce);
    }

    private static void funzioni(TavoloActivity t, String voce) {
        // Calls onOptionsItemSelected with action_funzioni directly instead of touching the
        // toolbar; attendi lets the popup be shown.
        t.onOptionsItemSelected(new RoboMenuItem(R.id.action_funzioni));
        AppHarness.attendi();
        voce(voce);
    }

    private static void voce(String voce) {
        // The application's latest popup window is the menu just opened; the assertion catches a
        // tap that opened nothing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        if (voce != null) AppHarness.clicca(AppHarness.cerca(p.getContentView(), voce));
    }

    /** The items of the menu that is open. */
    private static String menu() {
        // For example, the menu of a cover row reads "Quantità +|Quantità -|Elimina".
        return AppHarness.testi(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).trim().replace('\n', '|');
    }

    /** A finger sliding across a row, one way or the other. */
    private static void swipe(TavoloActivity t, int pos, boolean versoSinistra) {
        ListView lv = lista(t);
        View r = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        // The slide runs at the row's middle height, from 5 px inside one edge of the list to 5 px
        // inside the other.
        float y = r.getTop() + r.getHeight() / 2f, da = versoSinistra ? lv.getWidth() - 5 : 5, a = versoSinistra ? 5 : lv.getWidth() - 5;
        long t0 = SystemClock.uptimeMillis();
        // Three events share the down time t0 and arrive 0, 20 and 40 ms after it, the move
        // passing halfway.
        lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, da, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, (da + a) / 2, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40, MotionEvent.ACTION_UP, a, y, 0));
        AppHarness.attendi();
    }

    private static void scegli(Dialog d, int idLista, int pos) {
        ListView lv = d.findViewById(idLista);
        // The clicked view is built fresh with getView(pos, null, lv), and pos is also the click
        // id, so the item need not be laid out.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        AppHarness.attendi();
    }

    // ---- what the user sees

    /** The dialog on top, progress dialogs aside; null when none is open. */
    private static Dialog dialogo() {
        // The list is scanned from the last dialog shown back to the first, skipping dismissed
        // dialogs and progress dialogs.
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--)
            if (l.get(i).isShowing() && !(l.get(i) instanceof ProgressDialog)) return l.get(i);
        return null;
    }

    private static ListView lista(TavoloActivity t) {
        return t.findViewById(R.id.listview1);
    }

    /** The rows of the conto as shown, one a line. */
    private static String righe(TavoloActivity t) {
        ListView lv = lista(t);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++)
            sb.append(i > 0 ? "\n" : "").append(AppHarness.testi(lv.getChildAt(i)).trim().replace('\n', ' '));
        return sb.toString();
    }

    /** The items of a dialog's list, one a line. */
    private static String voci(Dialog d, int idLista) {
        ListView lv = d.findViewById(idLista);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(i > 0 ? "\n" : "").append(AppHarness.testi(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' '));
        return sb.toString();
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String testo(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int sfondo(View v) {
        // Returns the resource id Robolectric recorded when the drawable was loaded, so
        // backgrounds are compared with R.drawable ids, not pixels.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static View tavolo(Activity sale, String nome) {
        // The background that shows the table's state belongs to the parent of the matched label,
        // not to the label itself.
        return (View) AppHarness.cerca(sale.findViewById(R.id.linearTavoli), nome).getParent();
    }
}

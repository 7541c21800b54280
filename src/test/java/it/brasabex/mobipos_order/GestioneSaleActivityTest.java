package it.brasabex.mobipos_order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.brasabex.mobipos_order.activities.GestioneSaleActivity;
import it.brasabex.mobipos_order.activities.TavoloActivity;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.dialogs.CommentiDialog;
import it.brasabex.mobipos_order.dialogs.CommentoPersonalizzatoDialog;
import it.brasabex.mobipos_order.dialogs.ConfirmDialog;
import it.brasabex.mobipos_order.dialogs.DividiTavoloDialog;
import it.brasabex.mobipos_order.dialogs.SelectContiDialog;
import it.brasabex.mobipos_order.dialogs.SvuotaTabelleDialog;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.CommentoSrz;
import it.brasabex.serializable.TavoloSrz;
import stubs.pos.PosServerStub;

/** Rooms screen: opening a table (one conto, several), splitting, emptying. */
@RunWith(RobolectricTestRunner.class)
public class GestioneSaleActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PosServerStub server;

    @Before public void su() throws Exception {
        server = AppHarness.avviaServer(tmp.newFile("pos.log"));
        AppHarness.installa(); AppHarness.concedi(); AppHarness.attiva();
    }
    @After public void giu() { server.stop(); }

    /** The tile (the clickable card) of a table on the rooms screen. */
    private static View tessera(Activity sale, String tavolo) {
        // cerca finds the table's label, and its parent is the card that carries the click
        // listeners; a missing table makes this throw a NullPointerException.
        return (View) AppHarness.cerca(sale.findViewById(R.id.linearTavoli), tavolo).getParent();
    }

    /** The last shown dialog of a class (a ProgressDialog of its worker may come after it). */
    private static Dialog dialogo(Class<? extends Dialog> c) {
        java.util.List<Dialog> l = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog, because a worker's ProgressDialog may be shown after
        // the wanted one; returns null when none matches.
        for (int k = l.size() - 1; k >= 0; k--) if (c.isInstance(l.get(k))) return l.get(k);
        return null;
    }

    private static View nelDialogo(Dialog d, String testo) {
        // Searches the dialog's whole decor view, so texts in any of its layouts are found.
        return AppHarness.cerca(d.getWindow().getDecorView(), testo);
    }

    @Test public void unContoApreLaComanda() {
        Activity sale = AppHarness.accedi("1234");
        assertTrue(sale instanceof GestioneSaleActivity);
        // A table with one conto opens the order screen directly, and the rooms screen finishes.
        AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 2");
        assertTrue(sale.isFinishing());
        // peek leaves the intent queued, so the extras are read without building TavoloActivity.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(TavoloActivity.class.getName(), i.getComponent().getClassName());
        TavoloSrz t = (TavoloSrz) i.getSerializableExtra("SRZ_OBJ_TAVOLO");
        assertEquals(8, t.getIdTavolo());
        assertEquals(1, t.getnConto());
        assertEquals("MARIO ROSSI", ((CameriereSrz) i.getSerializableExtra("SRZ_OBJ_CASSIERE")).getNominativoCameriere());
    }

    @Test public void dividiInTreContiEApreIlSecondo() {
        Activity sale = AppHarness.accedi("1234");
        AppHarness.clicca(AppHarness.cerca(sale.findViewById(R.id.linearSale), "TERRAZZA"));
        // performLongClick returns true only when a listener handled it, which here opens the
        // split dialog.
        assertTrue(tessera(sale, "TERRAZZA 3").performLongClick());
        Dialog d = dialogo(DividiTavoloDialog.class);
        for (int k = 0; k < 3; k++) AppHarness.clicca(d.findViewById(R.id.button2));
        // Three presses of button2 reach 4 and one press of button goes back to 3, which txtNConto
        // must then show.
        AppHarness.clicca(d.findViewById(R.id.button)); // 4 -> 3
        assertEquals("3", ((TextView) d.findViewById(R.id.txtNConto)).getText().toString());
        // Confirming the split closes the dialog.
        AppHarness.clicca(d.findViewById(R.id.editSeleziona));
        assertFalse(d.isShowing());
        AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 3");
        Dialog conti = dialogo(SelectContiDialog.class);
        // The conto tiles appear only after the dialog's first layout, so the looper must run
        // again before searching them.
        AppHarness.attendi();   // the tiles are built after the dialog's first layout
        // There is one tile per conto, so CONTO 3 is there and CONTO 4 is not.
        assertNotNull(nelDialogo(conti, "CONTO 3"));
        assertNull(nelDialogo(conti, "CONTO 4"));
        // Choosing CONTO 2 starts the order screen for that conto, and its title ends with C : 2.
        AppHarness.clicca(nelDialogo(conti, "CONTO 2"));
        TavoloActivity t = (TavoloActivity) AppHarness.prossima();
        assertEquals(2, ((TavoloSrz) t.getIntent().getSerializableExtra("SRZ_OBJ_TAVOLO")).getnConto());
        assertEquals("TERRAZZA / TERRAZZA 3 C : 2", ((TextView) t.findViewById(R.id.textitle)).getText().toString());
    }

    @Test public void svuotaICommentiPersonalizzati() {
        Activity sale = AppHarness.accedi("1234");
        AppHarness.tocca(sale, "TERRAZZA", "TERRAZZA 4");
        TavoloActivity t = (TavoloActivity) AppHarness.prossima();
        // Tapping the LASAGNE product adds an order row, and its first row is then clicked to open
        // the row's popup menu.
        AppHarness.clicca(AppHarness.cerca(t.findViewById(R.id.tableProducts), "LASAGNE"));
        shadowOf((ListView) t.findViewById(R.id.listview1)).performItemClick(0); // the row's menu
        AppHarness.attendi();
        // The menu is a popup window, not a dialog, so it is read from the application's latest
        // popup.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppHarness.clicca(AppHarness.cerca(menu, "Commenti"));
        AppHarness.clicca(dialogo(CommentiDialog.class).findViewById(R.id.btnPersonalizzato));
        Dialog cp = dialogo(CommentoPersonalizzatoDialog.class);
        ((TextView) cp.findViewById(R.id.editDescrizioneCommento)).setText("senza sale");
        ((CheckBox) cp.findViewById(R.id.chkSaveC)).setChecked(true);
        // With chkSaveC checked, the comment is saved to the store, in upper case as the assertion
        // below expects.
        AppHarness.clicca(cp.findViewById(R.id.cSeleziona));
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        assertTrue(commenti(db).contains("SENZA SALE"));
        // Back from the order screen starts the rooms screen again, which prossima builds.
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.attendi();
        sale = AppHarness.prossima();
        AppHarness.clicca(sale.findViewById(R.id.btnSvuota));
        Dialog d = dialogo(SvuotaTabelleDialog.class);
        ((CheckBox) d.findViewById(R.id.chkCommentiPersonalizzati)).setChecked(true);
        AppHarness.clicca(d.findViewById(R.id.seleziona));
        // The emptying runs only after the confirm dialog's Sì.
        AppHarness.clicca(nelDialogo(dialogo(ConfirmDialog.class), "Sì"));
        assertFalse(d.isShowing());
        String resti = commenti(db);
        db.close();
        // The custom comment must be gone, while BEN COTTO, which this test never added, must
        // remain; resti is the failure message.
        assertFalse(resti, resti.contains("SENZA SALE"));
        assertTrue(resti, resti.contains("BEN COTTO"));
    }

    private static String commenti(DBHandler db) {
        StringBuilder sb = new StringBuilder();
        // An empty filter is passed, and the descriptions are joined with a trailing comma each.
        for (CommentoSrz c : db.getAllCommenti("")) sb.append(c.getDescrizioneCommento()).append(',');
        return sb.toString();
    }

    @Test public void senzaDividiTavoliNessunaDivisione() {
        // With the 5678 login, the long click is not handled and no split dialog is ever shown.
        Activity sale = AppHarness.accedi("5678");
        assertFalse(tessera(sale, "TAVOLO 1").performLongClick());
        assertNull(dialogo(DividiTavoloDialog.class));
    }
}

package it.brasabex.mobipos_order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import it.brasabex.mobipos_order.activities.ConfigurationActivity;
import it.brasabex.mobipos_order.activities.LoginActivity;
import it.brasabex.mobipos_order.activities.SplashScreen;
import it.brasabex.mobipos_order.database.DBHandler;
import stubs.pos.PosServerStub;

/** Primo avvio: la configurazione del server POS. Lo stand-in deve stare sulla porta di default (senza -Dpos.port). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PosServerStub server;
    private File log;

    @Before
    public void prepara() throws Exception {
        // The log comes from a fresh temporary folder, so the sync request that primoAvvio looks
        // for can only come from this test.
        log = tmp.newFile("pos.log");
        server = AppHarness.avviaServer(log);
        // This must run before any screen starts, because attendi only waits for AsyncTasks that
        // went through the executor installed here.
        AppHarness.installa();
        AppHarness.concedi();
    }

    @After
    public void ferma() { server.stop(); }

    /** Installazione nuova: SplashScreen apre la configurazione. */
    private static ConfigurationActivity configurazione() {
        // With no activation saved, the test expects SplashScreen to start the configuration
        // screen; the cast fails if prossima returns any other screen.
        AppHarness.avvia(SplashScreen.class, new Intent());
        return (ConfigurationActivity) AppHarness.prossima();
    }

    private static void scrivi(ConfigurationActivity c, int id, String testo) {
        ((EditText) c.findViewById(id)).setText(testo);
    }

    // La ricerca trova solo lo stand-in, il tocco riempie l'indirizzo, salva -> SplashScreen -> login che sincronizza; poi si parte dal login.
    @Test
    public void primoAvvio() throws Exception {
        ConfigurationActivity conf = configurazione();
        // clicca waits through attendi, so the search's background work has finished before the
        // list is read.
        AppHarness.clicca(conf.findViewById(R.id.btnCerca));
        ListView lista = conf.findViewById(R.id.listServer);
        // populateItems makes the ListView build its item views, which the count and the text
        // click below need under Robolectric.
        shadowOf(lista).populateItems();
        assertEquals(1, lista.getAdapter().getCount());
        // The item text holds the address in brackets, but the address field must receive the bare
        // address.
        shadowOf(lista).clickFirstItemContainingText("(127.0.0.1)");
        assertEquals("127.0.0.1", ((EditText) conf.findViewById(R.id.edServer)).getText().toString());
        scrivi(conf, R.id.edCodice, "CODICE-PROVA");
        scrivi(conf, R.id.edEndPoint, "127.0.0.1:1");
        AppHarness.clicca(conf.findViewById(R.id.btnSalva));
        // After saving, the configuration screen finishes and the two started screens come out in
        // order: SplashScreen first, then LoginActivity.
        assertTrue(conf.isFinishing());
        assertTrue(AppHarness.prossima() instanceof SplashScreen);
        assertTrue(AppHarness.prossima() instanceof LoginActivity);
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("RICHIESTA SYNCDATA_MOBI_REQUEST"));

        // A second start now goes straight to login, which shows that the saved activation row
        // persists.
        AppHarness.avvia(SplashScreen.class, new Intent());
        assertTrue(AppHarness.prossima() instanceof LoginActivity);
    }

    // Indirizzo o codice vuoti (anche solo spazi): avviso cf1, nessun salvataggio, si resta.
    @Test
    public void campoVuotoAvvisa() {
        ConfigurationActivity conf = configurazione();
        // There are two cases: an address of only a space with a valid code, then a valid address
        // with an empty code.
        for (String[] campi : new String[][]{{" ", "CODICE-PROVA"}, {"127.0.0.1", ""}}) {
            scrivi(conf, R.id.edServer, campi[0]);
            scrivi(conf, R.id.edCodice, campi[1]);
            AppHarness.clicca(conf.findViewById(R.id.btnSalva));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(conf.getString(R.string.cf1), ((TextView) d.findViewById(R.id.textDialog)).getText().toString());
            // The warning's button closes it, and the configuration screen must still be open each
            // time.
            AppHarness.clicca(d.findViewById(R.id.btnDialog));
            assertFalse(conf.isFinishing());
        }
        assertNull(AppHarness.prossima());
        // Neither failed save may leave an activation row, so getActivationObject must return
        // null.
        DBHandler db = new DBHandler(conf);
        assertNull(db.getActivationObject());
        db.close();
    }
}

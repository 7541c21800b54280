/*
 * Calls DBHandler the way the order screens do, on rows built by riga in one fixed room, and
 * checks the sums and flags it keeps per table, room and conto. A new handler is opened on the
 * application's database before each test and closed after it. The first test checks totals,
 * covers and occupancy, with rows of another conto and another table acting as rows that must be
 * left out. The second walks one conto from unsent, through printed and sent, to being replaced by
 * the server's copy. The last checks that a table sent as JSON keeps its shape.
 */
package it.brasabex.mobipos_order;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.TavoloSrz;

/** The rules of the store that the order screen rests on, called as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {
    /**
     * TAV+1 and conti 2 and 3 act as keys that every query must filter out.
     */
    private static final int SALA = 2, TAV = 8;
    private DBHandler db;

    @Before public void apri() { db = new DBHandler(RuntimeEnvironment.getApplication()); }
    @After public void chiudi() { db.close(); }

    /** A row as the screens insert it: P and O refer to themselves, V and C to their product. */
    private long riga(String tipo, double qty, double prezzo, long rif, int tavolo, int conto, int turno) {
        // Only type, reference, quantity, price, table, conto and turno vary; the value prezzo*qty
        // goes in with them, for example 2 x 1.5 = 3.
        MovimentoRistoSrz m = new MovimentoRistoSrz(1, 1, 0, 2, 1, 0, rif, 0, tavolo, SALA, tipo, tipo, tipo, "", "",
                0, qty, prezzo, prezzo, prezzo * qty, "2024-01-01 10:00:00", "", "", conto, turno, 0);
        // The flag is true only for P and O rows, and the returned id is the rif that V and C rows
        // are given.
        return db.newMovimentoRisto(m, "P".equals(tipo) || "O".equals(tipo));
    }

    /**
     * Searches the conto's rows, read with the same true flag the screens pass, and returns null
     * when no row has that id.
     */
    private MovimentoRistoSrz leggi(long id, int tavolo, int conto) {
        for (MovimentoRistoSrz m : db.getMovimentiRistoByTavoloAndSala(tavolo, SALA, conto, true))
            if (m.getId() == id) return m;
        return null;
    }

    @Test public void totaleCopertiEOccupatoPerConto() {
        long p = riga("P", 2, 10.0, 0, TAV, 1, 1);
        riga("V", 2, 1.5, p, TAV, 1, 1);
        riga("V", 2, -0.5, p, TAV, 1, 1);
        riga("C", 0, 0, p, TAV, 1, 1);
        riga("O", 3, 2.0, 0, TAV, 1, 1);
        riga("P", 1, 99.0, 0, TAV, 2, 1);     // another conto
        riga("P", 1, 50.0, 0, TAV + 1, 1, 1); // another table
        // Worked sum: P 2x10=20, V 2x1.5=3, V 2x-0.5=-1, C 0, O 3x2=6, giving 28; the 99.0 row of
        // conto 2 and the 50.0 row of the next table are left out.
        assertEquals(20 + 3 - 1 + 6, db.getTotaleFromTavoloAndSalaAndConto(TAV, SALA, 1), 1e-9);
        // The expected 3 equals the quantity of the O row, and conto 2 has no O row, so it gives
        // 0.
        assertEquals(3, db.getCopertiFromTavoloAndSalaAndConto(TAV, SALA, 1));
        assertEquals(0, db.getCopertiFromTavoloAndSalaAndConto(TAV, SALA, 2));
        // Marking rows as printed must leave the total at 28.
        db.updatePrintStatusByTavoloAndSala(TAV, SALA, 1); // sent rows still count
        assertEquals(28, db.getTotaleFromTavoloAndSalaAndConto(TAV, SALA, 1), 1e-9);
        assertTrue(db.getOccupatoByTavoloSalaAndConto(TAV, SALA, 1));
        // Conto 3 has no rows, so it is not occupied.
        assertFalse(db.getOccupatoByTavoloSalaAndConto(TAV, SALA, 3));
    }

    @Test public void righeDaInviareEInviate() throws Exception {
        long p = riga("P", 1, 10.0, 0, TAV, 1, 1);
        riga("C", 0, 0, p, TAV, 1, 1);
        riga("P", 1, 5.0, 0, TAV, 2, 1);
        assertTrue(db.thereIsSomethingToTransmitt(TAV, SALA, 1));
        assertFalse(db.thereIsSomethingJustSync(TAV, SALA, 1));
        // Before anything is stamped or printed, the first operation time is 0.
        assertEquals(0, db.getFirstOperationByTavoloAndSala(TAV, SALA, 1)); // nothing sent yet
        // The P row and its C row are to print for conto 1; the conto 2 row is not counted.
        assertEquals(2, db.getMovimentiRistoToPrintByTavoloAndSala(TAV, SALA, 1).size());
        // prima is rounded down to the whole second, so the range check still holds if the stored
        // time keeps only seconds.
        long prima = System.currentTimeMillis() / 1000 * 1000;
        db.updateDataInsMovimentiRistoByTavoloSalaNCont(TAV, SALA, 1);
        db.updatePrintStatusByTavoloAndSala(TAV, SALA, 1);
        assertFalse(db.thereIsSomethingToTransmitt(TAV, SALA, 1));
        assertTrue(db.thereIsSomethingYetTransmitt(TAV, SALA, 1));
        assertTrue(db.getMovimentiRistoToPrintByTavoloAndSala(TAV, SALA, 1).isEmpty());
        assertTrue(db.thereIsSomethingToTransmitt(TAV, SALA, 2)); // the other conto is untouched
        long inizio = db.getFirstOperationByTavoloAndSala(TAV, SALA, 1);
        assertTrue(inizio >= prima && inizio <= System.currentTimeMillis());
        assertEquals(1, leggi(p, TAV, 1).getStampato());

        // The server's copy replaces the sent rows; its ids become local ones, parents included.
        JSONArray remoti = new JSONArray()
                .put(remota(501, 501, "P", 1, 12.0, "2024-03-05 15:00:00"))
                .put(remota(502, 501, "V", 1, 1.0, "2024-03-05 15:00:00"))
                .put(remota(503, 501, "C", 0, 0, "2024-03-05 14:30:00"));
        // Only the sent rows are erased, so conto 1 empties while the unsent conto 2 row stays.
        db.ereaseMovimentiTrasmessi();
        assertFalse(db.thereAreMovimentitAvolo(TAV, SALA, 1));
        assertTrue(db.thereAreMovimentitAvolo(TAV, SALA, 2)); // unsent rows stay
        // The V and C rows refer to server id 501, and after the resync each must refer to the P
        // row's new local id, checked in the loop below.
        assertTrue(db.resyncMovimentiRemoti(remoti));
        ArrayList<MovimentoRistoSrz> righe = db.getMovimentiRistoByTavoloAndSala(TAV, SALA, 1, true);
        assertEquals(3, righe.size());
        MovimentoRistoSrz rp = righe.get(0);
        assertEquals("P", rp.getTipo());
        for (MovimentoRistoSrz m : righe) {
            assertEquals(rp.getId(), m.getRiferimento());
            assertEquals(1, m.getTrasmesso());
        }
        assertEquals(501, db.getRemoteIdByMovimento(rp));
        // A row that was never sent has remote id 0.
        assertEquals(0, db.getRemoteIdByMovimento(db.getMovimentiRistoToPrintByTavoloAndSala(TAV, SALA, 2).get(0)));
        // The first operation is the earliest DataIns, the C row's 14:30, not 15:00;
        // GregorianCalendar months count from 0, so 2 is March, in local time.
        assertEquals(new GregorianCalendar(2024, 2, 5, 14, 30, 0).getTimeInMillis(),
                db.getFirstOperationByTavoloAndSala(TAV, SALA, 1));
        // 12.0 + 1 x 1.0 + 0 = 13.0 from the server's rows alone.
        assertEquals(13.0, db.getTotaleFromTavoloAndSalaAndConto(TAV, SALA, 1), 1e-9);
        // Incrementing the quantity of a transmitted row returns false.
        assertFalse(db.incrementQtyByOneMovimentoRisto(rp, TAV, SALA)); // a sent row is not changed
    }

    /** A table sent as JSON is stored whole by the sync, its shape too. */
    @Test public void tavoloDaJson() throws Exception {
        // The table goes through toJsonObject and resyncTavoli, and getForma must then read back
        // 2.
        assertTrue(db.resyncTavoli(new JSONArray().put(new TavoloSrz(30, "TONDO", 2, 1, SALA, 3, 0, 0, 5).toJsonObject())));
        assertEquals(2, db.getTavoloById(30).getForma());
    }

    /**
     * Builds a row as the server sends it: already printed and transmitted, with Id and RemoteId
     * equal, on TAV, SALA, conto 1, turno 1.
     */
    private static JSONObject remota(int id, int rif, String tipo, double qty, double prezzo, String data) throws Exception {
        return new JSONObject().put("Id", id).put("RemoteId", id).put("Riferimento", rif).put("Tipo", tipo)
                .put("IdProdotto", 1).put("Qty", qty).put("Prezzo", prezzo).put("PrezzoScontato", prezzo)
                .put("Totale", prezzo * qty).put("DataIns", data).put("IdTavolo", TAV).put("IdSala", SALA)
                .put("NConto", 1).put("NTurno", 1).put("Stampato", 1).put("Trasmesso", 1);
    }
}

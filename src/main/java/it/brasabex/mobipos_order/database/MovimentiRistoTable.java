/*
 * Names the table tb_movimenti_risto. Each row carries a product reference with its descriptions,
 * tax id, quantity, price, discounted price and total. It also holds id_tavolo, id_sala, nconto
 * and turno references and the stampato and trasmesso columns. COLUMNS repeats every constant in
 * declaration order, giving 28 entries with _ID first.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface MovimentiRistoTable extends BaseColumns {
    String CL_TIPO = "tipo";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_DESCRIZIONE_PRODOTTO = "desc_prodotto";
    String CL_DESCRIZIONE_PRODOTTO_ECR = "desc_prodotto_ecr";
    String CL_ID_IVA = "id_iva";
    String CL_COLORE = "colore";
    String CL_TAGLIA = "taglia";
    String CL_BARCODE = "barcode";
    String CL_SCONTO = "sconto";
    String CL_QTY = "qty";
    String CL_PREZZO = "prezzo";
    String CL_PREZZO_SCONTATO = "prezzo_scontato";
    String CL_TOTALE = "totale";
    String CL_ID_LISTINO = "id_listino";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_STAMPATO = "stampato";
    String CL_RIFERIMENTO = "riferimento";
    String CL_INCONTO = "inconto";
    String CL_FIDELITY = "fidelity";
    String CL_NCONTO = "nconto";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    /**
     * The column string is turno, not nturno, so hand-written SQL must use the value rather than
     * the constant name.
     */
    String CL_NTURNO = "turno";
    String CL_TRASMESSO = "trasmesso";
    String CL_REMOTE_ID = "remote_id";

    String TABLE_NAME = "tb_movimenti_risto";

    /**
     * Positions follow declaration order, so in a cursor projected with this array qty is index
     * 10, prezzo 11, totale 13 and remote_id 27. Inserting a constant mid-list shifts every later
     * index.
     */
    String[] COLUMNS = new String[] {
            _ID,
            CL_TIPO,
            CL_ID_PRODOTTO,
            CL_DESCRIZIONE_PRODOTTO,
            CL_DESCRIZIONE_PRODOTTO_ECR,
            CL_ID_IVA,
            CL_COLORE,
            CL_TAGLIA,
            CL_BARCODE,
            CL_SCONTO,
            CL_QTY,
            CL_PREZZO,
            CL_PREZZO_SCONTATO,
            CL_TOTALE,
            CL_ID_LISTINO,
            CL_DATAINS,
            CL_DATAVAR,
            CL_ID_CASSIERE,
            CL_STAMPATO,
            CL_RIFERIMENTO,
            CL_INCONTO,
            CL_FIDELITY,
            CL_NCONTO,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_NTURNO,
            CL_TRASMESSO,
            CL_REMOTE_ID
    };
}

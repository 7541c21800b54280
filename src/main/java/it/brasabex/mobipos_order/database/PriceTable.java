/*
 * Names the table cl_prezzi, whose rows hold id_listino, id_prodotto, importo, four sconto columns
 * and ivato.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface PriceTable extends BaseColumns {
    String CL_ID_LISTINO = "id_listino";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_IMPORTO = "importo";
    String CL_SCONTO1 = "sconto1";
    String CL_SCONTO2 = "sconto2";
    String CL_SCONTO3 = "sconto3";
    String CL_SCONTO4 = "sconto4";
    /**
     * The constant has no CL_ prefix, but it is a column name like the others, with the value
     * ivato.
     */
    String IVATO = "ivato";

    String TABLE_NAME = "cl_prezzi";

    /**
     * id_prodotto comes before id_listino here, the reverse of declaration order, so they sit at
     * indices 1 and 2.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_PRODOTTO,
            CL_ID_LISTINO,
            CL_IMPORTO,
            CL_SCONTO1,
            CL_SCONTO2,
            CL_SCONTO3,
            CL_SCONTO4,
            IVATO
    };
}

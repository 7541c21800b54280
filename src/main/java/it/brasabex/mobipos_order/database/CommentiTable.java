/*
 * Names the table tb_commenti, which has the same two-column shape as tb_commenti_personalizzati:
 * _id at index 0 and descrizione at 1.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface CommentiTable extends BaseColumns {

    String CL_DESCRIZIONE = "descrizione";

    String TABLE_NAME = "tb_commenti";

    String[] COLUMNS = new String[] {
            _ID,
            CL_DESCRIZIONE
    };
}

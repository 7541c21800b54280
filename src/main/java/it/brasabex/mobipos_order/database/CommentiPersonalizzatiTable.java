/*
 * Names the table tb_commenti_personalizzati, which holds only a row id and a descrizione; COLUMNS
 * projects both, with _id at index 0.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface CommentiPersonalizzatiTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";

    String TABLE_NAME = "tb_commenti_personalizzati";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE
    };
}

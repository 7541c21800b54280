/*
 * Names the table tb_messaggi, which has only _id and descrizione; COLUMNS projects them at
 * indices 0 and 1.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface MessaggiTable extends BaseColumns {

    String CL_DESCRIZIONE = "descrizione";

    String TABLE_NAME = "tb_messaggi";

    String[] COLUMNS = new String[] {
            _ID,
            CL_DESCRIZIONE
    };
}

/*
 * Names the table tb_sale, with descrizione, coperto, coperto_obbligatorio, id_listino and
 * id_punto_vendita columns.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface SaleTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_COPERTO = "coperto";
    String CL_COPERTO_OBBLIGATORIO = "coperto_obbligatorio";
    String CL_ID_LISTINO = "id_listino";
    String CL_ID_PUNTO_VENDITA = "id_punto_vendita";

    String TABLE_NAME = "tb_sale";

    /**
     * coperto_obbligatorio is placed last, at index 5, although it is declared second, so
     * positional reads must use 5.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_COPERTO,
            CL_ID_LISTINO,
            CL_ID_PUNTO_VENDITA,
            CL_COPERTO_OBBLIGATORIO
    };
}

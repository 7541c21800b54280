/*
 * Names the table tb_varianti_personalizzate with descrizione, negativo, importo and a single
 * id_categoria. These are the same first columns as tb_varianti, without its extra category slots.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface VariantiPersonalizzateTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_NEGATIVO = "negativo";
    String CL_IMPORTO = "importo";
    String CL_ID_CATEGORIA = "id_categoria";

    String TABLE_NAME = "tb_varianti_personalizzate";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_NEGATIVO,
            CL_IMPORTO,
            CL_ID_CATEGORIA
    };
}

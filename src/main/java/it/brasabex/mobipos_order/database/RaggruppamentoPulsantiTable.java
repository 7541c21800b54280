/*
 * Names the table tb_categorie, not a table named after this interface, holding descrizione,
 * button_template and ordinamento; COLUMNS keeps declaration order after _id.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface RaggruppamentoPulsantiTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_BUTTON_TEMPLATE = "button_template";
    String CL_ORDINAMENTO = "ordinamento";

    String TABLE_NAME = "tb_categorie";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_BUTTON_TEMPLATE,
            CL_ORDINAMENTO
    };
}

/*
 * Names the table tb_pulsanti_prodotti, whose rows tie an id_prodotto and an id_categoria to a
 * template, ordinamento, riga_vuota and foreground_colour.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface PulsantiProdottiTable extends BaseColumns {
    String CL_ID_CATEGORIA = "id_categoria";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_TEMPLATE = "template";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_RIGA_VUOTA = "riga_vuota";
    String CL_FOREGROUND_COLOUR = "foreground_colour";

    String TABLE_NAME = "tb_pulsanti_prodotti";

    /**
     * id_categoria is moved to index 4, after ordinamento, unlike its place in the declarations.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_PRODOTTO,
            CL_TEMPLATE,
            CL_ORDINAMENTO,
            CL_ID_CATEGORIA,
            CL_RIGA_VUOTA,
            CL_FOREGROUND_COLOUR
    };
}

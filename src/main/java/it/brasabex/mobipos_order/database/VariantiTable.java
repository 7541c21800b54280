/*
 * Names the table tb_varianti. Each row has descrizione, negativo, importo and nine category
 * columns, which COLUMNS projects in declaration order as indices 4 to 12.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface VariantiTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_NEGATIVO = "negativo";
    String CL_IMPORTO = "importo";
    /**
     * The first category column has no numeric suffix, and the rest run id_categoria2 to
     * id_categoria9. Code that builds these names in a loop must treat slot 1 separately.
     */
    String CL_ID_CATEGORIA = "id_categoria";
    String CL_ID_CATEGORIA2 = "id_categoria2";
    String CL_ID_CATEGORIA3 = "id_categoria3";
    String CL_ID_CATEGORIA4 = "id_categoria4";
    String CL_ID_CATEGORIA5 = "id_categoria5";
    String CL_ID_CATEGORIA6 = "id_categoria6";
    String CL_ID_CATEGORIA7 = "id_categoria7";
    String CL_ID_CATEGORIA8 = "id_categoria8";
    String CL_ID_CATEGORIA9 = "id_categoria9";

    String TABLE_NAME = "tb_varianti";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_NEGATIVO,
            CL_IMPORTO,
            CL_ID_CATEGORIA,
            CL_ID_CATEGORIA2,
            CL_ID_CATEGORIA3,
            CL_ID_CATEGORIA4,
            CL_ID_CATEGORIA5,
            CL_ID_CATEGORIA6,
            CL_ID_CATEGORIA7,
            CL_ID_CATEGORIA8,
            CL_ID_CATEGORIA9
    };
}

/*
 * Names the table tb_aliquote and its columns; COLUMNS lists _ID, inherited from BaseColumns as
 * "_id", then the three declared columns in declaration order.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface AliquoteTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_ALIQUOTA = "aliquota";
    String CL_REPARTO = "reparto";

    String TABLE_NAME = "tb_aliquote";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_ALIQUOTA,
            CL_REPARTO
    };
}

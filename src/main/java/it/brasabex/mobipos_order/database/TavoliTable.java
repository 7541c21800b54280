/*
 * Names the table tb_tavoli, whose rows carry descrizione, forma, stato, id_sala, num_conti,
 * ordinamento and two id_unito columns, sorgente and destinatario.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface TavoliTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_FORMA = "forma";
    String CL_STATO = "stato";
    String CL_ID_SALA = "id_sala";
    String CL_NUM_CONTI = "num_conti";
    String CL_ID_UNITO_SORGENTE = "id_unito_sorgente";
    String CL_ID_UNITO_DESTINATARIO = "id_unito_destinatario";
    String CL_ORDINAMENTO = "ordinamento";

    String TABLE_NAME = "tb_tavoli";

    /**
     * Declaration order is kept, so id_sala is index 4 and ordinamento index 8 in a cursor
     * projected with this array.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_FORMA,
            CL_STATO,
            CL_ID_SALA,
            CL_NUM_CONTI,
            CL_ID_UNITO_SORGENTE,
            CL_ID_UNITO_DESTINATARIO,
            CL_ORDINAMENTO
    };
}

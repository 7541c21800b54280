/*
 * Names the table tb_stp_comande. Each row holds a descrizione, id_modello_comanda, ip_address,
 * id_punto_cassa, report_type, text_size and beep. COLUMNS projects all eight entries in
 * declaration order, so beep is index 7 of the cursor.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface StpComandeTable extends BaseColumns {
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_MODELLO_COMANDA = "id_modello_comanda";
    String CL_IP_ADDRESS = "ip_address";
    String CL_ID_PUNTO_CASSA = "id_punto_cassa";
    String CL_REPORT_TYPE = "report_type";
    String CL_TEXT_SIZE = "text_size";
    String CL_BEEP = "beep";

    String TABLE_NAME = "tb_stp_comande";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_ID_MODELLO_COMANDA,
            CL_IP_ADDRESS,
            CL_ID_PUNTO_CASSA,
            CL_REPORT_TYPE,
            CL_TEXT_SIZE,
            CL_BEEP
    };
}

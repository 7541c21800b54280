/*
 * Names the database table tb_activation with serveraddress, authtoken and endpoint columns;
 * COLUMNS projects them after _id, inherited from BaseColumns.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface ActivationTable extends BaseColumns {
    String CL_SERVER_ADDRESS = "serveraddress";
    String CL_AUTHTOKEN = "authtoken";
    String CL_ENDPOINT = "endpoint";

    String TABLE_NAME = "tb_activation";

    String[] COLUMNS = new String[]{
            _ID,
            CL_SERVER_ADDRESS,
            CL_AUTHTOKEN,
            CL_ENDPOINT
    };
}

/*
 * Lists the shifts (turni) of one table's bill and, after the user confirms one, asks the server
 * to print it. onCreate sets up the views and a DBHandler, then starts TurniLoader, which reads
 * the shifts from the local database off the UI thread, stores them in the shared turni field and
 * binds them to the list. The item click handler reads that same field and opens a confirmation.
 * On confirm, printing is refused while the database still reports rows to transmit for the table,
 * room and bill. Otherwise StampaTurnoWorker sends the request over a socket and maps the reply to
 * a numeric code that picks the dialog shown.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.TurniAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.logger.MainLogger;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.models.Turno;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog per la selezione del turno
 */
public class TurniDialog extends Dialog {

    private Context mContext;
    private ImageButton btnClose;
    private DBHandler dbHandler;
    /**
     * Bill number; the table id and room id go with it in the database queries and in the print
     * request.
     */
    private int nConto;
    private int idCameriere;
    private TavoloSrz thisTavolo;
    private SalaSrz thisSala;
    private ListView listView;
    /**
     * Written by TurniLoader on its background thread and null until that load returns; the click
     * handler later reads it on the UI thread.
     */
    private ArrayList<Turno> turni;

    /**
     * Costruttore della dialog
     *
     * @param context parent
     */
    public TurniDialog(Context context, TavoloSrz tavolo, SalaSrz sala, int conto, int cameriere) {
        // The table, room, bill number and waiter id are only stored here; the views and dbHandler
        // are created in onCreate, and both tasks use them.
        super(context);
        this.mContext = context;
        this.thisTavolo = tavolo;
        this.thisSala = sala;
        this.nConto = conto;
        this.idCameriere = cameriere;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_turni);

        btnClose = findViewById(R.id.turniAnnulla);
        listView = findViewById(R.id.listViewTurni);
        dbHandler = new DBHandler(mContext);

        // The switch handles only the turniAnnulla button, which just closes the dialog.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.turniAnnulla:
                    dismiss();
                    break;
            }
        };
        btnClose.setOnClickListener(listener);

        // Loading runs in the background. The list has no rows until TurniLoader sets the adapter,
        // so a click can only happen after turni has been filled.
        new TurniLoader(mContext).execute();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // An empty list produces no confirmation.
            if (turni.size() > 0) {
                Turno t = turni.get(position);

                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setTitle(mContext.getString(R.string.f13));
                confirmDialog.setSubtitle(mContext.getString(R.string.d16) + ":\n " + t.getDescrizione() + " ?");
                confirmDialog.setPositiveButton(mContext.getString(R.string.nt1), positiveView -> {
                    // If local rows for this table, room and bill have not been transmitted yet,
                    // warning nt4 is shown and no print request is sent.
                    boolean thereIsSomething = dbHandler.thereIsSomethingToTransmitt(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto);
                    if (thereIsSomething) {
                        new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.nt4), 2).show();
                    } else {
                        // The Turno picked by this click is handed to the worker, which puts its
                        // id in the request.
                        new StampaTurnoWorker(mContext, t).execute();
                    }
                });
                confirmDialog.setNegativeButton(mContext.getString(R.string.cancel), null);
                confirmDialog.show();
            }
        });
    }


    /**
     * Async task per la stampa di un turno di un tavolo
     */
    private class StampaTurnoWorker extends AsyncTask<Void, Integer, Integer> {

        private ProgressDialog pd;
        /**
         * Starts as an empty array so that onPostExecute can call length() even when the server
         * reported nothing. It is replaced by the server's list only when the reply code is not
         * zero.
         */
        private JSONArray errors;
        private Context mContext;
        private Turno turno;

        public StampaTurnoWorker(Context context, Turno turno) {
            this.errors = new JSONArray();
            this.mContext = context;
            this.turno = turno;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setTitle(mContext.getString(R.string.wait));
            pd.setIndeterminate(true);
            // Not cancelable, so the user cannot close the progress dialog while the socket
            // request is still running.
            pd.setCancelable(false);
            pd.setMessage(mContext.getString(R.string.nt1) + turno.getDescrizione() + mContext.getString(R.string.d17));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... rows) {

            SocketConnection connection;

            try {
                // With no connectivity the result is -3, the same code as an IOException, so both
                // cases show warning err13.
                if (Utils.checkConnectivity(mContext)) {

                    // The socket connection is built from the activation data stored in the local
                    // database.
                    ActivationObject ao = dbHandler.getActivationObject();
                    connection = new SocketConnection(ao);
                    connection.connect();

                    // The request names the table, room, bill, shift id and waiter so the server
                    // can pick the rows to print.
                    JSONObject send = new JSONObject();
                    send.put("Header", "PRINTTURNO_MOBI_REQUEST");
                    send.put("Token", "YOUR_TOKEN");
                    send.put("IdTavolo", thisTavolo.getIdTavolo());
                    send.put("IdSala", thisSala.getIdSala());
                    send.put("NConto", nConto);
                    send.put("Turno", turno.getId());
                    send.put("IdCameriere", idCameriere);

                    // A null reply gives -1. A reply with Code 0 gives 0. Any other Code stores
                    // the array under key "Erros" and gives -6.
                    JSONObject result = connection.SendToServer(send);
                    connection.disconnect();
                    if (result != null) {
                        if (result.getInt("Code") == 0) {
                            return 0;
                        } else {
                            errors = result.getJSONArray("Erros");
                            return -6;
                        }
                    }
                    return -1;
                }
                return -3;
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The progress dialog is closed before the result dialog is shown, for every result
            // code.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Result codes map to dialogs as follows: 0 shows complete d19 (or the error list), -1
            // shows err9, -2 shows err2, -3 shows err13 and -6 shows err1.
            switch (result) {
                case 0:
                    // Each error entry adds one text block followed by a newline. If getString
                    // throws, the concatenation fails before append, so only the newline is added.
                    // When every entry fails, the trimmed text is empty and the success dialog d19
                    // is shown.
                    if (errors.length() > 0) {
                        StringBuilder errorList = new StringBuilder();
                        for (int i = 0; i < errors.length(); i++) {
                            try {
                                errorList.append(mContext.getString(R.string.d18) + " \n\n" + mContext.getString(R.string.nt12) + " :"
                                        + errors.getString(i) + " - " + mContext.getString(R.string.err11));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            errorList.append("\n");
                        }
                        // Error List
                        if (errorList.toString().trim().length() > 0)
                            new CustomDialog(mContext, mContext.getString(R.string.warning), errorList.toString(), 2).show();
                        else
                            new CustomDialog(mContext, mContext.getString(R.string.complete), mContext.getString(R.string.d19), 0).show();
                    } else {
                        //ALL OK
                        new CustomDialog(mContext, mContext.getString(R.string.complete), mContext.getString(R.string.d19), 0).show();
                    }
                    break;
                case -1:
                    new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err9), 2).show();
                    break;
                case -2:
                    new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err2), 2).show();
                    break;
                case -3:
                    new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err13), 2).show();
                    break;
                case -4:
                    new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d20), 2).show();
                    break;
                case -6:
                    new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err1), 2).show();
                    break;
                case -14:
                    new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.nt17), 2).show();
                    break;
            }
        }
    }


    /**
     * Loads the shifts for the table, room and bill behind a blocking progress dialog, then binds
     * them to the list on the UI thread.
     */
    private class TurniLoader extends AsyncTask<Void, Boolean, Boolean> {
        private ProgressDialog pd;
        private Context mContext;

        public TurniLoader(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Shows a progress dialog while fetching data from the database.
         */
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setTitle(mContext.getString(R.string.wait));
            pd.setMessage(mContext.getString(R.string.load));
            pd.show();
        }

        /**
         * Fetches the turns list of the table from the database
         *
         * @param voids Void
         * @return true if the list was loaded
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Assigns the outer turni field directly, so the click handler and the adapter
                // both see this list.
                turni = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto);
                // A null list or any exception both give false, and onPostExecute shows warning
                // d21 instead of a list.
                if (turni != null) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Populates the listview with the loaded turns, or shows a warning if loading failed.
         *
         * @param result whether the turns were loaded
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) pd.dismiss();
            if (!result) {
                new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d21),
                        2).show();
            } else {
                // The adapter gets the same list the click handler indexes, so the clicked
                // position matches the Turno that is read.
                TurniAdapter adapter = new TurniAdapter(mContext, turni);
                listView.setAdapter(adapter);
            }
        }
    }
}

/*
 * Sends the dialog's text message, together with the StpComandaSrz entries the user ticks, to the
 * server, and saves the message locally once the server replies with code 0. onCreate loads the
 * entries from DBHandler into a ListView, and each row tap flips that entry's checked flag and
 * adds it to or removes it from stpComandeSele. The send button checks connectivity and a
 * non-empty selection before starting PrintMessageWorker. The worker builds one JSON request,
 * sends it over SocketConnection and reduces the outcome to an integer code. onPostExecute then
 * shows a warning dialog for that code, or on 0 records the message and closes this dialog.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.StpComandeAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.logger.MainLogger;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.models.Messaggio;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.StpComandaSrz;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageStampantiDialog extends Dialog {

    private Context mContext;
    private DBHandler dbHandler;
    private int idCameriere;
    /**
     * Every entry read by getStpComande; the row handler flips the checked flag on these same
     * objects.
     */
    private ArrayList<StpComandaSrz> stpComande;
    /**
     * Ticked entries in tap order; only these are serialized into the StpComande array, and a send
     * is refused while this list is empty.
     */
    private ArrayList<StpComandaSrz> stpComandeSele;
    private ListView listview;
    private ImageButton btnClose;
    private Button btnPrint;
    private TextView message;
    /**
     * Text shown in the dialog, sent as the Message field, and stored through newMessaggio after a
     * 0 reply.
     */
    private String textMessage;

    public MessageStampantiDialog(Context context, String text, int idCameriere) {
        super(context);
        mContext = context;
        textMessage = text;
        this.idCameriere = idCameriere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stampanti_messaggi);

        dbHandler = new DBHandler(mContext);

        listview = findViewById(R.id.listViewMessaggi);

        btnClose = findViewById(R.id.messaggiAnnulla);
        btnPrint = findViewById(R.id.btnSendMessage);

        message = findViewById(R.id.message);
        message.setText(textMessage);

        stpComande = new ArrayList<>();
        stpComandeSele = new ArrayList<>();

        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener mlist = v -> {
            switch (v.getId()) {
                case R.id.messaggiAnnulla:
                    dismiss();
                    break;
                case R.id.btnSendMessage:
                    // Connectivity is checked here on the UI thread so no progress dialog appears
                    // when offline; the worker checks again because the state can change before it
                    // runs.
                    if (Utils.checkConnectivity(mContext)) {
                        // With nothing ticked, a type 3 warning is shown and no request is built.
                        if (stpComandeSele.isEmpty()) {
                            CustomDialog errservdialog = new
                                    CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d7), 3);
                            errservdialog.show();
                        } else {
                            PrintMessageWorker worker = new PrintMessageWorker(mContext);
                            worker.execute();
                        }
                    } else {
                        CustomDialog errservdialog = new
                                CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.conerr2), 2);
                        errservdialog.show();
                    }
                    break;
            }
        };
        btnClose.setOnClickListener(mlist);
        btnPrint.setOnClickListener(mlist);

        // Replaces the empty list created above, so the adapter and the row handler both work on
        // the list returned by the database.
        stpComande = this.dbHandler.getStpComande();

        StpComandeAdapter adapter = new StpComandeAdapter(mContext, stpComande);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener((parent, mView, position, id) -> {
            // Guards the lookup by position against an empty list.
            if (stpComande.size() > 0) {
                StpComandaSrz stp = stpComande.get(position);

                // A tap toggles selection: a checked entry is unchecked and dropped from
                // stpComandeSele, an unchecked one is checked and appended to it.
                if (stp.isChecked()) {
                    stp.setChecked(false);
                    if (stpComandeSele.contains(stp)) {
                        stpComandeSele.remove(stp);
                    }
                } else {
                    stp.setChecked(true);
                    stpComandeSele.add(stp);
                }

                // A new adapter over the same list is set after each tap so the rows are redrawn
                // with the updated checked flags.
                StpComandeAdapter adp = new StpComandeAdapter(mContext, stpComande);
                listview.setAdapter(adp);
            }
        });
    }

    /**
     * Runs the send off the UI thread. Its result is -1 for a null response, -2 for any non-IO
     * failure, -3 when offline or on an IOException, and otherwise the server's Code value.
     */
    private class PrintMessageWorker extends AsyncTask<Void, Integer, Integer> {

        private ProgressDialog pd;
        private Context mContext;

        public PrintMessageWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setIndeterminate(true);
            // The progress dialog cannot be cancelled, so the user waits until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.setTitle(mContext.getString(R.string.wait));
            pd.setMessage(mContext.getString(R.string.d9));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            int value = -1;
            try {
                if (Utils.checkConnectivity(mContext)) {
                    // The connection settings and the auth token both come from the stored
                    // ActivationObject.
                    ActivationObject ao = dbHandler.getActivationObject();

                    SocketConnection cs = new SocketConnection(ao);
                    cs.connect();

                    JSONObject json_request = new JSONObject();
                    json_request.put("Header", "PRINTMESSAGE_MOBI_REQUEST");
                    json_request.put("Token", "YOUR_TOKEN");
                    // The stored auth token is sent after passing through md5FromString.
                    json_request.put("AuthToken", Utils.md5FromString(ao.getAuthToken()));
                    json_request.put("Message", textMessage);
                    json_request.put("IdCameriere", idCameriere);

                    JSONArray jStpComande = new JSONArray();
                    for (StpComandaSrz stp : stpComandeSele) {
                        JSONObject stpjson = stp.toJsonObject();
                        jStpComande.put(stpjson);
                    }
                    json_request.put("StpComande", jStpComande);

                    // One request per send; the server's reply is expected to carry an integer
                    // Code field.
                    JSONObject response = cs.SendToServer(json_request);

                    cs.disconnect();

                    if (response == null) {
                        value = -1;
                    } else {
                        // If Code is missing, getInt throws a JSONException, which the generic
                        // catch turns into -2.
                        value = response.getInt("Code");
                    }
                } else {
                    value = -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                value = -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                value = -2;
            }
            return value;
        }

        @Override
        protected void onPostExecute(Integer value) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Codes -4, -6 and -14 are never set in doInBackground, so they can only come from the
            // server's Code. Any value without a case, such as 1, shows nothing and leaves this
            // dialog open.
            switch (value) {
                case -1:
                    CustomDialog errordialog = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err6), 2);
                    errordialog.show();
                    break;
                case -2:
                    CustomDialog errordialog1 = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err2), 2);
                    errordialog1.show();
                    break;
                case -3:
                    CustomDialog errordialog2 = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err11), 2);
                    errordialog2.show();
                    break;
                case -4:
                    CustomDialog errordialog3 = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.nt16), 2);
                    errordialog3.show();
                    break;
                case -6:
                    CustomDialog errordialog6 = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err1), 2);
                    errordialog6.show();
                    break;
                case -14:
                    CustomDialog errordialog14 = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.nt17), 2);
                    errordialog14.show();
                    break;
                case 0:
                    // The message is saved before the dialog closes, and only after the server has
                    // accepted it with 0.
                    dbHandler.newMessaggio(new Messaggio(textMessage));
                    dismiss();
                    CustomDialog completedialog = new CustomDialog(mContext, mContext.getString(R.string.complete), mContext.getString(R.string.d8), 0);
                    completedialog.show();
                    break;
            }
        }
    }
}

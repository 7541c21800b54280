/*
 * Loads a list of StpComandaSrz from DBHandler in the background, lets the user select entries,
 * and returns them through getStpCheck after dismissal. DataWorker fills stpComande and, on
 * success, installs an adapter built with position -1; each row tap rebuilds the adapter with the
 * tapped position. OK copies the adapter's checked items into stpCheck, while close sets it to
 * null, so callers can tell cancel from confirm.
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
import it.brasabex.mobipos_order.adapters.StpCProduzioneDialogAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.StpComandaSrz;
import it.brasabex.serializable.TavoloSrz;

import java.util.ArrayList;

public class StpCProduzioni extends Dialog {

    private Context mContext;
    private DBHandler dbHandler;

    private ListView listview;
    private StpCProduzioneDialogAdapter stpCProduzioneDialogAdapter;
    private ArrayList<StpComandaSrz> stpComande;
    private ArrayList<StpComandaSrz> stpCheck;

    private ImageButton btnClose;
    private ImageButton btnOk;

    private SalaSrz thisSala;
    private TavoloSrz thisTavolo;
    /**
     * Returns an empty list before any button is pressed, null after close, and the adapter's
     * checked items after OK.
     */
    public ArrayList<StpComandaSrz> getStpCheck() {
        return stpCheck;
    }

    public StpCProduzioni(Context context, TavoloSrz tavolo, SalaSrz sala) {
        super(context);
        this.mContext = context;
        dbHandler = new DBHandler(mContext);
        this.thisSala = sala;
        this.thisTavolo = tavolo;
        stpCheck = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stp_cproduzione);

        listview = findViewById(R.id.liststpcomande);

        btnClose = findViewById(R.id.close_stpc);
        btnOk = findViewById(R.id.close_ok);

        btnClose.setOnClickListener(btnClickHandler);
        btnOk.setOnClickListener(btnClickHandler);

        listview.setOnItemClickListener((parent, view, position, id) -> {
            // Each tap makes a fresh adapter over the same list, passing the tapped position where
            // the first load passed -1.
            stpCProduzioneDialogAdapter = new StpCProduzioneDialogAdapter(mContext, stpComande, position);
            listview.setAdapter(stpCProduzioneDialogAdapter);
        });

        // Loading starts as soon as the dialog is created, and stpComande stays null until it
        // finishes.
        new DataWorker(mContext).execute();
    }

    private View.OnClickListener btnClickHandler = v -> {
        switch (v.getId()) {
            case R.id.close_stpc:
                stpCheck = null;
                dismiss();
                break;
            case R.id.close_ok:
                // The adapter exists only after a successful load; otherwise the selection stays
                // empty.
                if (stpCProduzioneDialogAdapter != null)
                    stpCheck = stpCProduzioneDialogAdapter.getChecked();
                dismiss();
                break;
        }
    };

    private class DataWorker extends AsyncTask<Void, Boolean, Boolean> {

        private Context mContext;
        private ProgressDialog pd;

        public DataWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Loading needs an activation object in the database. Without one, or with a null
                // list or any exception, the result is false.
                if (dbHandler.getActivationObject() != null) {
                    stpComande = dbHandler.getStpComande();
                    return stpComande != null;
                } else
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        protected void onPostExecute(Boolean result) {
            // pd is created in onPreExecute, which runs on the UI thread before this method.
            if (pd.isShowing())
                pd.dismiss();
            // On failure an error dialog is shown and no adapter is set, so the list stays empty
            // and a row tap would pass a null list to the adapter.
            if (!result)
                new CustomDialog(mContext, "Attenzione", "Si è verificato un errore generico", 2).show();
            else {
                stpCProduzioneDialogAdapter = new StpCProduzioneDialogAdapter(mContext, stpComande, -1);
                listview.setAdapter(stpCProduzioneDialogAdapter);
            }
        }
    }
}

/*
 * Shows the stored comments so a waiter can tick one or more and attach each one as a "C" row
 * under the selected order row. A LoadCommentiWorker fills the shared commenti list from DBHandler
 * using the search text. Tapping a row flips its checked flag and adds it to or removes it from
 * selectedCommenti. Inserisci writes one MovimentoRistoSrz per selected comment and then closes
 * the dialog. Personalizzato hands off to CommentoPersonalizzatoDialog and closes this dialog when
 * that one closes. Every new worker replaces selectedCommenti, so a search throws away any earlier
 * ticks.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.CommentiAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.CommentoSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;

import java.util.ArrayList;

public class CommentiDialog extends Dialog {

    private Context mContext;
    //controller
    private DBHandler dbHandler;
    //layout components
    private EditText mySearch;
    private ImageButton annulla, btnSearch;
    private Button btnInserisci, btnPersonalizzato, btnInserisciZero, btnShowAllVarianti, btnShowVariantiCat;
    private ListView listviewCommenti;
    private TextView title;
    //container
    private ArrayList<CommentoSrz> commenti, selectedCommenti;
    private MovimentoRistoSrz selectedVenbanRow;
    /**
     * Bill, turn and price-list values are not used for lookups here; they are copied unchanged
     * into every row this dialog writes.
     */
    private int idListino, nConto, nTurno;
    private CameriereSrz cameriere;
    private SalaSrz sala;
    private TavoloSrz tavolo;


    public CommentiDialog(Context context, MovimentoRistoSrz v, int idListino, int nConto, CameriereSrz cameriere, TavoloSrz tavolo, SalaSrz sala, int nTurno) {
        super(context);
        mContext = context;
        this.selectedVenbanRow = v;
        this.idListino = idListino;
        this.nConto = nConto;
        this.cameriere = cameriere;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nTurno = nTurno;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_commenti_varianti);
        dbHandler = new DBHandler(mContext);

        mySearch = findViewById(R.id.mySearch);
        annulla = findViewById(R.id.commentiAnnulla);
        listviewCommenti = findViewById(R.id.listviewCommenti);
        title = findViewById(R.id.title);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        btnSearch = findViewById(R.id.btns);
        btnInserisci = findViewById(R.id.btnInserisci);
        btnInserisciZero = findViewById(R.id.btnImportoZero);
        btnShowAllVarianti = findViewById(R.id.btnShowAllVarianti);
        btnShowVariantiCat = findViewById(R.id.btnShowVariantiCat);

        //disabilito button inutilizzati
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0);
        // INVISIBLE alone would still reserve the button's space in the row, so zero-size params
        // collapse it as well; the other two buttons are only hidden and still take up room.
        btnInserisciZero.setLayoutParams(param);
        btnInserisciZero.setVisibility(View.INVISIBLE);
        btnShowVariantiCat.setVisibility(View.INVISIBLE);
        btnShowAllVarianti.setVisibility(View.INVISIBLE);

        // Enter on key-down starts a new search with the current text. Returning false lets the
        // key event carry on to the EditText's default handling.
        mySearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                new LoadCommentiWorker(mContext, mySearch.getText().toString()).execute();
            }
            return false;
        });

        // GONE also frees the button's space, so waiters who are not enabled for custom comments
        // never see the option.
        if (!cameriere.getAbilitatoCommentiPersonalizzati()) {
            btnPersonalizzato.setVisibility(View.GONE);
        }

        // One listener serves all four buttons and branches on the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btnInserisci:
                    // With nothing ticked, the warning appears and the dialog stays open.
                    if (selectedCommenti.isEmpty()) {
                        Utils.showAlertDialog(mContext.getString(R.string.d2), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_info);
                    } else {
                        for (CommentoSrz c : selectedCommenti) {
                            // Each new row copies getIdProdotto, getIdIva, getIdColore and
                            // getRiferimento from the selected row. It takes the list, waiter,
                            // table, room, bill and turn from the dialog, puts the comment text in
                            // both description arguments, and leaves the numeric fields at zero
                            // with today's date. For example, ticking two comments writes two rows
                            // that differ only in their text.
                            MovimentoRistoSrz venbanRow = new MovimentoRistoSrz(selectedVenbanRow.getIdProdotto(), selectedVenbanRow.getIdIva(), selectedVenbanRow.getIdColore(), idListino, cameriere.getIdCameriere(), 0, selectedVenbanRow.getRiferimento(), 0, tavolo.getIdTavolo(), sala.getIdSala(), "C", c.getDescrizioneCommento(), c.getDescrizioneCommento(), "", "", 0, 0, 0, 0, 0, Utils.today(), Utils.today(), "", nConto, nTurno,0);
                            dbHandler.newMovimentoRisto(venbanRow, false);
                        }
                        // The dialog closes only after every selected comment has been written.
                        this.dismiss();
                    }
                    break;
                case R.id.btnPersonalizzato:
                    CommentoPersonalizzatoDialog cpd = new CommentoPersonalizzatoDialog(mContext, selectedVenbanRow, idListino, nConto, nTurno, tavolo, sala, cameriere);
                    cpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    cpd.setCancelable(false);
                    // The dismiss listener fires whether the custom dialog saved or was cancelled,
                    // so this dialog closes in both cases.
                    cpd.setOnDismissListener(dialogInterface -> this.dismiss());
                    cpd.show();
                    break;
                case R.id.btns:
                    new LoadCommentiWorker(mContext, mySearch.getText().toString()).execute();
                    break;
                case R.id.commentiAnnulla:
                    this.dismiss();
                    break;
            }
        };

        annulla.setOnClickListener(onClickListener);
        btnInserisci.setOnClickListener(onClickListener);
        btnPersonalizzato.setOnClickListener(onClickListener);
        btnSearch.setOnClickListener(onClickListener);

        title.setText("Gestione Commenti");

        listviewCommenti.setOnItemClickListener((adapterView, view, i, l) -> {
            // The click index is used directly into commenti, so the list and the adapter must
            // hold the same items. A failed load leaves commenti null and taps are ignored.
            if (commenti != null && commenti.size() > 0) {
                if (commenti.get(i).isChecked()) {
                    commenti.get(i).setChecked(false);
                    // remove relies on equals, so the contains guard only skips a removal that
                    // would find nothing.
                    if (selectedCommenti.contains(commenti.get(i))) {
                        selectedCommenti.remove(commenti.get(i));
                    }
                } else {
                    commenti.get(i).setChecked(true);
                    // An item is added only while it is unchecked, and it becomes checked right
                    // here. A second tap therefore takes the remove branch, which keeps duplicates
                    // out of selectedCommenti.
                    selectedCommenti.add(commenti.get(i));
                }
                // A fresh adapter over the same list redraws the rows so the new checked state
                // shows.
                CommentiAdapter adapter = new CommentiAdapter(mContext, commenti);
                listviewCommenti.setAdapter(adapter);
            }
        });

        // The first load runs once the views and listeners are ready.
        new LoadCommentiWorker(mContext, "").execute();
    }

    /**
     * The constructor runs on the caller's thread and resets the selection. doInBackground
     * replaces the shared commenti field off the UI thread, and onPostExecute binds it to the list
     * on the UI thread.
     */
    private class LoadCommentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private ProgressDialog pd;
        private String textToSearch;
        private Context mContext;

        public LoadCommentiWorker(Context c, String textToSearch) {
            this.mContext = c;
            this.textToSearch = textToSearch;
            // The selection is cleared as soon as a search is requested, before any results
            // arrive.
            selectedCommenti = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, which blocks input until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle(mContext.getString(R.string.wait));
            pd.setMessage(mContext.getString(R.string.loadC));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... listino) {
            try {
                // The empty list is overwritten at once. It only survives if getAllCommenti
                // throws, in which case commenti stays an empty list.
                commenti = new ArrayList<>();
                commenti = dbHandler.getAllCommenti(textToSearch);

                // A null result counts as failure, the same as an exception.
                if (commenti != null)
                    return true;
                else
                    return false;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (pd.isShowing())
                pd.dismiss();

            // On failure the list keeps its previous adapter, and an error alert is shown.
            if (!result) {
                Utils.showAlertDialog(mContext.getString(R.string.err1), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_warning);
            } else {
                // The adapter wraps the same list instance that the item-click listener indexes by
                // position.
                CommentiAdapter adapter = new CommentiAdapter(mContext, commenti);
                listviewCommenti.setAdapter(adapter);
            }
        }
    }
}

/*
 * Lets the user search products in one price list (idListino) and pick one of them, which the
 * caller reads through getSelectedProduct after dismiss. Each search, whether started on open or
 * from the search button, runs in SearchProductsWorker. The worker queries DBHandler off the UI
 * thread, stores the hits in prodotti and then binds them to the ListView. The search text is
 * saved under the PSEARCH preference and restored the next time the dialog opens, so the previous
 * search runs again automatically. Tapping a row opens a confirmation, and only the positive
 * answer sets the selection and closes the dialog.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.ListViewProductsAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.ProdottoSrz;

import java.util.ArrayList;

public class SearchProductsDialog extends Dialog {

    private Context mContext;
    private DBHandler dbHandler;
    private ImageButton close, search;
    private EditText searchText;
    private ListView list;
    /**
     * Results of the last successful search; the row tap reads the product by position from this
     * list, which matches the adapter that was bound from it.
     */
    private ArrayList<ProdottoSrz> prodotti;
    private int idListino;

    /**
     * Null unless the user confirms a row; close and the negative answer both reset it, so null
     * means nothing was chosen.
     */
    private ProdottoSrz SelectedProduct;

    public SearchProductsDialog(Context context, int idListino) {
        super(context);
        mContext = context;
        this.idListino = idListino;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_products);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        close = findViewById(R.id.close);
        search = findViewById(R.id.search);
        searchText = findViewById(R.id.searchText);
        list = findViewById(R.id.list);

        dbHandler = new DBHandler(mContext);

        View.OnClickListener mClick = view -> {
            switch (view.getId()) {
                case R.id.close:
                    SelectedProduct = null;
                    dismiss();
                    break;
                case R.id.search:
                    // The raw, untrimmed text is both saved and searched here, while the search
                    // run on open trims it first.
                    Utils.SavePreference("PSEARCH", searchText.getText().toString(), mContext);

                    SearchProductsWorker worker = new SearchProductsWorker(mContext, searchText.getText().toString());
                    worker.execute();
                    break;
            }
        };
        close.setOnClickListener(mClick);
        search.setOnClickListener(mClick);

        // Selection needs a second step: the product is taken only when the positive button of the
        // confirmation is pressed.
        list.setOnItemClickListener((parent, mView, position, id) -> {
            try {
                ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.setTitle("Aggiungi Prodotto");
                dialog.setSubtitle("Inserire il prodotto selezionato alla comanda ?");
                dialog.setPositiveButton("Si, aggiungi", view -> {
                    SelectedProduct = prodotti.get(position);
                    dismiss();
                });

                dialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), view -> SelectedProduct = null);
                dialog.show();
            } catch (Exception ex) {
                // Shows a warning if building or showing the confirmation dialog throws.
                CustomDialog customDialog = new CustomDialog(mContext, mContext.getResources().getString(R.string.warning), "Selezionare un prodotto dalla lista!", 3);
                customDialog.show();
            }
        });

        // A stored search is restored with the cursor placed at its end, and the search below then
        // runs with it straight away.
        String savedSearch = (String) Utils.LoadPreferences("PSEARCH", mContext, "string");
        if (savedSearch != null) {
            searchText.setText(savedSearch);
            searchText.requestFocus();
            searchText.setSelection(savedSearch.length());
        }

        // Runs an initial search on open, trimmed, with an empty string when no search was saved.
        SearchProductsWorker worker = new SearchProductsWorker(mContext, searchText.getText().toString().trim());
        worker.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the database handler when the dialog stops; it is opened again only by a new
        // onCreate.
        if (dbHandler != null) dbHandler.close();
    }

    public ProdottoSrz getSelectedProduct() {
        return SelectedProduct;
    }

    private class SearchProductsWorker extends AsyncTask<Void, Integer, Integer> {

        private ProgressDialog pd;
        private Context mContext;
        private String txtToSearch;

        public SearchProductsWorker(Context mContext, String txtToSearch) {
            this.mContext = mContext;
            this.txtToSearch = txtToSearch;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento Prodotti in corso ...");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // Starts as the failure code, so only a non-null result reaches 0.
            int value = -2;
            try {
                // prodotti is assigned on the background thread. onPostExecute and row
                // confirmation read it on the UI thread. A failed search keeps the list that is
                // still shown.
                ArrayList<ProdottoSrz> trovati = dbHandler.getProductsBy(txtToSearch, idListino);
                if (trovati != null) {
                    prodotti = trovati;
                    value = 0;
                } else {
                    value = -2;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                value = -2;
            }

            return value;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Any non-zero result shows a generic error and leaves the list as it was; 0 binds a
            // new adapter over prodotti.
            if (result != 0) {
                CustomDialog customDialog = new CustomDialog(mContext, "Attenzione", "Si è verificato un errore. Riprovare.", 2);
                customDialog.show();
            } else {
                ListViewProductsAdapter adapter = new ListViewProductsAdapter(mContext, prodotti);
                list.setAdapter(adapter);
            }
        }
    }
}

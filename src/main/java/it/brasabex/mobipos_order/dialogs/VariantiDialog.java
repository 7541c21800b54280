/*
 * Lets a waiter attach variants to an existing order row. A list of variants is loaded in the
 * background, taps toggle variants into a selection, and an insert button writes one "V" row per
 * selected variant, built from the row passed in. Loading goes through LoadVariantiWorker, which
 * replaces both the shared varianti list and the selectedVarianti selection each time one is
 * created, so a new search or filter clears earlier picks. The first load starts at the end of
 * onCreate, after every listener is in place. The custom-variant button opens
 * VariantePersonalizzataDialog and closes this dialog when that one is dismissed.
 */
package it.brasabex.mobipos_order.dialogs;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.VariantiAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.utils.Precision;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.ProdottoSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;
import it.brasabex.serializable.VarianteSrz;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VariantiDialog extends Dialog {
    private Context mContext;
    private DBHandler dbHandler;
    private TextView title;
    private Button btnShowVariantiCat, btnShowAllVarianti, btnPersonalizzato, btnInserisci,btnInserisciZero;
    private ImageButton annulla, searchbutton;
    private ListView listviewVarianti;
    private ArrayList<VarianteSrz> varianti;
    private ArrayList<VarianteSrz> selectedVarianti;
    private EditText mySearch;
    /**
     * True when variants are being removed from the product. It is passed to every variant query,
     * picks the "-" or "+" description prefix and changes how amounts are signed on insert.
     */
    private boolean negativo;
    /**
     * mr holds the last row built by either insert button and is returned by getMr; it stays null
     * if no insert button wrote a row.
     */
    private MovimentoRistoSrz selectedVenbanRow, mr;
    /**
     * Copied unchanged into every row this dialog writes.
     */
    private int idListino, nConto, nTurno;
    private CameriereSrz cameriere;
    private TavoloSrz tavolo;
    private SalaSrz sala;

    /**
     * Only stores its arguments; views, the database handler and the first load are all set up in
     * onCreate.
     */
    public VariantiDialog(Context context, boolean negativo, MovimentoRistoSrz selectedVenbanRow, int idListino, CameriereSrz cameriere, TavoloSrz tavolo, SalaSrz sala, int nConto, int nTurno) {
        super(context);
        mContext = context;
        this.negativo = negativo;
        this.selectedVenbanRow = selectedVenbanRow;
        this.idListino = idListino;
        this.cameriere = cameriere;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
        this.nTurno = nTurno;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_commenti_varianti);
        //gets
        annulla = findViewById(R.id.commentiAnnulla);
        listviewVarianti = findViewById(R.id.listviewCommenti);
        title = findViewById(R.id.title);
        btnShowAllVarianti = findViewById(R.id.btnShowAllVarianti);
        btnShowVariantiCat = findViewById(R.id.btnShowVariantiCat);
        searchbutton = findViewById(R.id.btns);
        mySearch = findViewById(R.id.mySearch);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        btnInserisci = findViewById(R.id.btnInserisci);
        btnInserisciZero=findViewById(R.id.btnImportoZero);
        // Shared by the worker's queries and by both insert buttons.
        dbHandler = new DBHandler(mContext);
        //listeners
        mySearch.setOnKeyListener((v, keyCode, event) -> {
            // Enter on key-down reloads the category-first list with the typed text; returning
            // false lets the field still handle the key itself.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                new LoadVariantiWorker(mContext, false, mySearch.getText().toString()).execute();
            return false;
        });

        // Waiters without the custom-variant permission never see that button.
        if (!cameriere.getAbilitatoVariantiPersonalizzate())
            btnPersonalizzato.setVisibility(View.GONE);

        Button.OnClickListener buttonListener = view -> {
            switch (view.getId()) {
                case R.id.commentiAnnulla:
                    dismiss();
                    break;
                case R.id.btnShowAllVarianti:
                    // showAll with an empty search text loads every variant, skipping the
                    // product's category.
                    new LoadVariantiWorker(mContext, true, "").execute();
                    break;
                case R.id.btnShowVariantiCat:
                    // Same load as the search button and the Enter key: category variants first,
                    // filtered by the current search text.
                    new LoadVariantiWorker(mContext, false, mySearch.getText().toString()).execute();
                    break;
                case R.id.btns:
                    new LoadVariantiWorker(mContext, false, mySearch.getText().toString()).execute();
                    break;
                case R.id.btnInserisci:
                    // selectedVarianti is already set here, because the worker started at the end
                    // of onCreate assigned it in its constructor.
                    if (!selectedVarianti.isEmpty()) {
                        for (VarianteSrz variante : selectedVarianti) {
                            double importo = 0;
                            String descrizione;
                            // In negative mode a non-negative variant is free and a negative one
                            // is subtracted. The amount is a portion's; the row's total scales it
                            // with the row quantity. For example, importo 1.50 with qty 3 gives a
                            // total of 4.50, or -4.50 for a negative variant in negative mode.
                            if (variante.getNegativo() == 0 && negativo) {
                                importo = 0;
                            } else if (variante.getNegativo() == 1 && negativo)
                                importo = -variante.getImporto();
                            else
                                importo = variante.getImporto();
                            if (negativo)
                                descrizione = "-" + " " + variante.getDescrizioneVariante();
                            else
                                descrizione = "+" + " " + variante.getDescrizioneVariante();
                            // Rounded half up to cents before storing, so 0.335 is stored as
                            // 0.34.
                            importo = Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP);
                            // Each variant row copies the product, VAT and colour ids and the
                            // quantity from the parent row, and also receives the parent row's id,
                            // the waiter, the table, the room and the account and turn numbers.
                            mr = new MovimentoRistoSrz(
                                    selectedVenbanRow.getIdProdotto(),
                                    selectedVenbanRow.getIdIva(),
                                    selectedVenbanRow.getIdColore(),
                                    idListino, cameriere.getIdCameriere(), 0,
                                    selectedVenbanRow.getId(), 0,
                                    tavolo.getIdTavolo(), sala.getIdSala(),
                                    "V", descrizione, descrizione, "", "", 0.0,
                                    selectedVenbanRow.getQty(),
                                    importo, importo, importo * selectedVenbanRow.getQty(), Utils.today(), Utils.today(), "", nConto, nTurno, 0);
                            // Every variant is stored as soon as it is built, and the dialog
                            // closes only after the whole selection has been written.
                            dbHandler.newMovimentoRisto(mr, false);
                        }
                        dismiss();
                    } else {
                        Utils.showAlertDialog(mContext.getString(R.string.d24), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_info);
                    }
                    break;
                case R.id.btnImportoZero:
                    // Writes the same rows as btnInserisci, but the unit amount, the second amount
                    // and the total are all 0.0, whatever the variant's price or sign; only the
                    // description still takes the "+" or "-" prefix.
                    if (!selectedVarianti.isEmpty()) {
                        for (VarianteSrz variante : selectedVarianti) {
                            String descrizione;
                            if (negativo)
                                descrizione = "-" + " " + variante.getDescrizioneVariante();
                            else
                                descrizione = "+" + " " + variante.getDescrizioneVariante();
                            mr = new MovimentoRistoSrz(
                                    selectedVenbanRow.getIdProdotto(),
                                    selectedVenbanRow.getIdIva(),
                                    selectedVenbanRow.getIdColore(),
                                    idListino, cameriere.getIdCameriere(), 0,
                                    selectedVenbanRow.getId(), 0,
                                    tavolo.getIdTavolo(), sala.getIdSala(),
                                    "V", descrizione, descrizione, "", "", 0.0,
                                    selectedVenbanRow.getQty(),
                                    0.0, 0.0, 0.0, Utils.today(), Utils.today(), "", nConto, nTurno, 0);
                            dbHandler.newMovimentoRisto(mr, false);
                        }
                        dismiss();
                    } else {
                        Utils.showAlertDialog(mContext.getString(R.string.d24), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_info);
                    }
                    break;
                case R.id.btnPersonalizzato:
                    VariantePersonalizzataDialog vRigaDialog = new VariantePersonalizzataDialog(mContext, selectedVenbanRow, idListino, nConto, nTurno, tavolo, sala, cameriere);
                    vRigaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The custom dialog cannot be cancelled by a back press. Its dismiss listener
                    // closes this dialog too, so the user goes back to the caller, not to this
                    // list. This path never sets mr.
                    vRigaDialog.setCancelable(false);
                    vRigaDialog.setOnDismissListener(dialog -> {
                        dismiss();
                    });
                    vRigaDialog.show();
                    break;
            }
        };

        annulla.setOnClickListener(buttonListener);
        btnShowAllVarianti.setOnClickListener(buttonListener);
        btnShowVariantiCat.setOnClickListener(buttonListener);
        btnInserisci.setOnClickListener(buttonListener);
        btnInserisciZero.setOnClickListener(buttonListener);
        btnPersonalizzato.setOnClickListener(buttonListener);
        searchbutton.setOnClickListener(buttonListener);

        title.setText(mContext.getString(R.string.d25));
        // Tapping a row flips its checked flag and adds it to or removes it from selectedVarianti,
        // keeping the two in step.
        listviewVarianti.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores taps while the list is empty or its last load failed.
            if (varianti != null && varianti.size() > 0) {
                if (varianti.get(position).isChecked()) {
                    varianti.get(position).setChecked(false);
                    // The contains check keeps remove from acting on a variant that is checked but
                    // not in the current selection.
                    if (selectedVarianti.contains(varianti.get(position)))
                        selectedVarianti.remove(varianti.get(position));
                } else {
                    selectedVarianti.add(varianti.get(position));
                    varianti.get(position).setChecked(true);
                }
                // A new adapter is set on every tap so the list redraws with the changed checked
                // flags.
                VariantiAdapter adapter = new VariantiAdapter(mContext, varianti, negativo);
                listviewVarianti.setAdapter(adapter);
            }
        });
        // First load uses the product's category with no search text.
        new LoadVariantiWorker(mContext, false, "").execute();
    }

    /**
     * Returns the last row written by an insert button, or null if none was written.
     */
    public MovimentoRistoSrz getMr() {
        return mr;
    }

    /**
     * The inner class keeps a reference to the dialog so that it can write varianti,
     * selectedVarianti and the list view.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVariantiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private Context mContext;
        private ProgressDialog pd;
        private boolean showAll;
        private String textToSearch;

        public LoadVariantiWorker(Context context, boolean showAll, String textToSearch) {
            this.mContext = context;
            this.showAll = showAll;
            this.textToSearch = textToSearch;
            // Clearing the selection here, on the UI thread before execute, keeps selectedVarianti
            // in step with the list being reloaded.
            selectedVarianti = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            // Not cancellable, so the list cannot be used while varianti is being replaced.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle(mContext.getString(R.string.wait));
            pd.setMessage(mContext.getString(R.string.loadV));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean esito = true;
            try {
                // Starts as an empty list. If the product lookup returns null, it stays empty and
                // the load still counts as a success, so an empty list is shown.
                varianti = new ArrayList<>();
                if (showAll) {
                    varianti = dbHandler.getAllVarianti(negativo, textToSearch);
                } else {
                    ProdottoSrz product = dbHandler.getProductById(selectedVenbanRow.getIdProdotto());
                    if (product != null) {
                        varianti = dbHandler.getAllVariantiByIdCat(product.getIdCategoria(), negativo, textToSearch);
                        if (varianti != null) {
                            // Falls back to all variants when the category has none. For example,
                            // a product in a category with no variants of its own gets
                            // getAllVarianti with the same sign and search text.
                            if (varianti.isEmpty()) {
                                varianti = dbHandler.getAllVarianti(negativo, textToSearch);
                            }
                        }
                    }
                }
                // A null from either query marks the load as failed, as does any exception below.
                if (varianti == null) {
                    esito = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                esito = false;
            }
            return esito;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Closes the progress dialog before either result is shown, so the error alert is not
            // left behind it.
            if (pd.isShowing())
                pd.dismiss();
            if (!aBoolean) {
                // On failure the list view keeps its previous adapter, while varianti may now be
                // null; the item-click check skips taps in that case.
                Utils.showAlertDialog(mContext.getString(R.string.err1), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_warning);
            } else {
                VariantiAdapter adapter = new VariantiAdapter(mContext, varianti, negativo);
                listviewVarianti.setAdapter(adapter);
            }
        }
    }
}

/*
 * Adds a custom variant, made of a free description and an amount, as a new row tied to one
 * selected order row. onCreate creates the views and a DBHandler and routes both buttons to one
 * listener. On confirm the listener checks that both fields are filled and that the amount parses.
 * It then marks the description with "- " or "+ " by the sign of the amount, optionally stores the
 * variant for reuse, and inserts a row of type "V" that carries the table, room, waiter, price
 * list, bill and shift given to the constructor. The dialog closes only when that insert succeeds.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;
import it.brasabex.serializable.VarianteSrz;

import java.util.Locale;

/**
 * Dialog di aggiunta di una variante personalizzata
 */
public class VariantePersonalizzataDialog extends Dialog {

    private Context mContext;
    private TavoloSrz tavolo;
    private SalaSrz sala;
    private CameriereSrz cameriere;
    private int idListino;
    private int nConto;
    private int nTurno;
    /**
     * The order row the variant is attached to. Its product, VAT and colour ids are copied into
     * the new row, and its id is passed as the link to it.
     */
    private MovimentoRistoSrz selectedVenbanRow;
    private EditText descrizioneVariante;
    private EditText importoVariante;
    private ImageButton btnSeleziona;
    private ImageButton btnAnnulla;
    private DBHandler dbHandler;
    private CheckBox chkSaveV;

    public VariantePersonalizzataDialog(Context context, MovimentoRistoSrz venbanSrz, int idListino, int nConto, int nTurno,
                                        TavoloSrz tavolo, SalaSrz sala, CameriereSrz cameriere) {
        // Arguments are only stored here; views and dbHandler exist only after onCreate has run.
        super(context);
        mContext = context;
        this.selectedVenbanRow = venbanSrz;
        this.idListino = idListino;
        this.nConto = nConto;
        this.nTurno = nTurno;
        this.tavolo = tavolo;
        this.sala = sala;
        this.cameriere = cameriere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_variante_personalizzata);
        dbHandler = new DBHandler(mContext);
        descrizioneVariante = findViewById(R.id.editDescrizioneVariante);
        importoVariante = findViewById(R.id.editImportoVariante);
        btnSeleziona = findViewById(R.id.vpSeleziona);
        btnAnnulla = findViewById(R.id.vpAnnulla);
        chkSaveV = findViewById(R.id.chkSaveV);

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.vpSeleziona:
                    // Both fields are checked after trimming, so text made only of spaces counts
                    // as empty and shows alert d22.
                    if (descrizioneVariante.getText().toString().trim().length() != 0 && importoVariante.getText().toString().trim().length() != 0) {
                        // Double.parseDouble accepts only a dot as decimal separator, so the text
                        // goes through Utils.replaceComma first. Text that is still no number,
                        // such as "-", gets alert d22 and the dialog stays open.
                        double prezzo;
                        try {
                            prezzo = Double.parseDouble(Utils.replaceComma(importoVariante.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            Utils.showAlertDialog(mContext.getString(R.string.d22), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_info);
                            break;
                        }
                        // The sign picks both the prefix and the flag. For example, description
                        // "senza sale" with amount "-1,50" gives -1.5, "- SENZA SALE" and flag 1.
                        // An amount of 0 counts as not negative, so it gets "+ " and flag 0.
                        boolean neg = prezzo < 0;
                        String descrizione = neg ? "- " + descrizioneVariante.getText().toString().trim().toUpperCase(Locale.getDefault()) :
                                "+ " + descrizioneVariante.getText().toString().trim().toUpperCase(Locale.getDefault());
                        VarianteSrz variante = new VarianteSrz(descrizione, neg ? 1 : 0, prezzo, 0, 0, 0, 0, 0, 0, 0, 0, 0);

                        // Saving the variant is optional and its outcome is not checked. The order
                        // row below is added whether or not the box is ticked.
                        if (chkSaveV.isChecked()) {
                            dbHandler.newVariantePersonalizzata(variante);
                        }

                        // The same prefixed description fills both description arguments, the
                        // parsed price fills three arguments, and Utils.today() supplies both
                        // dates.
                        MovimentoRistoSrz rowMenuLocale = new MovimentoRistoSrz(selectedVenbanRow.getIdProdotto(), selectedVenbanRow.getIdIva(), selectedVenbanRow.getIdColore(), idListino,
                                cameriere.getIdCameriere(), 0, selectedVenbanRow.getId(), 0, tavolo.getIdTavolo(), sala.getIdSala(), "V", descrizione, descrizione, "", "",
                                0.0, 1.0, prezzo, prezzo, prezzo, Utils.today(), Utils.today(), "", nConto, nTurno, 0);
                        // A return of -1 from the insert shows warning d23 and leaves the dialog
                        // open with its fields as entered.
                        if (dbHandler.newMovimentoRisto(rowMenuLocale, false) == -1) {
                            new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d23), 2).show();
                        } else {
                            dismiss();
                        }
                    } else {
                        Utils.showAlertDialog(mContext.getString(R.string.d22), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_info);
                    }
                    break;
                case R.id.vpAnnulla:
                    dismiss();
                    break;
            }
        };
        // The cancel and confirm buttons share one listener, which tells them apart by view id.
        btnAnnulla.setOnClickListener(listener);
        btnSeleziona.setOnClickListener(listener);
    }
}

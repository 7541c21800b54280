/*
 * Accepts a free-text comment and attaches it as a "C" row under the selected order row. The text
 * is trimmed and upper-cased, and if the checkbox is ticked it is also saved through DBHandler as
 * a reusable comment. The row is built the same way as the rows written from the stored-comment
 * list. The dialog closes only when the insert succeeds; blank input or a failed insert leaves it
 * open with an alert.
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
import it.brasabex.serializable.CommentoSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;

import java.util.Locale;

public class CommentoPersonalizzatoDialog extends Dialog {

    private Context mContext;
    //container obj
    private MovimentoRistoSrz selectedVenbanRow;
    private int idListino, nConto, nTurno;
    private TavoloSrz tavolo;
    private SalaSrz sala;
    private CameriereSrz cameriere;
    //layout components
    private EditText editCommentoPersonalizzato;
    private CheckBox chkSaveC;
    private ImageButton btnAnnulla, btnSeleziona;
    //controller
    private DBHandler dbHandler;

    /**
     * The argument order differs from CommentiDialog's constructor: nTurno comes before tavolo and
     * sala, and cameriere comes last.
     */
    public CommentoPersonalizzatoDialog(Context context, MovimentoRistoSrz venbanRow, int idListino, int nConto, int nTurno, TavoloSrz tavolo, SalaSrz sala, CameriereSrz cameriere) {
        super(context);
        this.mContext = context;
        this.selectedVenbanRow = venbanRow;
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
        // requestWindowFeature has to run before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_commento_personalizzato);
        dbHandler = new DBHandler(mContext);

        btnAnnulla = findViewById(R.id.cAnnulla);
        btnSeleziona = findViewById(R.id.cSeleziona);
        editCommentoPersonalizzato = findViewById(R.id.editDescrizioneCommento);
        chkSaveC = findViewById(R.id.chkSaveC);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.cAnnulla:
                    this.dismiss();
                    break;
                case R.id.cSeleziona:
                    // Text that is empty or whitespace only is rejected with an alert, and the
                    // dialog stays open.
                    if(editCommentoPersonalizzato.getText().toString().trim().length() != 0) {
                        // For example, "  senza sale " becomes "SENZA SALE". Upper-casing follows
                        // the device's default locale.
                        CommentoSrz commento = new CommentoSrz(editCommentoPersonalizzato.getText().toString().trim().toUpperCase(Locale.getDefault()));

                        // The reusable comment is saved before the order row is inserted, so it
                        // stays saved even if that insert then fails.
                        if (chkSaveC.isChecked()) {
                            dbHandler.newCommentoPersonalizzato(commento);
                        }

                        // The fields match CommentiDialog's rows: product, VAT, colour and
                        // reference come from the selected row, the comment text fills both
                        // descriptions, and today's date is used twice.
                        MovimentoRistoSrz venbanRow = new MovimentoRistoSrz(selectedVenbanRow.getIdProdotto(), selectedVenbanRow.getIdIva(), selectedVenbanRow.getIdColore(), idListino, cameriere.getIdCameriere(), 0, selectedVenbanRow.getRiferimento(), 0, tavolo.getIdTavolo(), sala.getIdSala(), "C", commento.getDescrizioneCommento(), commento.getDescrizioneCommento(), "", "", 0, 0, 0, 0, 0, Utils.today(), Utils.today(), "", nConto, nTurno,0);
                        // A return value of -1 marks a failed insert. The dialog stays open so the
                        // user can try again.
                        if (dbHandler.newMovimentoRisto(venbanRow, false) != -1) {
                            this.dismiss();
                        } else {
                            new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d1), 2).show();
                        }
                    }else{
                        Utils.showAlertDialog(mContext.getString(R.string.d3), mContext.getString(R.string.warning), mContext, true, R.drawable.alert_info);
                    }
                    break;
            }
        };

        btnAnnulla.setOnClickListener(onClickListener);
        btnSeleziona.setOnClickListener(onClickListener);

    }
}

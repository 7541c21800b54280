/*
 * Lets the user pick a count, starting at 1, with minus and plus buttons, then saves one
 * MovimentoRistoSrz row priced from the given sala. The TextView is the only place the count is
 * kept, and each click parses it again. Apply builds the record with that count as quantity and
 * sala.getCoperto() as unit price, then inserts it through DBHandler. If the insert succeeds, the
 * dialog stores the returned id and dismisses itself. Callers read the record afterwards through
 * getMovimentoRisto.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;

public class CopertiDialog extends Dialog {

    private DBHandler dBHandler;

    private Context mContext;

    private Button btnMinus;
    private Button btnPlus;
    private ImageButton btnClose;
    private ImageButton btnApply;
    private TextView txtNCoperti;

    private int idListino;
    private CameriereSrz cameriere;
    private TavoloSrz tavolo;
    private SalaSrz sala;

    /**
     * Stays null until apply is pressed; it is the only result this dialog gives back to its
     * caller.
     */
    private MovimentoRistoSrz movimentoRisto;
    /**
     * Passed unchanged into the saved record.
     */
    private int nConto;

    public CopertiDialog(Context context, int idListino, CameriereSrz cameriere, TavoloSrz tavolo, SalaSrz sala, int nConto) {
        super(context);
        movimentoRisto = null;
        mContext = context;
        this.idListino = idListino;
        this.cameriere = cameriere;
        this.tavolo = tavolo;
        this.sala = sala;
        this.nConto = nConto;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coperti_tavolo);

        // The handler is created here rather than in the constructor, so it exists only once the
        // dialog has been shown.
        dBHandler = new DBHandler(mContext);

        btnClose = findViewById(R.id.copertoAnnulla);
        btnApply = findViewById(R.id.copertoSeleziona);
        btnMinus = findViewById(R.id.button);
        btnPlus = findViewById(R.id.button2);
        txtNCoperti = findViewById(R.id.txtNCoperti);
        // Starting value; every later change goes through this TextView, which the listener reads
        // back on each click.
        txtNCoperti.setText("1");


        View.OnClickListener mClickListener = v -> {
            // The text is parsed on every click, close included; only this code writes it, and
            // only with digits.
            int numeroCoperti =  Integer.parseInt(txtNCoperti.getText().toString());
            switch (v.getId()) {
                case R.id.button:
                    // Minus stops at 1: 3 becomes 2, while 1 stays 1.
                    if(numeroCoperti > 1){
                        txtNCoperti.setText(String.valueOf(numeroCoperti - 1));
                    }else{
                        txtNCoperti.setText(String.valueOf(numeroCoperti));
                    }
                break;
                case R.id.button2:
                    // Plus has no upper limit.
                    txtNCoperti.setText(String.valueOf(numeroCoperti + 1));
                break;
                case R.id.copertoAnnulla:
                    dismiss();
                    break;
                case R.id.copertoSeleziona:
                    // This local shadows the field of the same name, and holds the same value.
                    int idListino = this.idListino;
                    int idCameriere = cameriere.getIdCameriere();
                    int idTavolo = tavolo.getIdTavolo();
                    int idSala = sala.getIdSala();
                    String codiceArticolo = mContext.getString(R.string.f11).toUpperCase();
                    String descrizione = mContext.getString(R.string.f11).toUpperCase();
                    double quantita = numeroCoperti;
                    double prezzo = sala.getCoperto();
                    double prezzoIniziale = sala.getCoperto();
                    double prezzoBase = sala.getCoperto();
                    // Example: a count of 3 with a sala value of 2.5 gives a total of 7.5.
                    double prezzoTotale = quantita * prezzoBase;
                    String data = Utils.today();
                    String stampaData = Utils.today();
                    int nconto = this.nConto;
                    movimentoRisto = new MovimentoRistoSrz(0,0,0,idListino,idCameriere,0,0L,0,
                            idTavolo,idSala,"O",codiceArticolo,descrizione,"","",0.0d,quantita,prezzo,prezzoIniziale,prezzoTotale,data,stampaData,"",nconto,1,0);
                    // A result of -1 means the insert failed; any other value is taken as the new
                    // row id.
                    long res = dBHandler.newMovimentoRisto(movimentoRisto,true);
                    if(res != -1){
                        // The new row id is used as both id and riferimento, so the record refers
                        // to itself.
                        movimentoRisto.setId(res);
                        movimentoRisto.setRiferimento(res);
                        dismiss();
                    }else{
                        // On failure the dialog stays open, so the user can press apply again or
                        // cancel.
                        new CustomDialog(mContext,mContext.getString(R.string.warning),mContext.getString(R.string.err1),2).show();
                    }
                    break;
            }
        };

        btnClose.setOnClickListener(mClickListener);
        btnApply.setOnClickListener(mClickListener);

        btnMinus.setOnClickListener(mClickListener);
        btnPlus.setOnClickListener(mClickListener);

    }

    /**
     * Should be read after the dialog is dismissed; it is null if apply was never pressed.
     */
    public MovimentoRistoSrz getMovimentoRisto(){
        return movimentoRisto;
    }

}

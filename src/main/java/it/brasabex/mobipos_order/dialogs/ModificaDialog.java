/*
 * Lets the user edit the quantity and the turno for one product, then hands the confirmed values
 * back to the caller through getters after dismiss. The product's aPeso flag picks the quantity
 * mode: 0 means whole units stepped by 1, any other value means a weight with three decimals
 * stepped by 0.05. Turno is a positive counter stepped by 1. The caller should read
 * isPesoSelezionato first, because the getters still hold the constructor values when the user
 * cancels.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.utils.Precision;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.ProdottoSrz;

import java.math.BigDecimal;

public class ModificaDialog extends Dialog {

    private Button plusQty, minusQty, plusTurn, minusTurn;
    private ImageButton annulla, seleziona;
    private EditText qty, turno;
    private ProdottoSrz prodotto;
    private Context mContext;
    /**
     * Starts as the caller's quantity; it is overwritten only on confirm, rounded half up to 3
     * decimals.
     */
    private double qtySelezionata;
    private int turnoSelezionata;
    /**
     * Defaults to false; it is set true only by a confirm that passes validation, so dismissing by
     * any other means reads as cancelled.
     */
    private boolean pesoSelezionato;

    private TextView title, textq;

    public ModificaDialog(Context context, ProdottoSrz prodotto, double qty, int turno) {
        super(context);
        mContext = context;
        this.prodotto = prodotto;
        this.qtySelezionata = qty;
        this.turnoSelezionata = turno;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_modifica);

        plusQty = findViewById(R.id.btqtypiu);
        minusQty = findViewById(R.id.btqtymeno);
        plusTurn = findViewById(R.id.btturnpiu);
        minusTurn = findViewById(R.id.btturnmeno);
        annulla = findViewById(R.id.annulla);
        seleziona = findViewById(R.id.seleziona);
        qty = findViewById(R.id.txtPeso);
        turno = findViewById(R.id.txtTurno);
        title = findViewById(R.id.mdfTitle);
        textq = findViewById(R.id.mdfText);

        title.setText(mContext.getString(R.string.f20));

        turno.setText(String.valueOf(turnoSelezionata));

        // The initial text follows the mode: a count of 2.0 is shown as "2", a weight of 1.5 as
        // "1.500".
        if(prodotto.getaPeso() == 0){
            textq.setText(mContext.getString(R.string.d27) + " :");
            qty.setText(String.format("%.0f", qtySelezionata));
        }else{
            textq.setText(mContext.getString(R.string.d29) + " :");
            qty.setText(String.format("%.3f", qtySelezionata));
        }

        View.OnClickListener mlist = view -> {
            switch (view.getId()) {
                case R.id.btqtypiu:
                    // Plus rounds the current text to 3 decimals before stepping. In count mode
                    // "3" becomes "4"; in weight mode 1.234 becomes 1.284.
                    double tpesopiu = Precision.round(Utils.zeroIfEmptyDouble(qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                    if(prodotto.getaPeso() == 0){
                        tpesopiu = tpesopiu + 1;
                        qty.setText(String.format("%.0f", tpesopiu));
                    }else{
                        tpesopiu = tpesopiu + 0.05;
                        qty.setText(String.format("%.3f", tpesopiu));
                    }
                    break;
                case R.id.btqtymeno:
                    double tpesomeno = Utils.zeroIfEmptyDouble(qty.getText().toString());
                    // Minus never steps below one step: a count of 1 stays 1, and a weight steps
                    // only while above 0.05, so 0.100 becomes 0.050 and then stays there. Unlike
                    // plus, this path does not round the parsed value first.
                    if(prodotto.getaPeso() == 0){
                        if (tpesomeno > 1) {
                            tpesomeno = tpesomeno - 1;
                            qty.setText(String.format("%.0f", tpesomeno));
                        }
                    }else{
                        if (tpesomeno > 0.05) {
                            tpesomeno = tpesomeno - 0.05;
                            qty.setText(String.format("%.3f", tpesomeno));
                        }
                    }
                    break;
                case R.id.btturnpiu:
                    int tturnpiu = Utils.oneIfEmptyint(turno.getText().toString());
                    tturnpiu = tturnpiu + 1;
                    turno.setText(String.valueOf(tturnpiu));
                    break;
                case R.id.btturnmeno:
                    int tturnmeno = Utils.oneIfEmptyint(turno.getText().toString());
                    // Only a turno of exactly 1 is held in place; from 3, minus gives 2.
                    if (tturnmeno == 1) {
                        turno.setText(String.valueOf(tturnmeno));
                    } else {
                        tturnmeno = tturnmeno - 1;
                        turno.setText(String.valueOf(tturnmeno));
                    }
                    break;
                case R.id.seleziona:
                    //controllo sulla quantità, se il prodotto è a peso controllo del valore.
                    if (qty.getText().toString().trim().length() == 0) {
                        CustomDialog errordialog;
                        if(prodotto.getaPeso() == 1){
                            errordialog = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d10), 3);
                        }else{
                            errordialog = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d11), 3);
                        }
                        errordialog.show();
                    }else if(turno.getText().toString().trim().length() == 0){
                        CustomDialog errordialog = new CustomDialog(mContext, mContext.getString(R.string.warning), "Inserire un turno valido", 3);
                        errordialog.show();
                    } else {
                        pesoSelezionato = true;
                        qtySelezionata = Precision.round(Utils.zeroIfEmptyDouble(qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                        // The turno text is parsed as it stands, after the check above has ruled
                        // out an empty field.
                        turnoSelezionata = Integer.parseInt(turno.getText().toString());
                        dismiss();
                    }
                    break;
                case R.id.annulla:
                    // Cancel leaves qtySelezionata and turnoSelezionata at their last values, so
                    // the caller must rely on the false flag.
                    pesoSelezionato = false;
                    dismiss();
                    break;
            }
        };
        plusQty.setOnClickListener(mlist);
        minusQty.setOnClickListener(mlist);
        minusTurn.setOnClickListener(mlist);
        plusTurn.setOnClickListener(mlist);
        annulla.setOnClickListener(mlist);
        seleziona.setOnClickListener(mlist);
    }

    public boolean isPesoSelezionato() {
        return pesoSelezionato;
    }

    public double getQtySelezionata() {
        return qtySelezionata;
    }

    public int getTurnoSelezionata() {
        return turnoSelezionata;
    }
}

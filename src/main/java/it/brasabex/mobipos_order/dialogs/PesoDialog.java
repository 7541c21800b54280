/*
 * Asks the user for a weight, which is stepped by 0.05 with plus and minus buttons or typed
 * directly, and exposes the confirmed value to the caller after dismiss. Confirm stores the value
 * rounded half up to 3 decimals and sets pesoSelezionato; cancel clears the flag. The caller
 * should check isPesoSelezionato before using getQtySelezionata, which stays 0.0 until a confirm
 * succeeds.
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

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.utils.Precision;
import it.brasabex.mobipos_order.utils.Utils;

import java.math.BigDecimal;

public class PesoDialog extends Dialog {

    private Button plus, minus;
    private ImageButton annulla, seleziona;
    private EditText qty;
    private Context mContext;
    private double qtySelezionata;
    private boolean pesoSelezionato;

    public PesoDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_apeso);

        plus = findViewById(R.id.btqtypiu);
        minus = findViewById(R.id.btqtymeno);
        annulla = findViewById(R.id.annulla);
        seleziona = findViewById(R.id.seleziona);
        qty = findViewById(R.id.txtPeso);

        View.OnClickListener mlist = view -> {
            switch (view.getId()) {
                case R.id.btqtypiu:
                    // The text is rounded to 3 decimals before adding, so 1.2345 becomes 1.235 and
                    // then 1.285.
                    double tpesopiu = Precision.round(Utils.zeroIfEmptyDouble(qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                    tpesopiu = tpesopiu + 0.05;
                    qty.setText(String.format("%.3f", tpesopiu));
                    break;
                case R.id.btqtymeno:
                    double tpesomeno = Utils.zeroIfEmptyDouble(qty.getText().toString());
                    // Minus stops at one step: 0.100 gives 0.050, and 0.050 or less is left
                    // unchanged.
                    if (tpesomeno > 0.05) {
                        tpesomeno = tpesomeno - 0.05;
                        qty.setText(String.format("%.3f", tpesomeno));
                    }
                    break;
                case R.id.seleziona:
                    //controllo sulla quantità inserita.
                    if (qty.getText().toString().trim().length() == 0) {
                        CustomDialog errordialog = new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d10), 3);
                        errordialog.show();
                    } else {
                        pesoSelezionato = true;
                        qtySelezionata = Precision.round(Utils.zeroIfEmptyDouble(qty.getText().toString()), 3, BigDecimal.ROUND_HALF_UP);
                        dismiss();
                    }
                    break;
                case R.id.annulla:
                    pesoSelezionato = false;
                    dismiss();
                    break;
            }
        };
        plus.setOnClickListener(mlist);
        minus.setOnClickListener(mlist);
        annulla.setOnClickListener(mlist);
        seleziona.setOnClickListener(mlist);
    }

    public boolean isPesoSelezionato() {
        return pesoSelezionato;
    }

    public double getQtySelezionata() {
        return qtySelezionata;
    }
}

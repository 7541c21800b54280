/*
 * Lets the user change a table's count and writes it back through DBHandler.updateContiTavolo. The
 * counter starts at the table's current getnConto value. Minus stops at 1 and plus has no limit.
 * Apply sends the table id, the sala id and the displayed count. On success it closes the handler
 * and dismisses; on failure it shows an error and stays open. The handler is created in the
 * constructor and is also closed in onStop.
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
import it.brasabex.serializable.TavoloSrz;

public class DividiTavoloDialog extends Dialog {

    private DBHandler dbHandler;
    private ImageButton btnAnnulla;
    private ImageButton btnApplica;
    private Button btnMinus;
    private Button btnPlus;
    private TextView txtNConto;

    private Context mContext;
    private TavoloSrz thisTavolo;


    public DividiTavoloDialog(Context context, TavoloSrz tavolo) {
        super(context);
        mContext = context;
        thisTavolo = tavolo;
        // The handler is built here, before onCreate, so it exists whenever onStop runs.
        dbHandler = new DBHandler(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dividi_tavolo);

        btnMinus = findViewById(R.id.button);
        btnPlus = findViewById(R.id.button2);

        txtNConto = findViewById(R.id.txtNConto);
        // If the stored value is 0, minus leaves it at 0, because it only decrements values above
        // 1.
        txtNConto.setText(String.valueOf(thisTavolo.getnConto()));

        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);

        View.OnClickListener listener = view -> {
            // Parsed again on every click; only this dialog writes the TextView, and it always
            // writes digits.
            int num = Integer.parseInt(txtNConto.getText().toString());
            switch (view.getId()){
                case R.id.button:
                    if(num > 1){
                        txtNConto.setText(String.valueOf(num - 1));
                    }else{
                        txtNConto.setText(String.valueOf(num));
                    }
                break;
                case R.id.button2:
                    txtNConto.setText(String.valueOf(num + 1));
                break;
                case R.id.editAnnulla:
                    dismiss();
                break;
                case R.id.editSeleziona:
                    // num is the count shown when apply was pressed, and it is sent as the table's
                    // new value.
                    boolean result = dbHandler.updateContiTavolo(thisTavolo.getIdTavolo(),thisTavolo.getIdSala(),num);
                    if(result){
                        if(dbHandler != null){
                            dbHandler.close();
                        }
                        dismiss();
                    }else{
                        // A false result keeps the dialog open with the same count, so the user
                        // can try again or cancel.
                        new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err1),2).show();
                    }
                break;
            }
        };

        btnMinus.setOnClickListener(listener);
        btnPlus.setOnClickListener(listener);
        btnApplica.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);

    }

    /** Closes the handler however the dialog is closed, not only after a successful apply. */
    @Override
    public void onStop() {
        super.onStop();
        dbHandler.close();
    }

}

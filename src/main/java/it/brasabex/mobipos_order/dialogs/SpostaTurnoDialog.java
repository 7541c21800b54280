/*
 * Lets the user pick a count of at least 1 and one of two mutually exclusive options, then exposes
 * the choice through getSpostaTurnoItem once the dialog is dismissed. The second option's state is
 * loaded from and saved to the SPOSTATURNO preference, so it carries over between openings.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.models.SpostaTurnoItem;
import it.brasabex.mobipos_order.utils.Utils;

public class SpostaTurnoDialog extends Dialog {
    private Context mContext;

    private Button increase;
    private Button decrease;
    private CheckBox checkSposta;
    private CheckBox checkSpostaSlitta;
    private ImageButton apply;
    private ImageButton close;

    private TextView txtTurno;
    private SpostaTurnoItem spostaTurnoItem;

    /**
     * Stays null until apply is tapped, and close sets it back to null, so a caller reading it
     * after dismissal can treat null as cancelled.
     */
    public SpostaTurnoItem getSpostaTurnoItem() {
        return spostaTurnoItem;
    }

    public SpostaTurnoDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sposta_turno);

        increase = findViewById(R.id.increase);
        decrease = findViewById(R.id.decrease);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        txtTurno = findViewById(R.id.txtTurno);
        checkSpostaSlitta = findViewById(R.id.checkSpostaSlitta);
        checkSposta = findViewById(R.id.checkSposta);

        checkSpostaSlitta.setChecked((Boolean) Utils.LoadPreferences("SPOSTATURNO", mContext, "boolean"));

        // Makes exactly one box start checked. This runs before the listeners are attached, so it
        // does not rewrite the preference.
        if(!checkSpostaSlitta.isChecked())
            checkSposta.setChecked(true);

        // Each listener sets the other box to the opposite value. The echo back sets this box to
        // the state it already has, which fires no further callback, so the pair cannot loop and
        // the two boxes can never both be unchecked.
        checkSposta.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> checkSpostaSlitta.setChecked(!isChecked));

        checkSpostaSlitta.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            checkSposta.setChecked(!isChecked);
            // Saved on every change, including when checkSposta's listener flips this box.
            Utils.SavePreference("SPOSTATURNO", isChecked, mContext);
        });

        View.OnClickListener listener = v -> {
            int qta = Integer.parseInt(txtTurno.getText().toString());
            switch (v.getId()) {
                case R.id.apply:
                    spostaTurnoItem = new SpostaTurnoItem(Integer.parseInt(txtTurno.getText().toString()), checkSpostaSlitta.isChecked());
                    dismiss();
                    break;
                case R.id.close:
                    spostaTurnoItem = null;
                    dismiss();
                    break;
                case R.id.decrease:
                    // The count never drops below 1, while increase has no upper bound.
                    if (qta > 1) {
                        qta--;
                        txtTurno.setText(String.valueOf(qta));
                    }
                    break;
                case R.id.increase:
                    qta++;
                    txtTurno.setText(String.valueOf(qta));
                    break;
            }
        };

        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
        increase.setOnClickListener(listener);
        decrease.setOnClickListener(listener);

        // Set after the listeners are attached, so every opening starts at 1.
        txtTurno.setText("1");
    }
}

/*
 * Lets a waiter choose which kinds of stored data to clear (custom comments, custom variants and
 * messages) and clears them through DBHandler after a confirmation. Checkboxes for kinds the
 * CameriereSrz is not enabled for are hidden. The flow rejects an empty selection, asks for
 * confirmation, and closes this dialog only when the clear succeeds.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.serializable.CameriereSrz;

public class SvuotaTabelleDialog extends Dialog {

    private Context mContext;
    private ImageButton annulla;
    private ImageButton seleziona;
    private CheckBox chkCommentiPersonalizzati;
    private CheckBox chkVariantiPersonalizzate;
    private CheckBox chkMessaggi;

    private CameriereSrz cameriere;

    private DBHandler dbHandler;

    public SvuotaTabelleDialog(Context context, CameriereSrz cameriere) {
        super(context);
        this.mContext = context;
        this.cameriere = cameriere;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_svuota_tabelle);

        annulla = findViewById(R.id.annulla);
        seleziona = findViewById(R.id.seleziona);
        chkCommentiPersonalizzati = findViewById(R.id.chkCommentiPersonalizzati);
        chkVariantiPersonalizzate = findViewById(R.id.chkVariantiPersonalizzate);
        chkMessaggi = findViewById(R.id.chkMessaggi);

        // Each checkbox is hidden on its own, according to its matching permission flag on the
        // waiter.
        if (!cameriere.getAbilitatoVariantiPersonalizzate())
            chkVariantiPersonalizzate.setVisibility(View.GONE);
        if (!cameriere.getAbilitatoCommentiPersonalizzati())
            chkCommentiPersonalizzati.setVisibility(View.GONE);
        if (!cameriere.getAbilitatoMessaggi())
            chkMessaggi.setVisibility(View.GONE);

        // The handler is created here rather than in the constructor, so the click handler below
        // can rely on it.
        dbHandler = new DBHandler(mContext);

        View.OnClickListener clickHandler = v -> {
            switch (v.getId()) {
                case R.id.annulla:
                    dismiss();
                    break;
                case R.id.seleziona:
                    // When nothing is checked, a warning is shown and no confirmation is asked.
                    if (!chkCommentiPersonalizzati.isChecked() && !chkMessaggi.isChecked() && !chkVariantiPersonalizzate.isChecked()) {
                        new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.d12), 3).show();
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(mContext);
                        dialog.setTitle(mContext.getString(R.string.warning));
                        dialog.setSubtitle(mContext.getString(R.string.d13));
                        dialog.setPositiveButton(mContext.getString(R.string.yes) + ", " + mContext.getString(R.string.d14), view -> {
                            // The checkbox states are read when Yes is tapped, not when the
                            // confirmation opened, and are passed in the order comments, variants,
                            // messages.
                            if (dbHandler.svuotaTabelle(chkCommentiPersonalizzati.isChecked(), chkVariantiPersonalizzate.isChecked(), chkMessaggi.isChecked())) {
                                // On success this dialog closes before the completion message. On
                                // failure it stays open with an error, so the user can retry or
                                // cancel.
                                dismiss();
                                new CustomDialog(mContext, mContext.getString(R.string.complete), mContext.getString(R.string.d15), 0).show();
                            } else
                                new CustomDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.err2), 2).show();
                        }, R.drawable.selector_red_button);

                        // Cancel has no action, so nothing is cleared and this dialog remains
                        // open.
                        dialog.setNegativeButton(mContext.getString(R.string.cancel), null);
                        dialog.show();
                    }
                    break;
            }
        };

        annulla.setOnClickListener(clickHandler);
        seleziona.setOnClickListener(clickHandler);
    }
}

/*
 * Shows a strip of room buttons and a grid of table tiles for the chosen room, for the waiter
 * passed in by the login screen. SaleWorker reads the rooms and the chosen room's tables from
 * DBHandler off the UI thread; mostraSale and mostraTavoli then rebuild both views from scratch.
 * Each room change and each table split starts a new SaleWorker. A tap on a tile goes to
 * apriTavolo, which leads to TavoloActivity or SelectContiDialog. A long tap, set only for waiters
 * allowed to split tables, opens DividiTavoloDialog. idSalaScelta is the state shared by the
 * worker and the room buttons.
 */
package it.brasabex.mobipos_order.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.dialogs.DividiTavoloDialog;
import it.brasabex.mobipos_order.dialogs.LoginDialog;
import it.brasabex.mobipos_order.dialogs.SelectContiDialog;
import it.brasabex.mobipos_order.dialogs.SvuotaTabelleDialog;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.TavoloSrz;

import java.util.ArrayList;

/**
 * Rooms and their tables after login. Each table is a tile coloured by its state: 0 free,
 * 1 occupied, 2 preconto printed.
 */
public class GestioneSaleActivity extends Activity {

    private DBHandler dbHandler;
    /**
     * The logged-in waiter; its flags decide the PIN prompt and the long-press split, and it is
     * passed on to SvuotaTabelleDialog and SelectContiDialog.
     */
    private CameriereSrz cameriere;
    private LinearLayout linearSale;
    private LinearLayout linearTavoli;
    // The room shown; -1 until the rooms are read, then the first one.
    private int idSalaScelta = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_gestione_sale);
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        dbHandler = new DBHandler(this);

        // The starting intent must carry the waiter under this key; the next lines use it without
        // a null check.
        cameriere = (CameriereSrz) getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");

        linearSale = findViewById(R.id.linearSale);
        linearTavoli = findViewById(R.id.linearTavoli);
        ((TextView) findViewById(R.id.txtCameriere)).setText(cameriere.getNominativoCameriere());
        Button btnSvuota = findViewById(R.id.btnSvuota);
        btnSvuota.setOnClickListener(v -> new SvuotaTabelleDialog(this, cameriere).show());

        // First load: idSalaScelta is still -1, so the worker picks the first room.
        new SaleWorker(this).execute();
    }

    /**
     * Reads the table again, so the conto count and state are the stored ones. More than one conto
     * goes through SelectContiDialog; one conto opens TavoloActivity directly, asking the PIN
     * first when the waiter needs it, as SelectContiDialog does.
     */
    private void apriTavolo(int idTavolo) {
        TavoloSrz tavolo = dbHandler.getTavoloById(idTavolo);
        if (tavolo == null)
            return;
        if (tavolo.getnConto() > 1) {
            new SelectContiDialog(this, tavolo, cameriere).show();
            return;
        }
        // From here nConto means which conto to open, not how many exist, so it is set to 1 before
        // the table is handed on. A stored count of 0 also lands on this branch.
        tavolo.setnConto(1);
        final Intent intent = new Intent(this, TavoloActivity.class);
        intent.putExtra("SRZ_OBJ_TAVOLO", tavolo);
        if (cameriere.getAbilitatoChiediPasswordTavolo()) {
            final LoginDialog dialog = new LoginDialog(this);
            // The intent is sent only when the dialog ends with a waiter found, and it carries
            // that waiter, not the one logged in here. Dismissing without a match leaves this
            // screen open.
            dialog.setOnDismissListener(d -> {
                if (dialog.getCameriere() != null) {
                    intent.putExtra("SRZ_OBJ_CASSIERE", dialog.getCameriere());
                    startActivity(intent);
                    finish();
                }
            });
            dialog.show();
        } else {
            intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
            startActivity(intent);
            finish();
        }
    }

    private void dividiTavolo(int idTavolo) {
        TavoloSrz tavolo = dbHandler.getTavoloById(idTavolo);
        if (tavolo == null)
            return;
        DividiTavoloDialog dialog = new DividiTavoloDialog(this, tavolo);
        // Reloads rooms and tables whenever the dialog closes, however it closes, so the tiles
        // show any new split.
        dialog.setOnDismissListener(d -> new SaleWorker(this).execute());
        dialog.show();
    }

    /**
     * One instance per load: reads rooms and the chosen room's tables in the background, then
     * dismisses the progress dialog and draws both on the UI thread.
     */
    private class SaleWorker extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private ProgressDialog pd;
        private ArrayList<SalaSrz> sale;
        private ArrayList<TavoloSrz> tavoli;

        public SaleWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.load));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // getSale and getTavoliBySala return lists even when their reads fail. With no
                // rooms idSalaScelta stays -1, the table query matches nothing and the result is
                // still true with empty lists.
                sale = dbHandler.getSale();
                if (idSalaScelta < 0 && !sale.isEmpty())
                    idSalaScelta = sale.get(0).getIdSala();
                tavoli = dbHandler.getTavoliBySala(idSalaScelta);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {}
            // On false the views from the previous load stay as they were.
            if (result) {
                mostraSale(sale);
                mostraTavoli(tavoli);
            }
        }
    }

    private void mostraSale(ArrayList<SalaSrz> sale) {
        // Cleared first because every reload rebuilds the whole strip.
        linearSale.removeAllViews();
        for (SalaSrz sala : sale) {
            Button b = new Button(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(2, 2, 2, 2);
            b.setLayoutParams(lp);
            b.setText(sala.getDescrizioneSala());
            b.setBackground(getResources().getDrawable(R.drawable.selector_cal_button));
            b.setTextColor(getResources().getColor(R.color.WhiteSmoke));
            // The selected state marks the room being shown, through the selector drawable.
            b.setSelected(sala.getIdSala() == idSalaScelta);
            final int idSala = sala.getIdSala();
            b.setOnClickListener(v -> {
                // The clicked room becomes the selection before the new worker reads it.
                idSalaScelta = idSala;
                new SaleWorker(this).execute();
            });
            linearSale.addView(b);
        }
    }

    /**
     * Tiles as SelectContiDialog builds them: rows of 4 on phones, 6 or 8 on tablets, square tiles
     * of the container width divided by that number.
     */
    private void mostraTavoli(ArrayList<TavoloSrz> tavoli) {
        linearTavoli.removeAllViews();
        int divisor;
        int size;
        // divisor is the number of tiles per row and size the tile text size in sp, as setTextSize
        // with one argument takes it.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                divisor = 8;
                size = 20;
            } else {
                divisor = 6;
                size = 16;
            }
        } else {
            divisor = 4;
            size = 14;
        }
        // Before the first layout the container has no width yet; the screen width stands in.
        int width = linearTavoli.getWidth() > 0 ? linearTavoli.getWidth() : getResources().getDisplayMetrics().widthPixels;

        LinearLayout riga = null;
        for (int i = 0; i < tavoli.size(); i++) {
            TavoloSrz tavolo = tavoli.get(i);
            // A new row every divisor tiles; i = 0 always starts one, so riga is set before the
            // first addView.
            if (i % divisor == 0) {
                riga = new LinearLayout(this);
                riga.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearTavoli.addView(riga);
            }

            LinearLayout carta = new LinearLayout(this);
            // Example on a phone 1080 px wide: 1080 / 4 = 270, so each tile is 266 by 270 px, and
            // with 2 px margins on each side takes 270 px, four filling the row. Integer division
            // drops any remainder.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / divisor - 4, width / divisor);
            lp.setMargins(2, 2, 2, 2);
            lp.gravity = Gravity.CENTER;
            carta.setOrientation(LinearLayout.VERTICAL);
            carta.setGravity(Gravity.CENTER);
            carta.setLayoutParams(lp);

            // Any state other than 1 or 2 gets the free-table look.
            switch (tavolo.getStato()) {
                case 1: carta.setBackground(getResources().getDrawable(R.drawable.selector_red_button)); break;
                case 2: carta.setBackground(getResources().getDrawable(R.drawable.selector_green_button)); break;
                default: carta.setBackground(getResources().getDrawable(R.drawable.selector_cal_button)); break;
            }

            TextView nome = new TextView(this);
            nome.setMaxLines(2);
            nome.setPadding(3, 1, 3, 2);
            nome.setTextSize(size);
            nome.setEllipsize(TextUtils.TruncateAt.END);
            nome.setTypeface(nome.getTypeface(), Typeface.BOLD);
            nome.setGravity(Gravity.CENTER);
            nome.setTextColor(getResources().getColor(R.color.Black));
            nome.setText(tavolo.getDescrizioneTavolo());
            carta.addView(nome);

            // Only the id is captured; apriTavolo and dividiTavolo read the table again instead of
            // using this object.
            final int idTavolo = tavolo.getIdTavolo();
            carta.setOnClickListener(v -> apriTavolo(idTavolo));
            // Waiters without the split permission get tiles with no long-click handler at all.
            if (cameriere.getAbilitatoDividiTavoli()) {
                carta.setOnLongClickListener(v -> {
                    dividiTavolo(idTavolo);
                    return true;
                });
            }
            riga.addView(carta);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to LoginActivity and closes this screen, instead of returning to whatever was
        // below it.
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHandler != null)
            dbHandler.close();
    }
}

/*
 * Shows one tile per conto of a table in a grid whose column count depends on device type and
 * orientation, then opens the table screen for the conto the user taps. onCreate inflates the
 * layout and posts ContiWorker, so the grid is built only after contiLayout has a measured width.
 * Each tile's colour and optional running timer come from DBHandler queries keyed on table id,
 * sala id and the 1-based conto number. A tap writes that number into the shared TavoloSrz, may
 * ask for a login, then starts TavoloActivity and finishes the host, so the Context passed in must
 * be an Activity.
 */
package it.brasabex.mobipos_order.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.activities.TavoloActivity;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.TavoloSrz;

public class SelectContiDialog extends Dialog {

    private Context mContext;
    private LinearLayout contiLayout;
    /**
     * The tile builder reads this as the number of tiles, and the click handler overwrites it with
     * the chosen conto number before sending it to TavoloActivity.
     */
    private TavoloSrz thisTavolo;
    private DBHandler dbHandler;
    private CameriereSrz cameriere;

    private ImageButton btnAnnulla;

    /**
     * One listener is shared by every tile, so it tells tiles apart only by the tag, which holds
     * the tile's 1-based conto number.
     */
    View.OnClickListener contiClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the autoboxed newId set on each tile below, so the cast to Integer holds
            // for every tile this dialog builds.
            final int val = (Integer) v.getTag();
            thisTavolo.setnConto(val);
            final Intent intent = new Intent(mContext, TavoloActivity.class);
            intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);

            // When the waiter's flag asks for a password, TavoloActivity starts only after
            // LoginDialog is dismissed with a waiter; if it is dismissed without one, nothing
            // happens and this dialog stays open for another choice.
            if (cameriere.getAbilitatoChiediPasswordTavolo()) {
                final LoginDialog dialog = new LoginDialog(mContext);
                dialog.setOnDismissListener(d -> {
                    if (dialog.getCameriere() != null) {
                        // The waiter who logged in, not the one given to this dialog, is sent
                        // under SRZ_OBJ_CASSIERE.
                        intent.putExtra("SRZ_OBJ_CASSIERE", dialog.getCameriere());
                        mContext.startActivity(intent);
                        // Dismiss this dialog before finishing the host; the cast requires the
                        // Context to be an Activity.
                        dismiss();
                        ((Activity) mContext).finish();
                    }
                });
                dialog.show();
            } else {
                // Without the password flag, the waiter given to the constructor is sent under
                // SRZ_OBJ_CASSIERE.
                intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                mContext.startActivity(intent);
                dismiss();
                ((Activity) mContext).finish();
            }
        }
    };


    public SelectContiDialog(Context context, TavoloSrz tavolo, CameriereSrz cameriere) {
        super(context);

        this.mContext = context;
        this.thisTavolo = tavolo;
        this.cameriere = cameriere;

        dbHandler = new DBHandler(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_conto);

        contiLayout = findViewById(R.id.linearLayoutConti);

        btnAnnulla = findViewById(R.id.editAnnulla);
        btnAnnulla.setOnClickListener(v -> dismiss());

        // Tile sizes come from contiLayout.getWidth(), which is 0 until the layout has been
        // measured. A runnable posted before the view is attached runs after its first layout.
        contiLayout.post(() -> new ContiWorker(mContext).execute());
    }

    /**
     * Shows a non-cancelable progress dialog, builds the tile grid, then removes the progress
     * dialog in onPostExecute.
     */
    private class ContiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private Context mContext;
        private ProgressDialog pd;

        public ContiWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle("Attendere");
            pd.setMessage("Caricamento in corso...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ((Activity) mContext).runOnUiThread(() -> {

                    int orientation = mContext.getResources().getConfiguration().orientation;

                    LinearLayout tempLayout = new LinearLayout(mContext);
                    int divisor;
                    int size;
                    // divisor is the number of tiles per row; size is the text size used for both
                    // the label and the timer.
                    if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                        // Tablets show 8 tiles per row in landscape and 6 in portrait; phones
                        // always show 4.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

                    // One tile per conto, so a count of zero or less builds an empty grid.
                    for (int i = 0; i < thisTavolo.getnConto(); i++) {

                        // A new row starts every divisor tiles: 10 conti on a phone (divisor 4)
                        // give rows of 4, 4 and 2, and each tile goes into the row most recently
                        // created.
                        if (i % (divisor) == 0) {
                            tempLayout = new LinearLayout(mContext);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            tempLayout.setLayoutParams(layoutParams);
                            tempLayout.setBackgroundColor(mContext.getResources().getColor(R.color.WhiteSmoke));

                            contiLayout.addView(tempLayout);
                        }

                        // Conto numbers are 1-based, so tile i shows and is tagged with i + 1.
                        final int newId = i + 1;

                        LinearLayout carta = new LinearLayout(mContext);

                        // Each tile takes a 1/divisor share of the container width and is 3 px
                        // narrower than tall. For an 800 px container on a phone, 800 / 4 = 200,
                        // giving a 197 x 200 tile with 2 px margins.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contiLayout.getWidth() / (divisor) - 3, contiLayout.getWidth() / (divisor));
                        lp.setMargins(2, 2, 2, 2);
                        lp.gravity = Gravity.CENTER;
                        carta.setOrientation(LinearLayout.VERTICAL);
                        lp.weight = 0.0f;
                        carta.setLayoutParams(lp);
                        carta.setMinimumWidth(contiLayout.getWidth() / (divisor) - 3);
                        carta.setMinimumHeight(contiLayout.getWidth() / (divisor) - 3);

                        // The red background marks a conto the DBHandler occupancy query reports
                        // as taken; any other conto gets the normal background.
                        if (dbHandler.getOccupatoByTavoloSalaAndConto(thisTavolo.getIdTavolo(), thisTavolo.getIdSala(), newId))
                            carta.setBackground(mContext.getResources().getDrawable(R.drawable.selector_red_button_no_radius));
                        else
                            carta.setBackground(mContext.getResources().getDrawable(R.drawable.selector_cal_button_no_radius));
                        carta.setOnClickListener(contiClickHandler);

                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(contiLayout.getWidth() / (divisor) - 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp2.weight = 0.0f;

                        TextView sala = new TextView(mContext);
                        sala.setMaxLines(1);
                        sala.setPadding(3, 1, 3, 2);
                        sala.setTextSize(size);
                        sala.setWidth(tempLayout.getWidth() / (divisor) - 1);
                        sala.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        sala.setTypeface(sala.getTypeface(), Typeface.BOLD);
                        sala.setLayoutParams(lp2);
                        sala.setBackgroundColor(mContext.getResources().getColor(R.color.tran));
                        sala.setGravity(Gravity.CENTER);
                        sala.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke));
                        sala.setText("CONTO " + newId);

                        carta.setTag(newId);

                        carta.addView(sala);

                        // A timer is added only when DBHandler reports transmitted items for this
                        // conto and also returns a non-zero first-operation time; 0 means no time
                        // is known, so no timer is added.
                        if (dbHandler.thereIsSomethingYetTransmitt(thisTavolo.getIdTavolo(), thisTavolo.getIdSala(), newId)) {
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp1.weight = 0.0f;

                            long timeFromTrasm = dbHandler.getFirstOperationByTavoloAndSala(thisTavolo.getIdTavolo(), thisTavolo.getIdSala(), newId);
                            if (timeFromTrasm != 0) {
                                Chronometer chronometer = new Chronometer(mContext);
                                // Chronometer counts from an elapsedRealtime base, so the stored
                                // time, treated as wall-clock milliseconds, is shifted by the
                                // wall-clock minus uptime offset. With wall clock 1,000,000,
                                // uptime 400,000 and offset 600,000, a time of 970,000 becomes
                                // base 370,000, and the timer shows 00:30.
                                chronometer.setBase(timeFromTrasm - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                                chronometer.setPadding(2, 5, 2, 1);
                                chronometer.setTextSize(size);
                                chronometer.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                chronometer.setTypeface(chronometer.getTypeface(), Typeface.BOLD);
                                chronometer.setLayoutParams(lp1);
                                chronometer.setGravity(Gravity.CENTER);
                                chronometer.setTextColor(mContext.getResources().getColor(R.color.LightYellow1));
                                chronometer.start();
                                carta.addView(chronometer);
                            }
                        }
                        tempLayout.addView(carta);
                    }
                });

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The progress dialog is removed whatever the result.
         */
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }
    }
}

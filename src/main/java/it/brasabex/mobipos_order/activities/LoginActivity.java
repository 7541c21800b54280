/*
 * Shows a fullscreen numeric keypad for entering a waiter password, and on every creation starts a
 * background sync that fetches reference data from the server over a socket and replaces the
 * matching local tables. Keypad buttons build the password in the text field, and the sign-in
 * button looks the waiter up in the local database by that password. On a match, doLogin stores
 * the waiter's name as a preference and opens GestioneSaleActivity with the waiter object
 * attached. The DBHandler created in onCreate is shared by the sync task and doLogin, and closed
 * in onDestroy. The sync reports an integer code that decides whether a toast is shown.
 */
package it.brasabex.mobipos_order.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.dialogs.CustomDialog;
import it.brasabex.mobipos_order.logger.MainLogger;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Opened in onCreate and used both by SyncDataWorker on its background thread and by doLogin
     * on the UI thread, then closed in onDestroy.
     */
    private DBHandler dbHandler;
    private EditText edPassword;
    private ImageButton btnLogin;
    private Button buttonOne,buttonTwo,buttonThree,buttonFour,buttonFive,
                    buttonSix,buttonSeven,buttonEight,buttonNine,buttonZero;
    private ImageButton btnBackspace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.login_layout);
        // Only phones (isTablet false) get their orientation locked to NOSENSOR; tablets keep
        // sensor-driven rotation.
        if(!getResources().getBoolean(R.bool.isTablet))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        dbHandler = new DBHandler(this);
        edPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.signin);
        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonZero = findViewById(R.id.buttonZero);
        btnBackspace = findViewById(R.id.buttonBackspace);

        // One listener serves every keypad button and dispatches on the view id. Each digit case
        // trims the current text, appends its digit, then moves the cursor to the end so the next
        // digit lands after it: " 12" followed by a tap on 3 becomes "123" with the cursor at 3.
        final View.OnClickListener onClickListener = v -> {
            switch (v.getId()){
                case R.id.buttonOne: edPassword.setText(edPassword.getText().toString().trim()+"1"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonTwo: edPassword.setText(edPassword.getText().toString().trim()+"2"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonThree: edPassword.setText(edPassword.getText().toString().trim()+"3"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonFour: edPassword.setText(edPassword.getText().toString().trim()+"4"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonFive: edPassword.setText(edPassword.getText().toString().trim()+"5"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonSix: edPassword.setText(edPassword.getText().toString().trim()+"6"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonSeven: edPassword.setText(edPassword.getText().toString().trim()+"7"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonEight: edPassword.setText(edPassword.getText().toString().trim()+"8"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonNine: edPassword.setText(edPassword.getText().toString().trim()+"9"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonZero: edPassword.setText(edPassword.getText().toString().trim()+"0"); edPassword.setSelection(edPassword.getText().toString().trim().length()); break;
                case R.id.buttonBackspace:
                    // Backspace drops the last character when the trimmed text is longer than one
                    // character and otherwise clears the field: "123" becomes "12", and "1"
                    // becomes "".
                    if (edPassword.getText().toString().trim().length() > 1) {
                        edPassword.setText(edPassword.getText().toString().substring(0, (edPassword.getText().toString().length() - 1)));
                        edPassword.setSelection(edPassword.getText().toString().trim().length());
                    } else {
                        edPassword.setText("");
                        edPassword.setSelection(edPassword.getText().toString().trim().length());
                    }
                    break;
                // The login lookup runs directly on the UI thread.
                case R.id.signin: doLogin(); break;
            }
        };

        btnBackspace.setOnClickListener(onClickListener);
        btnLogin.setOnClickListener(onClickListener);
        buttonZero.setOnClickListener(onClickListener);
        buttonNine.setOnClickListener(onClickListener);
        buttonEight.setOnClickListener(onClickListener);
        buttonSeven.setOnClickListener(onClickListener);
        buttonSix.setOnClickListener(onClickListener);
        buttonFive.setOnClickListener(onClickListener);
        buttonFour.setOnClickListener(onClickListener);
        buttonThree.setOnClickListener(onClickListener);
        buttonTwo.setOnClickListener(onClickListener);
        buttonOne.setOnClickListener(onClickListener);
        // The sync runs each time onCreate runs, before the user has entered anything, so the
        // local tables used by the login lookup are refreshed first when the server answers.
        new SyncDataWorker(this).execute();
    }

    /**
     * Result codes: 0 means every received table was rewritten, -6 means at least one resync call
     * returned false, -1 means the server sent no reply, -3 means no connectivity or an
     * IOException, and -2 means any other exception. A reply that lacks one of the expected arrays
     * gives -2, because getJSONArray then throws a JSONException.
     */
    private class SyncDataWorker extends AsyncTask<Void,Integer,Integer>{
        private Context mContext;
        private ProgressDialog pd;

        public SyncDataWorker(Context context){
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled and shows no progress value; only onPostExecute
            // dismisses it.
            pd = new ProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.sync));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Without connectivity the task returns -3 and never opens the socket.
                if (Utils.checkConnectivity(mContext))
                {
                    ActivationObject ao = dbHandler.getActivationObject();
                    // The connection is built from the activation record stored in the local
                    // database.
                    SocketConnection socketConnection = new SocketConnection(ao);
                    socketConnection.connect();
                    JSONObject json = new JSONObject();
                    // The request is a JSON object holding a Header and a Token. The reply is
                    // expected to carry ten named arrays, read below one by one.
                    json.put("Header", "SYNCDATA_MOBI_REQUEST");
                    json.put("Token", "MOBIORDER_TOKEN_PLACEHOLDER");
                    JSONObject result = socketConnection.SendToServer(json);
                    // The socket is closed before any database work, so the reply is processed
                    // with no open connection.
                    socketConnection.disconnect();
                    if(result != null)
                    {
                        // A failed resync sets ret to -6 but does not stop the loop, so the
                        // remaining arrays are still applied.
                        int ret = 0;
                        JSONArray jArrayTab = result.getJSONArray("Tavoli");
                        // A table is erased only when the server sent a non-empty array for it, so
                        // an empty array leaves the existing local rows in place. The erase comes
                        // before the resync so the new rows replace the old ones instead of being
                        // added to them.
                        if(jArrayTab.length() > 0)
                        {
                            dbHandler.ereaseTavoli();
                            if(!dbHandler.resyncTavoli(jArrayTab))
                                ret = -6;
                        }
                        JSONArray jArraySale = result.getJSONArray("Sale");
                        if(jArraySale.length() > 0)
                        {
                            dbHandler.ereaseSale();
                            if(!dbHandler.resyncSale(jArraySale))
                                ret = -6;
                        }
                        JSONArray jArrayStp = result.getJSONArray("StpComande");
                        if(jArrayStp.length() > 0)
                        {
                            dbHandler.ereaseStpComande();
                            if(!dbHandler.resyncStpComande(jArrayStp))
                                ret = -6;
                        }
                        JSONArray jArrayCam = result.getJSONArray("Camerieri");
                        if(jArrayCam.length() > 0)
                        {
                            dbHandler.ereaseCamerieri();
                            if(!dbHandler.resyncCamerieri(jArrayCam))
                                ret = -6;
                        }
                        JSONArray jArrayProd = result.getJSONArray("Prodotti");
                        if(jArrayProd.length() > 0)
                        {
                            dbHandler.ereaseProdotti();
                            if(!dbHandler.resyncProdotti(jArrayProd))
                                ret = -6;
                        }
                        JSONArray jArrayVar = result.getJSONArray("Varianti");
                        if(jArrayVar.length() > 0)
                        {
                            dbHandler.ereaseVarianti();
                            if(!dbHandler.resyncVarianti(jArrayVar))
                                ret = -6;
                        }
                        JSONArray jArrayCommenti = result.getJSONArray("Commenti");
                        if(jArrayCommenti.length() > 0)
                        {
                            dbHandler.ereaseCommenti();
                            if(!dbHandler.resyncCommenti(jArrayCommenti))
                                ret = -6;
                        }
                        JSONArray jArrayFam = result.getJSONArray("Categorie");
                        if(jArrayFam.length() > 0)
                        {
                            dbHandler.ereaseCategorie();
                            if(!dbHandler.resyncCategorie(jArrayFam))
                                ret = -6;
                        }
                        JSONArray jArrayPrezzi = result.getJSONArray("Prezzi");
                        if(jArrayPrezzi.length() > 0)
                        {
                            dbHandler.ereasePrezziListino();
                            if(!dbHandler.resyncPrezziListino(jArrayPrezzi))
                                ret = -6;
                        }
                        JSONArray jArrayPulsantiProdotti = result.getJSONArray("PulsantiProdotti");
                        if(jArrayPulsantiProdotti.length() > 0)
                        {
                            dbHandler.ereasePulsanteProdotto();
                            if(!dbHandler.resyncPulsantiProdotto(jArrayPulsantiProdotti))
                                ret = -6;
                        }
                        // ret is 0 here unless at least one resync call returned false, in which
                        // case it is -6.
                        return ret;
                    }
                    else
                        return -1;
                }
                else
                    return -3;
            }catch (IOException e){
                e.printStackTrace();
                // Network failures are reported as -3, the same code as missing connectivity.
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            }catch (Exception ex){
                ex.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + ex.getMessage() + " - " + ex.getStackTrace());
                // Any non-IO failure, such as a missing JSON key or a database error, is reported
                // as -2.
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try{
                // Errors raised while dismissing the dialog are swallowed so that the result
                // handling below still runs.
                if(pd.isShowing())
                    pd.dismiss();
            }catch (Exception e){}
            // Codes -2, -3 and -6 show the err7 toast, while -1 and 0 show nothing. In every case
            // the activity stays open and login uses whatever data is in the local tables.
            switch (result){
                case -1:
                    break;
                case -2:
                case -3:
                case -6: Toast.makeText(mContext,getResources().getString(R.string.err7),Toast.LENGTH_SHORT).show();break;
                default: break;
            }
        }
    }

    /**
     * A blank password, after trimming, shows the lg2 warning. Otherwise the trimmed text is
     * matched against the stored waiters: no match shows lg3 and clears the field. A match saves
     * the waiter's name, opens the next screen and finishes this one, so pressing Back does not
     * return to the keypad.
     */
    private void doLogin() {
        if(edPassword.getText().toString().trim().length() == 0) {
            new CustomDialog(this, getResources().getString(R.string.warning),
                    getResources().getString(R.string.lg2), 1).show();
            edPassword.setText("");
        }
        else {
            CameriereSrz c = dbHandler.getCameriereByPsw(edPassword.getText().toString().trim());
            if (c != null) {
                // The name saved under LATEST_CAMERIERE is sent later by SplashScreen when it
                // checks the activation.
                Utils.SavePreference("LATEST_CAMERIERE", c.getNominativoCameriere(), this);
                dbHandler.getActivationObject();
                Intent i = new Intent(this, GestioneSaleActivity.class);
                // The next screen must read the waiter back with this same extra key.
                i.putExtra("SRZ_OBJ_CASSIERE", c);
                startActivity(i);
                finish();
            } else {
                new CustomDialog(this, getResources().getString(R.string.warning),
                        getResources().getString(R.string.lg3), 1).show();
                edPassword.setText("");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onDestroy runs without dbHandler ever having been
        // set.
        if (dbHandler != null)
            dbHandler.close();
    }
}

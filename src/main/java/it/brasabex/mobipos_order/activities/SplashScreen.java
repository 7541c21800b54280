/*
 * Decides at launch where the app goes: it first makes sure the runtime permissions are granted,
 * then reads the stored activation. With no activation it opens ConfigurationActivity; otherwise
 * it checks for internet access and, when online, asks a web service whether the activation is
 * still valid. The steps run in a chain: permissions, then handler, then CheckConnWorker, then
 * VerifyActivationWorker. Being offline or getting an unusable reply leads to LoginActivity, while
 * statuses -1 and -7 show a dialog that deletes the activation and closes the app. The DBHandler
 * opened in handler is shared by the workers and closed in onDestroy.
 */
package it.brasabex.mobipos_order.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.dialogs.ConfirmDialog;
import it.brasabex.mobipos_order.json.JSONParser;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    private DBHandler dbHandler;
    /**
     * onRequestPermissionsResult proceeds only for this request code; any other code finishes the
     * activity.
     */
    private static final int MYPERMISSION  = 78;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.splash_layout);
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // If even one of the seven permissions is missing, all seven are requested together, and
        // handler then runs only from onRequestPermissionsResult. If all are granted, handler runs
        // immediately.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED}, MYPERMISSION);
        } else
            handler();
    }

    /**
     * The database is opened here rather than in onCreate, so it is opened only after the
     * permissions are settled.
     */
    private void handler()
    {
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/Lato-LightItalic.ttf");
        TextView mText = findViewById(R.id.textView33);
        mText.setTypeface(mFont);
        dbHandler = new DBHandler(this);
        ActivationObject ao = dbHandler.getActivationObject();
        // Without a stored activation the app goes to ConfigurationActivity and this screen is
        // finished.
        if (ao != null)
            new CheckConnWorker().execute();
        else {
            Intent i = new Intent(this, ConfigurationActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // permitted starts true and turns false on any result that is not granted: six grants and
        // one denial finish the activity. If the request returns empty arrays, the loop does not
        // run, permitted stays true, and handler runs.
        boolean permitted = true;
        switch(requestCode){
            case MYPERMISSION:
                try{
                    for(int i = 0 ; i < permissions.length ; i ++){
                        Log.e("PERMISSION","P "+permissions[i] +" ? "+grantResults[i]);
                        if(grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            permitted = false;
                    }
                if(permitted)
                    handler();
                else
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dbHandler != null)
            dbHandler.close();
    }

    private class CheckConnWorker extends AsyncTask<Void, Boolean, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            try
            {
                // An exception thrown during the check counts as being offline.
                return Utils.internetAvailability();
            }catch (Exception exc){
                exc.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // When offline, activation is not verified and the app goes straight to login, which
            // works from the local tables.
            if (result) {
                new VerifyActivationWorker(SplashScreen.this).execute();
            }
            else {
                Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    private class VerifyActivationWorker extends AsyncTask<Void, Integer, Integer>
    {
        private Context mContext;

        public VerifyActivationWorker(Context context)
        {
            this.mContext = context;
        }

        @Override
        protected Integer doInBackground(Void... arg0)
        {
            ActivationObject ao = dbHandler.getActivationObject();
            try
            {
                if (ao != null)
                {
                    // The POST carries the stored auth code, a token, the current and old device
                    // ids, and the last waiter name saved by LoginActivity.
                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("authcode", ao.getAuthToken()));
                    pairs.add(new BasicNameValuePair("token", "MOBIORDER_TOKEN_PLACEHOLDER"));
                    pairs.add(new BasicNameValuePair("device_id", Utils.getDeviceId(mContext)));
                    pairs.add(new BasicNameValuePair("old_device_id", Utils.getOldDeviceId(mContext)));
                    pairs.add(new BasicNameValuePair("latest_cameriere",
                            (String) Utils.LoadPreferences("LATEST_CAMERIERE", mContext, "string")));
                    JSONParser jparser = JSONParser.getInstance();
                    JSONObject json = jparser.makeHttpRequest("http://" + ao.getEndPoint() + "/ws/v43/order.api.php/android/risto/checkactivation",
                            "POST", pairs, 1500);
                    if (json != null)
                    {
                        // A reply without a status key throws a JSONException, which the catch
                        // below turns into -6.
                        int status = json.getInt("status");
                        return status;
                    }
                    else {
                        // -6 covers a missing reply, a missing activation and any exception, and
                        // it leads to the login screen.
                        return -6;
                    }
                }
                else {
                    return -6;
                }
            }catch (Exception exc){
                exc.printStackTrace();
                return -6;
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            try{
                switch (result)
                {
                    // For -7 and -1 the dialog cannot be dismissed except through Ok. Ok deletes
                    // the activation and finishes, so the next launch finds no activation and
                    // opens ConfigurationActivity.
                    case -7:
                    case -1:
                        ConfirmDialog cd = new ConfirmDialog(mContext);
                        cd.setTitle(getResources().getString(R.string.warning));
                        cd.setSubtitle(getResources().getString(R.string.sp1));
                        cd.setCancelable(false);
                        cd.setIcon(R.drawable.ic_dialog_error);
                        cd.setPositiveButton("Ok", v -> {
                            dbHandler.deleteActivation();
                            finish();
                        });
                        cd.show();
                        break;
                    case 0:
                    case -2:
                    case -3:
                    case -6:
                        // These codes all continue to login; the activation is kept.
                        Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                        break;
                    // Any other status, such as 1, starts no activity, so the splash screen stays
                    // showing.
                    default: break;
                }
            }catch (Exception exc){
                exc.printStackTrace();
            }
        }
    }
}

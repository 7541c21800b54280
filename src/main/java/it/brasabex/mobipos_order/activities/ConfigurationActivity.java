/*
 * Collects the server address, activation code and optional end point, and can scan the local
 * Wi-Fi subnet for hosts that accept a TCP connection on SocketConnection.DEFAULT_PORT. The scan
 * runs in CercaServerWorker: onPreExecute reads the device address on the UI thread,
 * doInBackground probes the hosts in parallel, and onPostExecute refills serverTrovati, the list
 * the adapter was built on. Tapping a found server copies its address into the server field. Salva
 * checks the fields, writes them through DBHandler and hands control back to SplashScreen.
 */
package it.brasabex.mobipos_order.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.ListViewServerAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.dialogs.CustomDialog;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.models.ServerMobiPOS;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * First-run set-up: server address, activation code and end point are stored as the one
 * activation row, then SplashScreen starts again and runs its usual check.
 */
public class ConfigurationActivity extends Activity {

    /**
     * Connect timeout for each probe, in milliseconds, as Socket.connect takes it.
     */
    private static final int SCAN_TIMEOUT = 200;

    private DBHandler dbHandler;
    private EditText edServer;
    private EditText edCodice;
    private EditText edEndPoint;
    private ListView listServer;
    /**
     * The same list instance is given to the adapter in onCreate, so each scan refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<ServerMobiPOS> serverTrovati = new ArrayList<>();
    private ListViewServerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_configuration);
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Held for the activity's life and closed in onDestroy.
        dbHandler = new DBHandler(this);

        edServer = findViewById(R.id.edServer);
        edCodice = findViewById(R.id.edCodice);
        edEndPoint = findViewById(R.id.edEndPoint);
        listServer = findViewById(R.id.listServer);
        Button btnCerca = findViewById(R.id.btnCerca);
        Button btnSalva = findViewById(R.id.btnSalva);

        adapter = new ListViewServerAdapter(this, serverTrovati);
        listServer.setAdapter(adapter);
        // A found server fills the address; it listens on the default port, so none is added.
        listServer.setOnItemClickListener((parent, view, position, id) -> {
            ServerMobiPOS s = adapter.getItem(position);
            if (s != null)
                edServer.setText(s.getHostAddress());
        });

        // A fresh worker on every tap, since an AsyncTask instance can be executed only once.
        btnCerca.setOnClickListener(v -> new CercaServerWorker(this).execute());
        btnSalva.setOnClickListener(v -> salva());
    }

    private void salva() {
        String server = edServer.getText().toString().trim();
        String codice = edCodice.getText().toString().trim();
        String endPoint = edEndPoint.getText().toString().trim();
        // Only the server and the code are required; an empty end point is saved as an empty
        // string.
        if (server.length() == 0 || codice.length() == 0) {
            new CustomDialog(this, getResources().getString(R.string.warning),
                    getResources().getString(R.string.cf1), 1).show();
            return;
        }
        // saveActivation logs and swallows its own failures, so SplashScreen is started even when
        // nothing was written.
        dbHandler.saveActivation(new ActivationObject(server, codice, endPoint));
        Intent i = new Intent(this, SplashScreen.class);
        startActivity(i);
        // finish takes this screen off the back stack once the new activation is stored.
        finish();
    }

    /**
     * Tries SocketConnection.DEFAULT_PORT on every address of the Wi-Fi /24. The device's address
     * comes from WifiManager only; with none (0) nothing is scanned.
     */
    private class CercaServerWorker extends AsyncTask<Void, Void, ArrayList<ServerMobiPOS>> {
        private Context mContext;
        private ProgressDialog pd;
        private int ip;

        public CercaServerWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Read here on the UI thread and kept in ip for doInBackground; a missing Wi-Fi
            // service or missing connection info gives 0.
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ip = (wm != null && wm.getConnectionInfo() != null) ? wm.getConnectionInfo().getIpAddress() : 0;
            pd = new ProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.cf2));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected ArrayList<ServerMobiPOS> doInBackground(Void... voids) {
            ArrayList<ServerMobiPOS> trovati = new ArrayList<>();
            // With no address the empty list goes to onPostExecute, which then clears any results
            // from an earlier scan.
            if (ip == 0)
                return trovati;
            // The int is little-endian: the lowest byte is the first octet.
            final String rete = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".";
            // At most 32 probes run at once, so a sweep where no host answers takes about eight
            // timeout rounds (254 / 32), not 254.
            ExecutorService executor = Executors.newFixedThreadPool(32);
            try {
                List<Future<ServerMobiPOS>> prove = new ArrayList<>();
                // Host numbers 1 to 254 of the /24; 0 and 255 are skipped.
                for (int h = 1; h < 255; h++) {
                    final String indirizzo = rete + h;
                    prove.add(executor.submit(() -> {
                        // try-with-resources closes every probe socket. Any connect failure,
                        // whether a timeout or a refusal, makes the task return null, so only
                        // hosts that accept a connection get past this block.
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(indirizzo, SocketConnection.DEFAULT_PORT), SCAN_TIMEOUT);
                        } catch (Exception e) {
                            return null;
                        }
                        // getByName on a numeric address does no DNS query; getHostName may do a
                        // reverse lookup, and returns the address text when no name resolves.
                        InetAddress addr = InetAddress.getByName(indirizzo);
                        return new ServerMobiPOS(addr.getHostName(), addr.getHostAddress());
                    }));
                }
                // Results are gathered in submission order, so the list comes out by ascending
                // host number. An exception thrown inside a task reaches f.get() as an
                // ExecutionException; the outer catch logs it and the servers gathered up to then
                // are still returned.
                for (Future<ServerMobiPOS> f : prove) {
                    ServerMobiPOS s = f.get();
                    if (s != null)
                        trovati.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // shutdownNow stops the pool and interrupts probes still running, for example
                // after an early exit from the loop above.
                executor.shutdownNow();
            }
            return trovati;
        }

        @Override
        protected void onPostExecute(ArrayList<ServerMobiPOS> result) {
            // Any exception from dismissing the dialog is ignored, so the results below are still
            // shown.
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {}
            // Replaces the previous scan's results entirely, including with an empty list.
            serverTrovati.clear();
            serverTrovati.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHandler != null)
            dbHandler.close();
    }
}

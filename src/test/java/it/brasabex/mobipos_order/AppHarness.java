package it.brasabex.mobipos_order;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import android.widget.EditText;

import it.brasabex.mobipos_order.activities.LoginActivity;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;
import stubs.pos.PosServerStub;

/** The host's part of a run: the POS stand-in, the Wi-Fi address, AsyncTasks, and the screens that the app starts. */
public final class AppHarness {

    public static final String[] PERMESSI = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED};

    /** The stand-in's port: the app's default one, unless a run sets pos.port. */
    public static final int PORTA = Integer.getInteger("pos.port", SocketConnection.DEFAULT_PORT);

    private static final AtomicInteger inCorso = new AtomicInteger();
    private static final ExecutorService esecutore = Executors.newSingleThreadExecutor();

    private AppHarness() { }

    /** AsyncTasks run on a real thread, counted so that {@link #attendi()} knows when they are done. */
    public static void installa() {
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            inCorso.incrementAndGet();
            esecutore.execute(() -> {
                try { r.run(); } finally { inCorso.decrementAndGet(); }
            });
        });
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            org.robolectric.shadow.api.Shadow.<ShadowWifiInfo>extract(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) { throw new RuntimeException(e); }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The user accepts the permissions that SplashScreen asks for. */
    public static void concedi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMESSI);
    }

    /** Runs the main looper and the AsyncTasks until both are idle. */
    public static void attendi() {
        long fine = System.currentTimeMillis() + 30000;
        int quiete = 0;
        while (System.currentTimeMillis() < fine && quiete < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inCorso.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) quiete++;
            else quiete = 0;
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
        }
    }

    /** The stand-in with the data file of stubs/, logging to a file of its own, on the app's default port. */
    public static PosServerStub avviaServer(File log) throws Exception {
        PosServerStub server = new PosServerStub(new File("stubs/pos-data.json").getAbsolutePath(), log.getAbsolutePath());
        server.start(PORTA);
        return server;
    }

    public static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
        T a = Robolectric.buildActivity(classe, intent).setup().get();
        attendi();
        return a;
    }

    /** The screen that the app started last, built and brought to the front; null when none was started. */
    public static Activity prossima() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) // the system's permission dialog
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return avvia(c, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activation row that the configuration screen saves, pointing the app at the stand-in. */
    public static void attiva() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.saveActivation(new ActivationObject("127.0.0.1:" + PORTA, "CODICE-PROVA", "127.0.0.1:1"));
        db.close();
    }

    /** Login screen (which syncs from the stand-in) and a PIN typed on its keypad; the rooms screen when it is right. */
    public static Activity accedi(String pin) {
        LoginActivity login = avvia(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.password)).setText(pin);
        login.findViewById(R.id.signin).performClick();
        attendi();
        return login.isFinishing() ? prossima() : login;
    }

    /** Taps the tile of a table on the rooms screen (the room chosen first by its button text). */
    public static void tocca(Activity sale, String sala, String tavolo) {
        View b = cerca(sale.findViewById(R.id.linearSale), sala);
        if (b != null) clicca(b);
        clicca(cerca(sale.findViewById(R.id.linearTavoli), tavolo));
    }

    /** A tap on a text: the nearest view from it up that listens for clicks gets it. */
    public static void clicca(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        attendi();
    }

    /** The first view under v whose text starts with the given one. */
    public static View cerca(View v, String testo) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(testo)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = cerca(((ViewGroup) v).getChildAt(i), testo);
                if (t != null) return t;
            }
        return null;
    }

    /** The visible texts of a view tree, one a line. */
    public static String testi(View v) {
        StringBuilder sb = new StringBuilder();
        raccogli(v, sb);
        return sb.toString();
    }

    private static void raccogli(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) raccogli(((ViewGroup) v).getChildAt(i), sb);
    }

    public static void screenshot(View v, File png) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package it.brasabex.mobipos_order.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import it.brasabex.mobipos_order.R;
import it.brasabex.serializable.MovimentoRistoSrz;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: dates, number formats with a comma decimal mark,
 * preferences, alerts, category colours, connectivity and device ids.
 */
public class Utils {

    // Every preference is kept in this one file, read and written with the same typed getter and
    // putter.
    private static final String PREFS_NAME = "mobipos_order_prefs";

    // Reachability probe of the internet: a well-known host name, resolved and connected to
    // within this time.
    private static final String PROBE_HOST = "connectivitycheck.gstatic.com";
    private static final int PROBE_PORT = 80;
    private static final int PROBE_TIMEOUT_MS = 1500;

    private Utils() {
    }

    /**
     * The current date and time as "yyyy-MM-dd HH:mm:ss". A formatter is made per call because
     * SimpleDateFormat is not thread-safe and this runs on background threads too.
     */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Two decimals, rounded half up, with a comma as decimal mark and no grouping, whatever the
     * device locale: 12.5 gives "12,50" and -1.5 gives "-1,50".
     */
    public static String decimalFormat(double value) {
        return formatDecimals(value, 2);
    }

    /**
     * A whole number without decimals: 2 gives "2".
     */
    public static String decimalFormat(int value) {
        return String.valueOf(value);
    }

    /**
     * Three decimals, rounded half up, with a comma as decimal mark: 0.5 gives "0,500".
     */
    public static String ThreeDecimalFormat(double value) {
        return formatDecimals(value, 3);
    }

    private static String formatDecimals(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP)
                .toPlainString().replace('.', ',');
    }

    /**
     * Reads a decimal written with a comma or a dot. Empty text, or text that is not a number,
     * counts as 0.
     */
    public static double zeroIfEmptyDouble(String s) {
        if (s == null || s.trim().length() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(replaceComma(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads a whole number. Empty text, or text that is not a whole number, counts as 1.
     */
    public static int oneIfEmptyint(String s) {
        if (s == null || s.trim().length() == 0) {
            return 1;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Replaces every comma with a dot, so Double.parseDouble reads a comma decimal mark.
     */
    public static String replaceComma(String s) {
        return s.replace(',', '.');
    }

    /**
     * Sorts the rows in place by turn. Rows are swapped only when the first has a strictly higher
     * turn, so rows of the same turn keep their order.
     */
    public static void bubbleMovimentiSort(ArrayList<MovimentoRistoSrz> list) {
        for (int end = list.size() - 1; end > 0; end--) {
            boolean swapped = false;
            for (int i = 0; i < end; i++) {
                MovimentoRistoSrz a = list.get(i);
                MovimentoRistoSrz b = list.get(i + 1);
                if (a.getnTurno() > b.getnTurno()) {
                    list.set(i, b);
                    list.set(i + 1, a);
                    swapped = true;
                }
            }
            if (!swapped) {
                break;
            }
        }
    }

    /**
     * MD5 of the UTF-8 bytes of s as 32 lower-case hexadecimal characters. A null s gives "".
     */
    public static String md5FromString(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads a saved preference of type "int", "string" or "boolean". When nothing was saved under
     * key it gives 0, "" or false. Any other type gives null.
     */
    public static Object LoadPreferences(String key, Context context, String type) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        switch (type) {
            case "int":
                return prefs.getInt(key, 0);
            case "string":
                return prefs.getString(key, "");
            case "boolean":
                return prefs.getBoolean(key, false);
            default:
                return null;
        }
    }

    public static void SavePreference(String key, int value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void SavePreference(String key, String value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void SavePreference(String key, boolean value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Shows a modal alert on top of the caller, which stays open. Its one OK button closes only
     * the alert; flag tells whether Back or a touch outside may close it too.
     */
    public static void showAlertDialog(String message, String title, Context context, boolean flag, int iconResId) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconResId)
                .setCancelable(flag)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The button selector for a category's button template: "RED" and "GREEN" have their own,
     * anything else (null too) gets the default one.
     */
    public static int translateSelectorButtonCategory(String buttonTemplate) {
        switch (normalizeTemplate(buttonTemplate)) {
            case "RED":
                return R.drawable.selector_red_button;
            case "GREEN":
                return R.drawable.selector_green_button;
            default:
                return R.drawable.selector_cal_button;
        }
    }

    /**
     * A light "#RRGGBB" colour for a product button of a category, matching the hue of the
     * category's selector; anything else (null too) gets light grey.
     */
    public static String translateColorButtonCategory(String buttonTemplate) {
        switch (normalizeTemplate(buttonTemplate)) {
            case "RED":
                return "#F5B7B1";
            case "GREEN":
                return "#ABEBC6";
            default:
                return "#D3D3D3";
        }
    }

    private static String normalizeTemplate(String buttonTemplate) {
        return buttonTemplate == null ? "" : buttonTemplate.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * True when the device has an active, connected network. A local check with no network I/O,
     * so it can run on the UI thread.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkConnectivity(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when a well-known internet host can be resolved and reached by TCP within about
     * 1.5 seconds; false on any failure. Network I/O: call it off the UI thread.
     */
    public static boolean internetAvailability() {
        FutureTask<Boolean> probe = new FutureTask<>(() -> {
            try (Socket socket = new Socket()) {
                // The name is resolved here, on the probe thread, so a slow lookup is cut by the
                // wait below.
                socket.connect(new InetSocketAddress(PROBE_HOST, PROBE_PORT), PROBE_TIMEOUT_MS);
                return true;
            }
        });
        Thread thread = new Thread(probe, "internet-probe");
        thread.setDaemon(true);
        thread.start();
        try {
            return probe.get(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            probe.cancel(true);
            return false;
        }
    }

    /**
     * The device's ANDROID_ID, or "" when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address (which Android 6 and later report as 02:00:00:00:00:00), or "" when it
     * cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getOldDeviceId(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return "";
            }
            WifiInfo info = wm.getConnectionInfo();
            if (info == null || info.getMacAddress() == null) {
                return "";
            }
            return info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}

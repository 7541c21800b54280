/*
 * Creates the schema and wraps every read and write the app makes on it, turning cursors into
 * model objects and server JSON arrays into rows. Server-side tables are refilled at login by
 * pairing each erease method with its resync. Order rows are written locally with trasmesso 0 and
 * remote_id 0; updateDataInsMovimentiRistoByTavoloSalaNCont stamps them before sending,
 * updatePrintStatusByTavoloAndSala marks them transmitted, and ereaseMovimentiTrasmessi followed
 * by resyncMovimentiRemoti swaps them for the server's copies. Variant rows ('V') and comment rows
 * ('C') point through riferimento at their product row, whose riferimento is its own _id; the
 * quantity, turn and delete methods rely on that link. Writes of several statements run in one
 * transaction, so a failure leaves the tables as before.
 */
package it.brasabex.mobipos_order.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.models.Messaggio;
import it.brasabex.mobipos_order.models.Prodotto;
import it.brasabex.mobipos_order.models.PulsanteProdotto;
import it.brasabex.mobipos_order.models.Turno;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.CommentoSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.ProdottoSrz;
import it.brasabex.serializable.RaggruppamentoPulsanteSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.StpComandaSrz;
import it.brasabex.serializable.TavoloSrz;
import it.brasabex.serializable.VarianteSrz;

/**
 * The app's SQLite store. One table per *Table interface (tb_aliquote excluded: nothing reads or
 * writes it). The tables filled by the login sync keep the server id in _id (cl_prezzi excepted);
 * the local tables number their rows themselves.
 *
 * Each screen opens its own instance and closes it in onDestroy. Every method asks the helper for
 * the database on each call and closes only its cursors, so several instances and threads can work
 * at the same time. No method throws: failures come back as false, -1, 0, null or an empty list.
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String TAG = "DBHandler";

    public static final String DB_NAME = "mobipos_order.db";
    /**
     * Raising this makes the helper call onUpgrade at the next open, which drops and rebuilds
     * every table.
     */
    public static final int DB_VERSION = 1;

    /**
     * The format written by Utils.today(); datains is read back with it.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String MR = MovimentiRistoTable.TABLE_NAME;

    /**
     * Rows of a conto in display order: by turn, the coperti first in their turn, the rows already
     * sent before the new ones, and each product followed by its variants and comments (they carry
     * the product's id in riferimento, and are inserted after it).
     */
    private static final String ORDINE_MOVIMENTI = MovimentiRistoTable.CL_NTURNO + ", "
            + "CASE WHEN " + MovimentiRistoTable.CL_TIPO + " = 'O' THEN 0 ELSE 1 END, "
            + "CASE WHEN " + MovimentiRistoTable.CL_TRASMESSO + " <> 0 THEN 0 ELSE 1 END, "
            + MovimentiRistoTable.CL_RIFERIMENTO + ", " + MovimentiRistoTable._ID;

    /**
     * Placeholders in the order table, room, conto; every caller binds args(idTavolo, idSala,
     * nConto) in that order. Rows of another conto of the same table never match.
     */
    private static final String WHERE_CONTO = MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND "
            + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_NCONTO + " = ?";

    /**
     * The database file is created or opened lazily, on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public DBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. Tables filled by the server declare
     * INTEGER PRIMARY KEY without AUTOINCREMENT so the server's id can be written into _id; the
     * local tables use AUTOINCREMENT, so SQLite never hands out the id of a deleted row again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + ActivationTable.TABLE_NAME + " ("
                + ActivationTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ActivationTable.CL_SERVER_ADDRESS + " TEXT, "
                + ActivationTable.CL_AUTHTOKEN + " TEXT, "
                + ActivationTable.CL_ENDPOINT + " TEXT)");

        db.execSQL("CREATE TABLE " + CamerieriTable.TABLE_NAME + " ("
                + CamerieriTable._ID + " INTEGER PRIMARY KEY, "
                + CamerieriTable.CL_DESCRIZIONE + " TEXT, "
                + CamerieriTable.CL_ALTRI_TAVOLI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_ANNULLO_COMANDE + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_PASSWORD + " TEXT, "
                + CamerieriTable.CL_PRECONTO + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_SVUOTA_TAVOLI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_DIVIDI_TAVOLI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_SPOSTA_TAVOLI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_UNISCI_TAVOLI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_MESSAGGI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_MODIFICA_PRODOTTO + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_ELIMINA_PRODOTTO + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_RISTAMPA_COMANDA + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_STAMPA_TURNI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_CHIEDI_PASSWORD_TAVOLO + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_MESSAGGI_PERSONALIZZATI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_VARIANTI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_VARIANTI_PERSONALIZZATE + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_COMMENTI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_COMMENTI_PERSONALIZZATI + " INTEGER DEFAULT 0, "
                + CamerieriTable.CL_TURNI + " INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + CommentiPersonalizzatiTable.TABLE_NAME + " ("
                + CommentiPersonalizzatiTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CommentiPersonalizzatiTable.CL_DESCRIZIONE + " TEXT)");

        db.execSQL("CREATE TABLE " + CommentiTable.TABLE_NAME + " ("
                + CommentiTable._ID + " INTEGER PRIMARY KEY, "
                + CommentiTable.CL_DESCRIZIONE + " TEXT)");

        db.execSQL("CREATE TABLE " + MessaggiTable.TABLE_NAME + " ("
                + MessaggiTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MessaggiTable.CL_DESCRIZIONE + " TEXT)");

        // Order rows of every table and conto. A fresh local row has nconto and nturno 1 and
        // trasmesso and remote_id 0 unless given. Because of AUTOINCREMENT, a riferimento left
        // pointing at a deleted row can never match a row inserted later.
        db.execSQL("CREATE TABLE " + MovimentiRistoTable.TABLE_NAME + " ("
                + MovimentiRistoTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MovimentiRistoTable.CL_TIPO + " TEXT NOT NULL, "
                + MovimentiRistoTable.CL_ID_PRODOTTO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO + " TEXT, "
                + MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO_ECR + " TEXT, "
                + MovimentiRistoTable.CL_ID_IVA + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_COLORE + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_TAGLIA + " TEXT, "
                + MovimentiRistoTable.CL_BARCODE + " TEXT, "
                + MovimentiRistoTable.CL_SCONTO + " REAL DEFAULT 0, "
                + MovimentiRistoTable.CL_QTY + " REAL DEFAULT 0, "
                + MovimentiRistoTable.CL_PREZZO + " REAL DEFAULT 0, "
                + MovimentiRistoTable.CL_PREZZO_SCONTATO + " REAL DEFAULT 0, "
                + MovimentiRistoTable.CL_TOTALE + " REAL DEFAULT 0, "
                + MovimentiRistoTable.CL_ID_LISTINO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_DATAINS + " TEXT, "
                + MovimentiRistoTable.CL_DATAVAR + " TEXT, "
                + MovimentiRistoTable.CL_ID_CASSIERE + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_STAMPATO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_RIFERIMENTO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_INCONTO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_FIDELITY + " TEXT, "
                + MovimentiRistoTable.CL_NCONTO + " INTEGER DEFAULT 1, "
                + MovimentiRistoTable.CL_ID_TAVOLO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_ID_SALA + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_NTURNO + " INTEGER DEFAULT 1, "
                + MovimentiRistoTable.CL_TRASMESSO + " INTEGER DEFAULT 0, "
                + MovimentiRistoTable.CL_REMOTE_ID + " INTEGER DEFAULT 0)");

        // No unique key on product and list, so the same pair can be stored twice;
        // getPriceByProductId then takes the lowest _id and getProductsBy lists the product once.
        db.execSQL("CREATE TABLE " + PriceTable.TABLE_NAME + " ("
                + PriceTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PriceTable.CL_ID_PRODOTTO + " INTEGER, "
                + PriceTable.CL_ID_LISTINO + " INTEGER, "
                + PriceTable.CL_IMPORTO + " REAL DEFAULT 0, "
                + PriceTable.CL_SCONTO1 + " REAL DEFAULT 0, "
                + PriceTable.CL_SCONTO2 + " REAL DEFAULT 0, "
                + PriceTable.CL_SCONTO3 + " REAL DEFAULT 0, "
                + PriceTable.CL_SCONTO4 + " REAL DEFAULT 0, "
                + PriceTable.IVATO + " INTEGER DEFAULT 0)");

        // The server's product id is the primary key, so button rows and price rows join on _id
        // through their id_prodotto columns.
        db.execSQL("CREATE TABLE " + ProductsTable.TABLE_NAME + " ("
                + ProductsTable._ID + " INTEGER PRIMARY KEY, "
                + ProductsTable.CL_CODICE + " TEXT, "
                + ProductsTable.CL_DESCRIZIONE + " TEXT, "
                + ProductsTable.CL_DESCRIZIONE_SCONTRINO + " TEXT, "
                + ProductsTable.CL_ID_IVA + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ID_CATEGORIA + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ID_UM + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ESCLUDI_FISCALE + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ABILITATO + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_SCORTA_MIN + " REAL DEFAULT 0, "
                + ProductsTable.CL_SCORTA_MAX + " REAL DEFAULT 0, "
                + ProductsTable.CL_ESISTENZA + " REAL DEFAULT 0, "
                + ProductsTable.CL_PEZZIXCONF + " REAL DEFAULT 0, "
                + ProductsTable.CL_PESO + " REAL DEFAULT 0, "
                + ProductsTable.CL_NOTE + " TEXT, "
                + ProductsTable.CL_SHOW_AS_BUTTON + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_CAT1 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_CAT2 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_CAT3 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_CAT4 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_CAT5 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_IMAGEBUTTON + " TEXT, "
                + ProductsTable.CL_ID_STP_COMANDA1 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ID_STP_COMANDA2 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ID_STP_COMANDA3 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ID_STP_COMANDA4 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_ID_STP_COMANDA5 + " INTEGER DEFAULT 0, "
                + ProductsTable.CL_A_PESO + " INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + PulsantiProdottiTable.TABLE_NAME + " ("
                + PulsantiProdottiTable._ID + " INTEGER PRIMARY KEY, "
                + PulsantiProdottiTable.CL_ID_PRODOTTO + " INTEGER, "
                + PulsantiProdottiTable.CL_TEMPLATE + " TEXT, "
                + PulsantiProdottiTable.CL_ORDINAMENTO + " INTEGER DEFAULT 0, "
                + PulsantiProdottiTable.CL_ID_CATEGORIA + " INTEGER, "
                + PulsantiProdottiTable.CL_RIGA_VUOTA + " INTEGER DEFAULT 0, "
                + PulsantiProdottiTable.CL_FOREGROUND_COLOUR + " TEXT)");

        db.execSQL("CREATE TABLE " + RaggruppamentoPulsantiTable.TABLE_NAME + " ("
                + RaggruppamentoPulsantiTable._ID + " INTEGER PRIMARY KEY, "
                + RaggruppamentoPulsantiTable.CL_DESCRIZIONE + " TEXT, "
                + RaggruppamentoPulsantiTable.CL_BUTTON_TEMPLATE + " TEXT, "
                + RaggruppamentoPulsantiTable.CL_ORDINAMENTO + " INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + SaleTable.TABLE_NAME + " ("
                + SaleTable._ID + " INTEGER PRIMARY KEY, "
                + SaleTable.CL_DESCRIZIONE + " TEXT, "
                + SaleTable.CL_COPERTO + " REAL DEFAULT 0, "
                + SaleTable.CL_ID_LISTINO + " INTEGER DEFAULT 0, "
                + SaleTable.CL_ID_PUNTO_VENDITA + " INTEGER DEFAULT 0, "
                + SaleTable.CL_COPERTO_OBBLIGATORIO + " INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + StpComandeTable.TABLE_NAME + " ("
                + StpComandeTable._ID + " INTEGER PRIMARY KEY, "
                + StpComandeTable.CL_DESCRIZIONE + " TEXT, "
                + StpComandeTable.CL_ID_MODELLO_COMANDA + " INTEGER DEFAULT 0, "
                + StpComandeTable.CL_IP_ADDRESS + " TEXT, "
                + StpComandeTable.CL_ID_PUNTO_CASSA + " INTEGER DEFAULT 0, "
                + StpComandeTable.CL_REPORT_TYPE + " INTEGER DEFAULT 0, "
                + StpComandeTable.CL_TEXT_SIZE + " INTEGER DEFAULT 0, "
                + StpComandeTable.CL_BEEP + " INTEGER DEFAULT 0)");

        // num_conti defaults to 1 and is overwritten by resyncTavoli and updateContiTavolo; stato
        // is the value the room screen colours its tiles by.
        db.execSQL("CREATE TABLE " + TavoliTable.TABLE_NAME + " ("
                + TavoliTable._ID + " INTEGER PRIMARY KEY, "
                + TavoliTable.CL_DESCRIZIONE + " TEXT, "
                + TavoliTable.CL_FORMA + " INTEGER DEFAULT 0, "
                + TavoliTable.CL_STATO + " INTEGER DEFAULT 0, "
                + TavoliTable.CL_ID_SALA + " INTEGER, "
                + TavoliTable.CL_NUM_CONTI + " INTEGER DEFAULT 1, "
                + TavoliTable.CL_ID_UNITO_SORGENTE + " INTEGER DEFAULT 0, "
                + TavoliTable.CL_ID_UNITO_DESTINATARIO + " INTEGER DEFAULT 0, "
                + TavoliTable.CL_ORDINAMENTO + " INTEGER DEFAULT 0)");

        // A single category column; leggiVarianti pads the other eight slots with 0 to union these
        // rows with the server variants.
        db.execSQL("CREATE TABLE " + VariantiPersonalizzateTable.TABLE_NAME + " ("
                + VariantiPersonalizzateTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + VariantiPersonalizzateTable.CL_DESCRIZIONE + " TEXT, "
                + VariantiPersonalizzateTable.CL_NEGATIVO + " INTEGER DEFAULT 0, "
                + VariantiPersonalizzateTable.CL_IMPORTO + " REAL DEFAULT 0, "
                + VariantiPersonalizzateTable.CL_ID_CATEGORIA + " INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + VariantiTable.TABLE_NAME + " ("
                + VariantiTable._ID + " INTEGER PRIMARY KEY, "
                + VariantiTable.CL_DESCRIZIONE + " TEXT, "
                + VariantiTable.CL_NEGATIVO + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_IMPORTO + " REAL DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA2 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA3 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA4 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA5 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA6 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA7 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA8 + " INTEGER DEFAULT 0, "
                + VariantiTable.CL_ID_CATEGORIA9 + " INTEGER DEFAULT 0)");
    }

    /**
     * Only version 1 exists. A later version rebuilds everything: the server tables come back with
     * the next login sync, the local ones (rows not yet sent, messages, personal comments and
     * variants, activation) are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Must name every table onCreate creates: its CREATE TABLE statements have no IF NOT
        // EXISTS, so a table left behind would make the rebuild throw.
        String[] tabelle = {ActivationTable.TABLE_NAME, CamerieriTable.TABLE_NAME,
                CommentiPersonalizzatiTable.TABLE_NAME, CommentiTable.TABLE_NAME, MessaggiTable.TABLE_NAME,
                MovimentiRistoTable.TABLE_NAME, PriceTable.TABLE_NAME, ProductsTable.TABLE_NAME,
                PulsantiProdottiTable.TABLE_NAME, RaggruppamentoPulsantiTable.TABLE_NAME, SaleTable.TABLE_NAME,
                StpComandeTable.TABLE_NAME, TavoliTable.TABLE_NAME, VariantiPersonalizzateTable.TABLE_NAME,
                VariantiTable.TABLE_NAME};
        for (String t : tabelle) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }

    // Helpers

    private static String[] args(Object... valori) {
        // Each value becomes text through String.valueOf; compared with an INTEGER or REAL column,
        // SQLite converts it back by the column's affinity, so args(5) matches the stored 5. A
        // null value becomes the four-letter text "null".
        String[] a = new String[valori.length];
        for (int i = 0; i < valori.length; i++) {
            a[i] = String.valueOf(valori[i]);
        }
        return a;
    }

    /**
     * getColumnIndexOrThrow throws when the column is not in the cursor; each caller's catch turns
     * that into its own failure value.
     */
    private static int getInt(Cursor c, String col) {
        return c.getInt(c.getColumnIndexOrThrow(col));
    }

    private static long getLong(Cursor c, String col) {
        return c.getLong(c.getColumnIndexOrThrow(col));
    }

    private static double getDouble(Cursor c, String col) {
        return c.getDouble(c.getColumnIndexOrThrow(col));
    }

    private static String getString(Cursor c, String col) {
        return c.getString(c.getColumnIndexOrThrow(col));
    }

    private static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * True when the query returns at least one row.
     */
    private boolean esiste(String table, String where, String[] whereArgs) {
        // Selects the constant 1 with LIMIT 1, so at most one row is fetched however many match. A
        // failed query reads as false, the same as no match.
        Cursor c = null;
        try {
            c = getReadableDatabase().query(table, new String[]{"1"}, where, whereArgs, null, null, null, "1");
            return c.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "esiste: " + e.getMessage());
            return false;
        } finally {
            close(c);
        }
    }

    /**
     * The first column of the query's first row as a number; 0 when there is no row, the value is
     * NULL or the query fails.
     */
    private double numero(String sql, String[] whereArgs) {
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, whereArgs);
            // Example: SUM or MAX over no rows gives one row holding NULL, which becomes 0 here;
            // an empty result, a zero sum and a failed query all read as 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0;
        } catch (Exception e) {
            Log.e(TAG, "numero: " + e.getMessage());
            return 0;
        } finally {
            close(c);
        }
    }

    private void svuota(String table) {
        try {
            // A null where clause deletes all rows. Errors are only logged, so the caller gets no
            // signal of a failure.
            getWritableDatabase().delete(table, null, null);
        } catch (Exception e) {
            Log.e(TAG, "svuota " + table + ": " + e.getMessage());
        }
    }

    /**
     * Turns one JSON element into the values of one row.
     */
    private interface Convertitore {
        /**
         * converti may throw; resync catches that and rolls back the whole batch.
         */
        ContentValues converti(JSONObject o) throws Exception;
    }

    /**
     * Inserts one row per element in a single transaction; any failure rolls all of them back.
     */
    private boolean resync(String table, JSONArray array, Convertitore convertitore) {
        // Only inserts: the caller must first empty the table with the matching erease method, or
        // a row whose _id already exists makes insertOrThrow throw and every insert of the batch
        // roll back. A null array fails the same way and returns false.
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "resync " + table + ": " + e.getMessage());
            return false;
        }
        // The transaction starts only once the database is open, so the finally block always ends
        // a transaction that was begun.
        db.beginTransaction();
        try {
            for (int i = 0; i < array.length(); i++) {
                db.insertOrThrow(table, null, convertitore.converti(array.getJSONObject(i)));
            }
            // Without this call endTransaction rolls back, which is how any exception in the loop
            // undoes the inserts already made.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "resync " + table + ": " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static MovimentoRistoSrz leggiMovimento(Cursor c) {
        // Arguments follow the MovimentoRistoSrz constructor's parameter order, which differs from
        // the table's column order. remote_id is not read here; getRemoteIdByMovimento fetches it.
        return new MovimentoRistoSrz(
                getLong(c, MovimentiRistoTable._ID),
                getInt(c, MovimentiRistoTable.CL_ID_PRODOTTO),
                getInt(c, MovimentiRistoTable.CL_ID_IVA),
                getInt(c, MovimentiRistoTable.CL_COLORE),
                getInt(c, MovimentiRistoTable.CL_ID_LISTINO),
                getInt(c, MovimentiRistoTable.CL_ID_CASSIERE),
                getInt(c, MovimentiRistoTable.CL_STAMPATO),
                getLong(c, MovimentiRistoTable.CL_RIFERIMENTO),
                getInt(c, MovimentiRistoTable.CL_INCONTO),
                getInt(c, MovimentiRistoTable.CL_ID_TAVOLO),
                getInt(c, MovimentiRistoTable.CL_ID_SALA),
                getString(c, MovimentiRistoTable.CL_TIPO),
                getString(c, MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO),
                getString(c, MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO_ECR),
                getString(c, MovimentiRistoTable.CL_TAGLIA),
                getString(c, MovimentiRistoTable.CL_BARCODE),
                getDouble(c, MovimentiRistoTable.CL_SCONTO),
                getDouble(c, MovimentiRistoTable.CL_QTY),
                getDouble(c, MovimentiRistoTable.CL_PREZZO),
                getDouble(c, MovimentiRistoTable.CL_PREZZO_SCONTATO),
                getDouble(c, MovimentiRistoTable.CL_TOTALE),
                getString(c, MovimentiRistoTable.CL_DATAINS),
                getString(c, MovimentiRistoTable.CL_DATAVAR),
                getString(c, MovimentiRistoTable.CL_FIDELITY),
                getInt(c, MovimentiRistoTable.CL_NCONTO),
                getInt(c, MovimentiRistoTable.CL_NTURNO),
                getInt(c, MovimentiRistoTable.CL_TRASMESSO));
    }

    /**
     * Rows come out in ORDINE_MOVIMENTI order. On failure the result is null rather than empty,
     * and each public caller decides how to treat that.
     */
    private ArrayList<MovimentoRistoSrz> leggiMovimenti(String where, String[] whereArgs) {
        ArrayList<MovimentoRistoSrz> lista = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(MR, MovimentiRistoTable.COLUMNS, where, whereArgs, null, null, ORDINE_MOVIMENTI);
            while (c.moveToNext()) {
                lista.add(leggiMovimento(c));
            }
            return lista;
        } catch (Exception e) {
            Log.e(TAG, "leggiMovimenti: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    private static ProdottoSrz leggiProdottoSrz(Cursor c) {
        // Reads by column name, so it serves the plain product query and also the joins whose
        // product columns colonneProdotto renames back to their plain names.
        return new ProdottoSrz(
                getInt(c, ProductsTable._ID),
                getString(c, ProductsTable.CL_CODICE),
                getString(c, ProductsTable.CL_DESCRIZIONE),
                getString(c, ProductsTable.CL_DESCRIZIONE_SCONTRINO),
                getInt(c, ProductsTable.CL_ID_IVA),
                getInt(c, ProductsTable.CL_ID_CATEGORIA),
                getInt(c, ProductsTable.CL_ID_UM),
                getInt(c, ProductsTable.CL_ESCLUDI_FISCALE),
                getInt(c, ProductsTable.CL_ABILITATO),
                getDouble(c, ProductsTable.CL_SCORTA_MIN),
                getDouble(c, ProductsTable.CL_SCORTA_MAX),
                getDouble(c, ProductsTable.CL_ESISTENZA),
                getDouble(c, ProductsTable.CL_PEZZIXCONF),
                getDouble(c, ProductsTable.CL_PESO),
                getString(c, ProductsTable.CL_NOTE),
                getInt(c, ProductsTable.CL_SHOW_AS_BUTTON),
                getInt(c, ProductsTable.CL_CAT1),
                getInt(c, ProductsTable.CL_CAT2),
                getInt(c, ProductsTable.CL_CAT3),
                getInt(c, ProductsTable.CL_CAT4),
                getInt(c, ProductsTable.CL_CAT5),
                getString(c, ProductsTable.CL_IMAGEBUTTON),
                getInt(c, ProductsTable.CL_A_PESO));
    }

    /**
     * "p.col AS col" for every product column, so the joins below read them by their plain names.
     */
    private static String colonneProdotto(String alias) {
        StringBuilder sb = new StringBuilder();
        // Example with alias p and columns a and b: "p.a AS a, p.b AS b"; the separator goes
        // before every column but the first.
        for (String col : ProductsTable.COLUMNS) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(alias).append('.').append(col).append(" AS ").append(col);
        }
        return sb.toString();
    }

    // Activation

    public ActivationObject getActivationObject() {
        Cursor c = null;
        try {
            // Newest row by _id, limited to one. saveActivation keeps a single row, so this is
            // that row, or null before any set-up.
            c = getReadableDatabase().query(ActivationTable.TABLE_NAME, ActivationTable.COLUMNS, null, null, null, null,
                    ActivationTable._ID + " DESC", "1");
            if (c.moveToFirst()) {
                return new ActivationObject(getString(c, ActivationTable.CL_SERVER_ADDRESS),
                        getString(c, ActivationTable.CL_AUTHTOKEN),
                        getString(c, ActivationTable.CL_ENDPOINT));
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "getActivationObject: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * Replaces the one activation row.
     */
    public void saveActivation(ActivationObject ao) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "saveActivation: " + e.getMessage());
            return;
        }
        db.beginTransaction();
        try {
            // Delete and insert share one transaction: if the insert fails, the old activation row
            // is kept instead of the table being left empty. A null ao fails inside the try and is
            // only logged.
            db.delete(ActivationTable.TABLE_NAME, null, null);
            ContentValues cv = new ContentValues();
            cv.put(ActivationTable.CL_SERVER_ADDRESS, ao.getServerAddress());
            cv.put(ActivationTable.CL_AUTHTOKEN, ao.getAuthToken());
            cv.put(ActivationTable.CL_ENDPOINT, ao.getEndPoint());
            db.insertOrThrow(ActivationTable.TABLE_NAME, null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "saveActivation: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public void deleteActivation() {
        // After this getActivationObject returns null until saveActivation runs again.
        svuota(ActivationTable.TABLE_NAME);
    }

    // Waiters

    /**
     * The waiter whose password is exactly the given text, or null.
     */
    public CameriereSrz getCameriereByPsw(String password) {
        Cursor c = null;
        try {
            // Equality uses SQLite's default binary collation, so the match is case-sensitive.
            // With two waiters on the same password, ORDER BY _id LIMIT 1 returns the lower id. A
            // null password is searched as the text "null".
            c = getReadableDatabase().query(CamerieriTable.TABLE_NAME, CamerieriTable.COLUMNS,
                    CamerieriTable.CL_PASSWORD + " = ?", args(password), null, null, CamerieriTable._ID, "1");
            if (c.moveToFirst()) {
                return new CameriereSrz(
                        getInt(c, CamerieriTable._ID),
                        getString(c, CamerieriTable.CL_DESCRIZIONE),
                        getInt(c, CamerieriTable.CL_ALTRI_TAVOLI),
                        getInt(c, CamerieriTable.CL_ANNULLO_COMANDE),
                        getString(c, CamerieriTable.CL_PASSWORD),
                        getInt(c, CamerieriTable.CL_PRECONTO),
                        getInt(c, CamerieriTable.CL_SVUOTA_TAVOLI),
                        getInt(c, CamerieriTable.CL_DIVIDI_TAVOLI),
                        getInt(c, CamerieriTable.CL_SPOSTA_TAVOLI),
                        getInt(c, CamerieriTable.CL_UNISCI_TAVOLI),
                        getInt(c, CamerieriTable.CL_MESSAGGI),
                        getInt(c, CamerieriTable.CL_MODIFICA_PRODOTTO),
                        getInt(c, CamerieriTable.CL_ELIMINA_PRODOTTO),
                        getInt(c, CamerieriTable.CL_RISTAMPA_COMANDA),
                        getInt(c, CamerieriTable.CL_STAMPA_TURNI),
                        getInt(c, CamerieriTable.CL_CHIEDI_PASSWORD_TAVOLO),
                        getInt(c, CamerieriTable.CL_MESSAGGI_PERSONALIZZATI),
                        getInt(c, CamerieriTable.CL_VARIANTI),
                        getInt(c, CamerieriTable.CL_VARIANTI_PERSONALIZZATE),
                        getInt(c, CamerieriTable.CL_COMMENTI),
                        getInt(c, CamerieriTable.CL_COMMENTI_PERSONALIZZATI),
                        getInt(c, CamerieriTable.CL_TURNI));
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "getCameriereByPsw: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    // Rooms and tables

    private static SalaSrz leggiSala(Cursor c) {
        return new SalaSrz(
                getInt(c, SaleTable._ID),
                getString(c, SaleTable.CL_DESCRIZIONE),
                getDouble(c, SaleTable.CL_COPERTO),
                getInt(c, SaleTable.CL_ID_LISTINO),
                getInt(c, SaleTable.CL_ID_PUNTO_VENDITA),
                getInt(c, SaleTable.CL_COPERTO_OBBLIGATORIO));
    }

    private static TavoloSrz leggiTavolo(Cursor c) {
        return new TavoloSrz(
                getInt(c, TavoliTable._ID),
                getString(c, TavoliTable.CL_DESCRIZIONE),
                getInt(c, TavoliTable.CL_FORMA),
                getInt(c, TavoliTable.CL_STATO),
                getInt(c, TavoliTable.CL_ID_SALA),
                getInt(c, TavoliTable.CL_NUM_CONTI),
                getInt(c, TavoliTable.CL_ID_UNITO_SORGENTE),
                getInt(c, TavoliTable.CL_ID_UNITO_DESTINATARIO),
                getInt(c, TavoliTable.CL_ORDINAMENTO));
    }

    public SalaSrz getSalaById(int idSala) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(SaleTable.TABLE_NAME, SaleTable.COLUMNS, SaleTable._ID + " = ?",
                    args(idSala), null, null, null);
            // Null both when no room has the id and when the read fails.
            return c.moveToFirst() ? leggiSala(c) : null;
        } catch (Exception e) {
            Log.e(TAG, "getSalaById: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * Every room, in _id order.
     */
    public ArrayList<SalaSrz> getSale() {
        ArrayList<SalaSrz> sale = new ArrayList<>();
        Cursor c = null;
        try {
            // On failure the list holds the rooms read so far, possibly none; it is never null.
            c = getReadableDatabase().query(SaleTable.TABLE_NAME, SaleTable.COLUMNS, null, null, null, null, SaleTable._ID);
            while (c.moveToNext()) {
                sale.add(leggiSala(c));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSale: " + e.getMessage());
        } finally {
            close(c);
        }
        return sale;
    }

    /**
     * The stored table; its nConto is the number of conti (num_conti).
     */
    public TavoloSrz getTavoloById(int idTavolo) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(TavoliTable.TABLE_NAME, TavoliTable.COLUMNS, TavoliTable._ID + " = ?",
                    args(idTavolo), null, null, null);
            // Null both when no table has the id and when the read fails.
            return c.moveToFirst() ? leggiTavolo(c) : null;
        } catch (Exception e) {
            Log.e(TAG, "getTavoloById: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * The tables of one room, by ordinamento then _id.
     */
    public ArrayList<TavoloSrz> getTavoliBySala(int idSala) {
        ArrayList<TavoloSrz> tavoli = new ArrayList<>();
        Cursor c = null;
        try {
            // With idSala -1, the value GestioneSaleActivity holds before any room is known,
            // nothing matches and the list is empty.
            c = getReadableDatabase().query(TavoliTable.TABLE_NAME, TavoliTable.COLUMNS, TavoliTable.CL_ID_SALA + " = ?",
                    args(idSala), null, null, TavoliTable.CL_ORDINAMENTO + ", " + TavoliTable._ID);
            while (c.moveToNext()) {
                tavoli.add(leggiTavolo(c));
            }
        } catch (Exception e) {
            Log.e(TAG, "getTavoliBySala: " + e.getMessage());
        } finally {
            close(c);
        }
        return tavoli;
    }

    /**
     * The value comes first: (stato, idTavolo, idSala).
     */
    public void updateStatoTavolo(int stato, int idTavolo, int idSala) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(TavoliTable.CL_STATO, stato);
            // Matches on table and room together. Failures are only logged and nothing is
            // returned, so the caller cannot see whether a row changed.
            getWritableDatabase().update(TavoliTable.TABLE_NAME, cv,
                    TavoliTable._ID + " = ? AND " + TavoliTable.CL_ID_SALA + " = ?", args(idTavolo, idSala));
        } catch (Exception e) {
            Log.e(TAG, "updateStatoTavolo: " + e.getMessage());
        }
    }

    /**
     * Sets how many conti the table is split into; true when the table was found and updated.
     */
    public boolean updateContiTavolo(int idTavolo, int idSala, int numConti) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(TavoliTable.CL_NUM_CONTI, numConti);
            // update returns the number of rows changed; 0 means no table with that id in that
            // room, so false.
            return getWritableDatabase().update(TavoliTable.TABLE_NAME, cv,
                    TavoliTable._ID + " = ? AND " + TavoliTable.CL_ID_SALA + " = ?", args(idTavolo, idSala)) > 0;
        } catch (Exception e) {
            Log.e(TAG, "updateContiTavolo: " + e.getMessage());
            return false;
        }
    }

    // Catalogue

    /**
     * The button groups (tb_categorie), by ordinamento then _id. Null only when the read fails.
     */
    public ArrayList<RaggruppamentoPulsanteSrz> getCategorie() {
        ArrayList<RaggruppamentoPulsanteSrz> categorie = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(RaggruppamentoPulsantiTable.TABLE_NAME, RaggruppamentoPulsantiTable.COLUMNS,
                    null, null, null, null, RaggruppamentoPulsantiTable.CL_ORDINAMENTO + ", " + RaggruppamentoPulsantiTable._ID);
            while (c.moveToNext()) {
                String descrizione = getString(c, RaggruppamentoPulsantiTable.CL_DESCRIZIONE);
                // A NULL description becomes an empty string; the button template is passed on as
                // read, null included.
                categorie.add(new RaggruppamentoPulsanteSrz(
                        getInt(c, RaggruppamentoPulsantiTable._ID),
                        descrizione == null ? "" : descrizione,
                        getString(c, RaggruppamentoPulsantiTable.CL_BUTTON_TEMPLATE),
                        getInt(c, RaggruppamentoPulsantiTable.CL_ORDINAMENTO)));
            }
            return categorie;
        } catch (Exception e) {
            Log.e(TAG, "getCategorie: " + e.getMessage());
            // Rows read before a failure are discarded: the caller gets null, unlike getSale,
            // which keeps them.
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * The product buttons of one group, in button order, each product carrying its button. Only
     * buttons whose product exists are returned. A missing background becomes the one-character
     * "no own colour" value "0", and a missing text colour black, so the screen never parses an
     * empty colour.
     */
    public ArrayList<Prodotto> getProductsAndPulsanteByCategory(int idCategoria) {
        ArrayList<Prodotto> prodotti = new ArrayList<>();
        Cursor c = null;
        try {
            // Inner join: a button whose product row is missing is left out. The button columns
            // get pp_ aliases so they cannot collide with product columns of the same name when
            // read by name.
            String sql = "SELECT " + colonneProdotto("p") + ", "
                    + "pp." + PulsantiProdottiTable._ID + " AS pp_id, "
                    + "pp." + PulsantiProdottiTable.CL_ID_PRODOTTO + " AS pp_id_prodotto, "
                    + "pp." + PulsantiProdottiTable.CL_TEMPLATE + " AS pp_template, "
                    + "pp." + PulsantiProdottiTable.CL_ORDINAMENTO + " AS pp_ordinamento, "
                    + "pp." + PulsantiProdottiTable.CL_ID_CATEGORIA + " AS pp_id_categoria, "
                    + "pp." + PulsantiProdottiTable.CL_RIGA_VUOTA + " AS pp_riga_vuota, "
                    + "pp." + PulsantiProdottiTable.CL_FOREGROUND_COLOUR + " AS pp_foreground_colour"
                    + " FROM " + PulsantiProdottiTable.TABLE_NAME + " pp"
                    + " JOIN " + ProductsTable.TABLE_NAME + " p ON p." + ProductsTable._ID + " = pp." + PulsantiProdottiTable.CL_ID_PRODOTTO
                    + " WHERE pp." + PulsantiProdottiTable.CL_ID_CATEGORIA + " = ?"
                    + " ORDER BY pp." + PulsantiProdottiTable.CL_ORDINAMENTO + ", pp." + PulsantiProdottiTable._ID;
            c = getReadableDatabase().rawQuery(sql, args(idCategoria));
            while (c.moveToNext()) {
                String sfondo = getString(c, "pp_template");
                if (sfondo == null || sfondo.trim().isEmpty()) {
                    sfondo = "0";
                }
                String testo = getString(c, "pp_foreground_colour");
                if (testo == null || testo.trim().isEmpty()) {
                    testo = "#000000";
                }
                PulsanteProdotto pulsante = new PulsanteProdotto(
                        getInt(c, "pp_id"),
                        getInt(c, "pp_id_prodotto"),
                        sfondo,
                        getInt(c, "pp_ordinamento"),
                        getInt(c, "pp_id_categoria"),
                        getInt(c, "pp_riga_vuota"),
                        testo);
                // A NULL product description becomes an empty string; the other text columns go
                // into Prodotto as read, nulls included.
                String descrizione = getString(c, ProductsTable.CL_DESCRIZIONE);
                prodotti.add(new Prodotto(
                        getInt(c, ProductsTable._ID),
                        getString(c, ProductsTable.CL_CODICE),
                        descrizione == null ? "" : descrizione,
                        getString(c, ProductsTable.CL_DESCRIZIONE_SCONTRINO),
                        getInt(c, ProductsTable.CL_ID_IVA),
                        getInt(c, ProductsTable.CL_ID_CATEGORIA),
                        getInt(c, ProductsTable.CL_ID_UM),
                        getInt(c, ProductsTable.CL_ESCLUDI_FISCALE),
                        getInt(c, ProductsTable.CL_ABILITATO),
                        getDouble(c, ProductsTable.CL_SCORTA_MIN),
                        getDouble(c, ProductsTable.CL_SCORTA_MAX),
                        getDouble(c, ProductsTable.CL_ESISTENZA),
                        getDouble(c, ProductsTable.CL_PEZZIXCONF),
                        getDouble(c, ProductsTable.CL_PESO),
                        getString(c, ProductsTable.CL_NOTE),
                        getInt(c, ProductsTable.CL_SHOW_AS_BUTTON),
                        getInt(c, ProductsTable.CL_CAT1),
                        getInt(c, ProductsTable.CL_CAT2),
                        getInt(c, ProductsTable.CL_CAT3),
                        getInt(c, ProductsTable.CL_CAT4),
                        getInt(c, ProductsTable.CL_CAT5),
                        getString(c, ProductsTable.CL_IMAGEBUTTON),
                        getInt(c, ProductsTable.CL_A_PESO),
                        pulsante));
            }
            return prodotti;
        } catch (Exception e) {
            Log.e(TAG, "getProductsAndPulsanteByCategory: " + e.getMessage());
            // Null, not an empty list, on failure; the rows read so far are dropped.
            return null;
        } finally {
            close(c);
        }
    }

    public ProdottoSrz getProductById(int idProdotto) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(ProductsTable.TABLE_NAME, ProductsTable.COLUMNS, ProductsTable._ID + " = ?",
                    args(idProdotto), null, null, null);
            return c.moveToFirst() ? leggiProdottoSrz(c) : null;
        } catch (Exception e) {
            Log.e(TAG, "getProductById: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * Products priced in the given list whose description or code contains the text (any case;
     * empty text = all), by description, each with its price in getPrice().
     */
    public ArrayList<ProdottoSrz> getProductsBy(String textToSearch, int idListino) {
        ArrayList<ProdottoSrz> prodotti = new ArrayList<>();
        Cursor c = null;
        try {
            // The trimmed text is wrapped in % on both sides: "pa" becomes "%pa%", and null or
            // blank becomes "%%", which matches every non-NULL description or code. SQLite's LIKE
            // ignores case for ASCII letters only, and a % or _ typed in the search acts as a
            // wildcard.
            String testo = "%" + (textToSearch == null ? "" : textToSearch.trim()) + "%";
            String sql = "SELECT " + colonneProdotto("p") + ", pr." + PriceTable.CL_IMPORTO + " AS pr_importo"
                    + " FROM " + ProductsTable.TABLE_NAME + " p"
                    + " JOIN " + PriceTable.TABLE_NAME + " pr ON pr." + PriceTable.CL_ID_PRODOTTO + " = p." + ProductsTable._ID
                    + " AND pr." + PriceTable.CL_ID_LISTINO + " = ?"
                    + " WHERE p." + ProductsTable.CL_DESCRIZIONE + " LIKE ? OR p." + ProductsTable.CL_CODICE + " LIKE ?"
                    + " GROUP BY p." + ProductsTable._ID
                    + " ORDER BY p." + ProductsTable.CL_DESCRIZIONE + ", p." + ProductsTable._ID;
            // Arguments follow the placeholders: the list id in the JOIN first, then the text for
            // description and again for code. GROUP BY on the product id keeps one row per product
            // even when the list holds several price rows for it.
            c = getReadableDatabase().rawQuery(sql, args(idListino, testo, testo));
            while (c.moveToNext()) {
                ProdottoSrz p = leggiProdottoSrz(c);
                // The joined price goes onto the object; ListViewProductsAdapter shows this value.
                p.setPrice(getDouble(c, "pr_importo"));
                prodotti.add(p);
            }
            return prodotti;
        } catch (Exception e) {
            Log.e(TAG, "getProductsBy: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * The product's price in the given list, 0 when it has none.
     */
    public double getPriceByProductId(int idProdotto, int idListino) {
        // ORDER BY _id LIMIT 1 takes the first stored price when the pair is stored twice; a
        // missing price, a NULL amount and a failed query all give 0.
        return numero("SELECT " + PriceTable.CL_IMPORTO + " FROM " + PriceTable.TABLE_NAME + " WHERE " + PriceTable.CL_ID_PRODOTTO
                + " = ? AND " + PriceTable.CL_ID_LISTINO + " = ? ORDER BY " + PriceTable._ID + " LIMIT 1", args(idProdotto, idListino));
    }

    // Variants, comments, messages

    private ArrayList<VarianteSrz> leggiVarianti(String filtroServer, String filtroPersonali, String[] whereArgs) {
        ArrayList<VarianteSrz> varianti = new ArrayList<>();
        Cursor c = null;
        try {
            // The personal variants have one category slot; the other eight read as 0.
            String sql = "SELECT " + VariantiTable._ID + ", " + VariantiTable.CL_DESCRIZIONE + ", " + VariantiTable.CL_NEGATIVO + ", "
                    + VariantiTable.CL_IMPORTO + ", " + VariantiTable.CL_ID_CATEGORIA + ", " + VariantiTable.CL_ID_CATEGORIA2 + ", "
                    + VariantiTable.CL_ID_CATEGORIA3 + ", " + VariantiTable.CL_ID_CATEGORIA4 + ", " + VariantiTable.CL_ID_CATEGORIA5 + ", "
                    + VariantiTable.CL_ID_CATEGORIA6 + ", " + VariantiTable.CL_ID_CATEGORIA7 + ", " + VariantiTable.CL_ID_CATEGORIA8 + ", "
                    + VariantiTable.CL_ID_CATEGORIA9
                    + " FROM " + VariantiTable.TABLE_NAME + " WHERE " + filtroServer
                    + " UNION ALL SELECT " + VariantiPersonalizzateTable._ID + ", " + VariantiPersonalizzateTable.CL_DESCRIZIONE + ", "
                    + VariantiPersonalizzateTable.CL_NEGATIVO + ", " + VariantiPersonalizzateTable.CL_IMPORTO + ", "
                    + VariantiPersonalizzateTable.CL_ID_CATEGORIA + ", 0, 0, 0, 0, 0, 0, 0, 0"
                    + " FROM " + VariantiPersonalizzateTable.TABLE_NAME + " WHERE " + filtroPersonali
                    + " ORDER BY 2, 1";
            // whereArgs must hold the values of both filters in placeholder order, the server
            // filter's first. ORDER BY 2, 1 sorts the union by description, then by id. The two
            // tables number their ids separately, so a server variant and a personal one can share
            // an id.
            c = getReadableDatabase().rawQuery(sql, whereArgs);
            while (c.moveToNext()) {
                // Columns are read by position, in the select-list order above: id, description,
                // negativo, importo, then the nine category slots.
                varianti.add(new VarianteSrz(c.getInt(0), c.getString(1), c.getInt(2), c.getDouble(3), c.getInt(4),
                        c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12)));
            }
            return varianti;
        } catch (Exception e) {
            Log.e(TAG, "leggiVarianti: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * Server and personal variants whose description contains the text, by description. The
     * negativo flag is the dialog's mode, not a filter: both dialogs list every variant and price
     * them by the row's own negativo.
     */
    public ArrayList<VarianteSrz> getAllVarianti(boolean negativo, String textToSearch) {
        String testo = "%" + (textToSearch == null ? "" : textToSearch.trim()) + "%";
        return leggiVarianti(VariantiTable.CL_DESCRIZIONE + " LIKE ?",
                VariantiPersonalizzateTable.CL_DESCRIZIONE + " LIKE ?", args(testo, testo));
    }

    /**
     * As getAllVarianti, limited to the variants that list the category in any of their slots.
     */
    public ArrayList<VarianteSrz> getAllVariantiByIdCat(int idCategoria, boolean negativo, String textToSearch) {
        String testo = "%" + (textToSearch == null ? "" : textToSearch.trim()) + "%";
        // The category is bound as text; the CAST makes it compare as a number against the nine
        // integer slots. Example: idCategoria 7 matches a server variant whose fourth slot holds
        // 7. The personal table compares its single column with = ?, where column affinity
        // converts the text. Arguments follow the placeholders: text, category, text, category.
        String cat = String.valueOf(idCategoria);
        return leggiVarianti(VariantiTable.CL_DESCRIZIONE + " LIKE ? AND CAST(? AS INTEGER) IN (" + VariantiTable.CL_ID_CATEGORIA + ", "
                        + VariantiTable.CL_ID_CATEGORIA2 + ", " + VariantiTable.CL_ID_CATEGORIA3 + ", " + VariantiTable.CL_ID_CATEGORIA4 + ", "
                        + VariantiTable.CL_ID_CATEGORIA5 + ", " + VariantiTable.CL_ID_CATEGORIA6 + ", " + VariantiTable.CL_ID_CATEGORIA7 + ", "
                        + VariantiTable.CL_ID_CATEGORIA8 + ", " + VariantiTable.CL_ID_CATEGORIA9 + ")",
                VariantiPersonalizzateTable.CL_DESCRIZIONE + " LIKE ? AND " + VariantiPersonalizzateTable.CL_ID_CATEGORIA + " = ?",
                new String[]{testo, cat, testo, cat});
    }

    /**
     * Saves a personal variant the way the server sends its own: the description without the
     * "+ "/"- " prefix the dialog adds, and a positive amount with the negativo flag. VariantiDialog
     * then adds the prefix and the sign again when the variant is reused.
     */
    public void newVariantePersonalizzata(VarianteSrz variante) {
        try {
            // Example: "- onion" with importo -0.5 is stored as "onion" with 0.5 and the variant's
            // negativo flag unchanged. Only one leading "+ " or "- " is removed, and a null
            // description is stored empty.
            String descrizione = variante.getDescrizioneVariante() == null ? "" : variante.getDescrizioneVariante();
            if (descrizione.startsWith("+ ") || descrizione.startsWith("- ")) {
                descrizione = descrizione.substring(2);
            }
            ContentValues cv = new ContentValues();
            cv.put(VariantiPersonalizzateTable.CL_DESCRIZIONE, descrizione.trim());
            cv.put(VariantiPersonalizzateTable.CL_NEGATIVO, variante.getNegativo());
            cv.put(VariantiPersonalizzateTable.CL_IMPORTO, Math.abs(variante.getImporto()));
            cv.put(VariantiPersonalizzateTable.CL_ID_CATEGORIA, variante.getIdCategoria());
            // insert reports a failed row by returning -1 instead of throwing, so only exceptions
            // from other steps reach the catch.
            getWritableDatabase().insert(VariantiPersonalizzateTable.TABLE_NAME, null, cv);
        } catch (Exception e) {
            Log.e(TAG, "newVariantePersonalizzata: " + e.getMessage());
        }
    }

    /**
     * Server and personal comments whose description contains the text, by description.
     */
    public ArrayList<CommentoSrz> getAllCommenti(String textToSearch) {
        ArrayList<CommentoSrz> commenti = new ArrayList<>();
        Cursor c = null;
        try {
            String testo = "%" + (textToSearch == null ? "" : textToSearch.trim()) + "%";
            // Same union scheme as leggiVarianti: server and personal comments together, sorted by
            // description and then id, with ids that may repeat across the two tables.
            String sql = "SELECT " + CommentiTable._ID + ", " + CommentiTable.CL_DESCRIZIONE + " FROM " + CommentiTable.TABLE_NAME
                    + " WHERE " + CommentiTable.CL_DESCRIZIONE + " LIKE ?"
                    + " UNION ALL SELECT " + CommentiPersonalizzatiTable._ID + ", " + CommentiPersonalizzatiTable.CL_DESCRIZIONE
                    + " FROM " + CommentiPersonalizzatiTable.TABLE_NAME
                    + " WHERE " + CommentiPersonalizzatiTable.CL_DESCRIZIONE + " LIKE ?"
                    + " ORDER BY 2, 1";
            c = getReadableDatabase().rawQuery(sql, args(testo, testo));
            while (c.moveToNext()) {
                commenti.add(new CommentoSrz(c.getInt(0), c.getString(1)));
            }
            return commenti;
        } catch (Exception e) {
            Log.e(TAG, "getAllCommenti: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    public void newCommentoPersonalizzato(CommentoSrz commento) {
        try {
            ContentValues cv = new ContentValues();
            // Stored as given, with no duplicate check, unlike newMessaggio.
            cv.put(CommentiPersonalizzatiTable.CL_DESCRIZIONE, commento.getDescrizioneCommento());
            getWritableDatabase().insert(CommentiPersonalizzatiTable.TABLE_NAME, null, cv);
        } catch (Exception e) {
            Log.e(TAG, "newCommentoPersonalizzato: " + e.getMessage());
        }
    }

    /**
     * The stored messages, the most recent first.
     */
    public ArrayList<Messaggio> getAllMessages() {
        ArrayList<Messaggio> messaggi = new ArrayList<>();
        Cursor c = null;
        try {
            // Newest first by _id. A message sent again keeps its first position, since
            // newMessaggio does not insert it twice.
            c = getReadableDatabase().query(MessaggiTable.TABLE_NAME, MessaggiTable.COLUMNS, null, null, null, null,
                    MessaggiTable._ID + " DESC");
            while (c.moveToNext()) {
                messaggi.add(new Messaggio(getString(c, MessaggiTable.CL_DESCRIZIONE)));
            }
            return messaggi;
        } catch (Exception e) {
            Log.e(TAG, "getAllMessages: " + e.getMessage());
            return null;
        } finally {
            close(c);
        }
    }

    /**
     * Stores a sent message. Re-sending a stored message (the usual way to pick one) does not
     * store it twice.
     */
    public void newMessaggio(Messaggio messaggio) {
        try {
            // The match is exact and case-sensitive; any difference in the text, spaces included,
            // stores a new row.
            if (esiste(MessaggiTable.TABLE_NAME, MessaggiTable.CL_DESCRIZIONE + " = ?", args(messaggio.getDescrizione()))) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put(MessaggiTable.CL_DESCRIZIONE, messaggio.getDescrizione());
            getWritableDatabase().insert(MessaggiTable.TABLE_NAME, null, cv);
        } catch (Exception e) {
            Log.e(TAG, "newMessaggio: " + e.getMessage());
        }
    }

    /**
     * Empties the chosen local lists, in the order commenti, varianti, messaggi, all or none.
     */
    public boolean svuotaTabelle(boolean commentiPersonalizzati, boolean variantiPersonalizzate, boolean messaggi) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "svuotaTabelle: " + e.getMessage());
            return false;
        }
        db.beginTransaction();
        try {
            // All deletes share one transaction: if a later one fails, the earlier ones are rolled
            // back. With all three flags false nothing is deleted and true is returned.
            if (commentiPersonalizzati) {
                db.delete(CommentiPersonalizzatiTable.TABLE_NAME, null, null);
            }
            if (variantiPersonalizzate) {
                db.delete(VariantiPersonalizzateTable.TABLE_NAME, null, null);
            }
            if (messaggi) {
                db.delete(MessaggiTable.TABLE_NAME, null, null);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "svuotaTabelle: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // Kitchen printers

    public ArrayList<StpComandaSrz> getStpComande() {
        ArrayList<StpComandaSrz> stampanti = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(StpComandeTable.TABLE_NAME, StpComandeTable.COLUMNS, null, null, null, null,
                    StpComandeTable._ID);
            while (c.moveToNext()) {
                stampanti.add(new StpComandaSrz(
                        getInt(c, StpComandeTable._ID),
                        getString(c, StpComandeTable.CL_DESCRIZIONE),
                        getInt(c, StpComandeTable.CL_ID_MODELLO_COMANDA),
                        getString(c, StpComandeTable.CL_IP_ADDRESS),
                        getInt(c, StpComandeTable.CL_ID_PUNTO_CASSA),
                        getInt(c, StpComandeTable.CL_REPORT_TYPE),
                        getInt(c, StpComandeTable.CL_TEXT_SIZE),
                        getInt(c, StpComandeTable.CL_BEEP)));
            }
        } catch (Exception e) {
            // On failure the printers read so far are returned, never null.
            Log.e(TAG, "getStpComande: " + e.getMessage());
        } finally {
            close(c);
        }
        return stampanti;
    }

    // Order rows

    /**
     * Inserts the row with remote_id 0 and returns its new _id, or -1. With riferimentoSuSeStesso
     * (product and coperto rows) the stored riferimento becomes the new id itself, so the
     * variants and comments that later carry this id find their product after a reload. Otherwise
     * the row's riferimento (its product's id) is stored as given.
     */
    public long newMovimentoRisto(MovimentoRistoSrz movimento, boolean riferimentoSuSeStesso) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "newMovimentoRisto: " + e.getMessage());
            return -1;
        }
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(MovimentiRistoTable.CL_TIPO, movimento.getTipo());
            cv.put(MovimentiRistoTable.CL_ID_PRODOTTO, movimento.getIdProdotto());
            cv.put(MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO, movimento.getDescrizioneProdotto());
            cv.put(MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO_ECR, movimento.getDescrizioneProdottoEcr());
            cv.put(MovimentiRistoTable.CL_ID_IVA, movimento.getIdIva());
            cv.put(MovimentiRistoTable.CL_COLORE, movimento.getIdColore());
            cv.put(MovimentiRistoTable.CL_TAGLIA, movimento.getTaglia());
            cv.put(MovimentiRistoTable.CL_BARCODE, movimento.getBarcode());
            cv.put(MovimentiRistoTable.CL_SCONTO, movimento.getSconto());
            cv.put(MovimentiRistoTable.CL_QTY, movimento.getQty());
            cv.put(MovimentiRistoTable.CL_PREZZO, movimento.getPrezzo());
            cv.put(MovimentiRistoTable.CL_PREZZO_SCONTATO, movimento.getPrezzoScontato());
            cv.put(MovimentiRistoTable.CL_TOTALE, movimento.getTotale());
            cv.put(MovimentiRistoTable.CL_ID_LISTINO, movimento.getIdListino());
            cv.put(MovimentiRistoTable.CL_DATAINS, movimento.getDatains());
            cv.put(MovimentiRistoTable.CL_DATAVAR, movimento.getDatavar());
            cv.put(MovimentiRistoTable.CL_ID_CASSIERE, movimento.getIdCassiere());
            cv.put(MovimentiRistoTable.CL_STAMPATO, movimento.getStampato());
            cv.put(MovimentiRistoTable.CL_RIFERIMENTO, movimento.getRiferimento());
            cv.put(MovimentiRistoTable.CL_INCONTO, movimento.getInConto());
            cv.put(MovimentiRistoTable.CL_FIDELITY, movimento.getFidelity());
            cv.put(MovimentiRistoTable.CL_NCONTO, movimento.getnConto());
            cv.put(MovimentiRistoTable.CL_ID_TAVOLO, movimento.getIdTavolo());
            cv.put(MovimentiRistoTable.CL_ID_SALA, movimento.getIdSala());
            cv.put(MovimentiRistoTable.CL_NTURNO, movimento.getnTurno());
            cv.put(MovimentiRistoTable.CL_TRASMESSO, movimento.getTrasmesso());
            // 0 marks a row created on this device; only resyncMovimentiRemoti writes a server id
            // here.
            cv.put(MovimentiRistoTable.CL_REMOTE_ID, 0);
            long id = db.insertOrThrow(MR, null, cv);
            // Example: the insert returns _id 42, so riferimento becomes 42; variants of that
            // product are then inserted with riferimento 42 and riferimentoSuSeStesso false.
            // Insert and update share the transaction, so the row never exists without its self
            // reference.
            if (riferimentoSuSeStesso) {
                ContentValues rif = new ContentValues();
                rif.put(MovimentiRistoTable.CL_RIFERIMENTO, id);
                db.update(MR, rif, MovimentiRistoTable._ID + " = ?", args(id));
            }
            db.setTransactionSuccessful();
            // The caller needs this id to attach variants and comments; -1 means nothing was
            // written.
            return id;
        } catch (Exception e) {
            Log.e(TAG, "newMovimentoRisto: " + e.getMessage());
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every row of the conto, sent or not, in display order. With conSfondoTurni each row also
     * gets its turn background (see assegnaSfondiTurni). Null only when the read fails.
     */
    public ArrayList<MovimentoRistoSrz> getMovimentiRistoByTavoloAndSala(int idTavolo, int idSala, int nConto, boolean conSfondoTurni) {
        ArrayList<MovimentoRistoSrz> movimenti = leggiMovimenti(WHERE_CONTO, args(idTavolo, idSala, nConto));
        if (movimenti != null && conSfondoTurni) {
            assegnaSfondiTurni(movimenti);
        }
        return movimenti;
    }

    /**
     * Turn shading for rows already in display order. With at most one turn (coperti aside) every
     * row is plain odd. Otherwise the parity starts odd and flips at each change of turn; the
     * first non-coperto row of each turn gets the "top" selector, which shows the turn header.
     * Coperto rows keep the plain selector of their turn, since the list never shows a header on
     * them.
     */
    private static void assegnaSfondiTurni(ArrayList<MovimentoRistoSrz> movimenti) {
        // First pass: the distinct turns of non-coperto rows, to decide whether shading by turn is
        // needed at all.
        ArrayList<Integer> turni = new ArrayList<>();
        for (MovimentoRistoSrz m : movimenti) {
            if (!"O".equals(m.getTipo()) && !turni.contains(m.getnTurno())) {
                turni.add(m.getnTurno());
            }
        }
        if (turni.size() <= 1) {
            for (MovimentoRistoSrz m : movimenti) {
                m.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
            }
            return;
        }
        boolean dispari = true;
        boolean primo = true;
        boolean testaAssegnata = false;
        int turnoCorrente = 0;
        // Example in display order: coperto (turn 1), product (turn 1), its variant (turn 1),
        // product (turn 2). The coperto gets odd plain, the first product odd top, the variant odd
        // plain; turn 2 flips to even and its product gets even top. This relies on
        // ORDINE_MOVIMENTI sorting by turn first, so the rows of a turn are adjacent.
        for (MovimentoRistoSrz m : movimenti) {
            if (primo) {
                turnoCorrente = m.getnTurno();
                primo = false;
            } else if (m.getnTurno() != turnoCorrente) {
                turnoCorrente = m.getnTurno();
                dispari = !dispari;
                testaAssegnata = false;
            }
            boolean testa = false;
            if (!"O".equals(m.getTipo()) && !testaAssegnata) {
                testa = true;
                testaAssegnata = true;
            }
            if (dispari) {
                m.setBackgroundTurnoComanda(testa ? R.drawable.bg_turno_odd_top_selector : R.drawable.bg_turno_odd_selector);
            } else {
                m.setBackgroundTurnoComanda(testa ? R.drawable.bg_turno_even_top_selector : R.drawable.bg_turno_even_selector);
            }
        }
    }

    /**
     * The rows of the conto not yet transmitted, in display order; never null.
     */
    public ArrayList<MovimentoRistoSrz> getMovimentiRistoToPrintByTavoloAndSala(int idTavolo, int idSala, int nConto) {
        ArrayList<MovimentoRistoSrz> movimenti = leggiMovimenti(WHERE_CONTO + " AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                args(idTavolo, idSala, nConto));
        // A failed read also comes back as an empty list, the same as a conto with nothing to
        // send.
        return movimenti == null ? new ArrayList<MovimentoRistoSrz>() : movimenti;
    }

    private int eseguiUpdate(SQLiteDatabase db, String sql, Object... valori) {
        // Values bind by runtime type, positions counted from 1: a Double with bindDouble, any
        // other Number (Integer, Long) with bindLong, anything else as text, a null as "null".
        // Example: cambiaQtyDiUno's int passo binds as a long, updateQtyMovimentoRisto's double
        // qty as a double. The result is the number of rows the statement changed.
        SQLiteStatement st = db.compileStatement(sql);
        try {
            for (int i = 0; i < valori.length; i++) {
                Object v = valori[i];
                if (v instanceof Double) {
                    st.bindDouble(i + 1, (Double) v);
                } else if (v instanceof Number) {
                    st.bindLong(i + 1, ((Number) v).longValue());
                } else {
                    st.bindString(i + 1, String.valueOf(v));
                }
            }
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /**
     * One step up (passo 1) or down (passo -1) on an unsent row. Its variant rows follow: a
     * positive quantity moves by the step, a negative or zero one by the opposite step, and every
     * total becomes prezzo_scontato times the new quantity, as the screen does in memory.
     */
    private boolean cambiaQtyDiUno(MovimentoRistoSrz movimento, int idTavolo, int idSala, int passo) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "cambiaQtyDiUno: " + e.getMessage());
            return false;
        }
        db.beginTransaction();
        try {
            // SQLite evaluates every SET expression against the row's old values, so totale is
            // computed from qty + ? and passo is bound twice. Example: qty 2, prezzo_scontato 3.5,
            // passo 1 gives qty 3 and totale 10.5. A transmitted row, or one of another table or
            // room, matches nothing.
            int n = eseguiUpdate(db, "UPDATE " + MR + " SET "
                            + MovimentiRistoTable.CL_QTY + " = " + MovimentiRistoTable.CL_QTY + " + ?, "
                            + MovimentiRistoTable.CL_TOTALE + " = " + MovimentiRistoTable.CL_PREZZO_SCONTATO + " * (" + MovimentiRistoTable.CL_QTY + " + ?)"
                            + " WHERE " + MovimentiRistoTable._ID + " = ? AND " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND "
                            + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                    passo, passo, movimento.getId(), idTavolo, idSala);
            // Returning before setTransactionSuccessful makes endTransaction roll back, and the
            // variants are never touched.
            if (n != 1) {
                return false;
            }
            // The variants change in the same transaction as their product, so a failure leaves
            // both as they were.
            seguonoLeVarianti(db, movimento, idTavolo, idSala, passo);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cambiaQtyDiUno: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves the quantity of the product's variant rows by delta (away from zero for the negative
     * ones) and recomputes their totals.
     */
    private void seguonoLeVarianti(SQLiteDatabase db, MovimentoRistoSrz movimento, int idTavolo, int idSala, double delta) {
        // Variants are found by riferimento equal to the product's riferimento, which for a
        // product row is its own _id; the _id <> ? test keeps the given row itself out. nuovaQty
        // appears twice in the UPDATE and holds two placeholders, hence delta is bound four times.
        // Example with delta 1: a variant at 2 goes to 3, one at -2 to -3, and one at 0 takes the
        // ELSE branch to -1. totale again uses the old qty through the same expression.
        String nuovaQty = "(CASE WHEN " + MovimentiRistoTable.CL_QTY + " > 0 THEN " + MovimentiRistoTable.CL_QTY + " + ? ELSE "
                + MovimentiRistoTable.CL_QTY + " - ? END)";
        eseguiUpdate(db, "UPDATE " + MR + " SET "
                        + MovimentiRistoTable.CL_QTY + " = " + nuovaQty + ", "
                        + MovimentiRistoTable.CL_TOTALE + " = " + MovimentiRistoTable.CL_PREZZO_SCONTATO + " * " + nuovaQty
                        + " WHERE " + MovimentiRistoTable.CL_TIPO + " = 'V' AND " + MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND "
                        + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND "
                        + MovimentiRistoTable._ID + " <> ? AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                delta, delta, delta, delta, movimento.getRiferimento(), idTavolo, idSala, movimento.getId());
    }

    public boolean incrementQtyByOneMovimentoRisto(MovimentoRistoSrz movimento, int idTavolo, int idSala) {
        return cambiaQtyDiUno(movimento, idTavolo, idSala, 1);
    }

    public boolean decrementQtyByOneMovimentoRisto(MovimentoRistoSrz movimento, int idTavolo, int idSala) {
        // passo -1 can take the quantity to 0 or below; cambiaQtyDiUno sets no lower limit.
        return cambiaQtyDiUno(movimento, idTavolo, idSala, -1);
    }

    /**
     * Sets the quantity of an unsent row (totale = prezzo_scontato × qty). Its variant rows move
     * by the same difference, as with the one-step changes.
     */
    public boolean updateQtyMovimentoRisto(MovimentoRistoSrz movimento, double qty, int idTavolo, int idSala) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "updateQtyMovimentoRisto: " + e.getMessage());
            return false;
        }
        db.beginTransaction();
        Cursor c = null;
        try {
            String where = MovimentiRistoTable._ID + " = ? AND " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND "
                    + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0";
            // The old quantity is read inside the transaction, so the delta passed to the variants
            // matches what this update replaces. A missing, foreign or transmitted row returns
            // false with nothing written.
            c = db.query(MR, new String[]{MovimentiRistoTable.CL_QTY}, where, args(movimento.getId(), idTavolo, idSala),
                    null, null, null);
            if (!c.moveToFirst()) {
                return false;
            }
            // Example: stored qty 2, new qty 5 gives delta 3; the row gets qty 5 and totale
            // prezzo_scontato × 5, its positive variants gain 3 and its negative ones lose 3.
            double delta = qty - c.getDouble(0);
            // qty is bound twice, as the new quantity and as the multiplier for the total, since
            // the SET cannot read the new qty; the WHERE reuses the filter of the read above.
            int n = eseguiUpdate(db, "UPDATE " + MR + " SET " + MovimentiRistoTable.CL_QTY + " = ?, "
                            + MovimentiRistoTable.CL_TOTALE + " = " + MovimentiRistoTable.CL_PREZZO_SCONTATO + " * ? WHERE " + where,
                    qty, qty, movimento.getId(), idTavolo, idSala);
            if (n != 1) {
                return false;
            }
            if (delta != 0) {
                seguonoLeVarianti(db, movimento, idTavolo, idSala, delta);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateQtyMovimentoRisto: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed before the transaction ends, on every path.
            close(c);
            db.endTransaction();
        }
    }

    /**
     * Stores the row's in-memory turn; a product's variant and comment rows move with it.
     */
    public boolean updateTurnoMovimentoRisto(MovimentoRistoSrz movimento) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(MovimentiRistoTable.CL_NTURNO, movimento.getnTurno());
            // For a product row both arms match: its own _id, and its variant and comment rows
            // through riferimento. Neither room nor table is part of the filter; true when at
            // least one row changed.
            return getWritableDatabase().update(MR, cv, MovimentiRistoTable._ID + " = ? OR (" + MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND "
                    + MovimentiRistoTable.CL_TIPO + " IN ('V', 'C'))", args(movimento.getId(), movimento.getId())) > 0;
        } catch (Exception e) {
            Log.e(TAG, "updateTurnoMovimentoRisto: " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes one unsent row (sala and tavolo come from the row). A product takes its unsent
     * variant and comment rows with it. True when the row was deleted.
     */
    public boolean deleteMovimentoRistoBySalaAndTavolo(MovimentoRistoSrz movimento) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "deleteMovimentoRistoBySalaAndTavolo: " + e.getMessage());
            return false;
        }
        db.beginTransaction();
        try {
            // Filters on the row's own sala and tavolo and on trasmesso 0, so a sent row is never
            // deleted here and false comes back.
            int n = db.delete(MR, MovimentiRistoTable._ID + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND "
                            + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                    args(movimento.getId(), movimento.getIdSala(), movimento.getIdTavolo()));
            if (n != 1) {
                return false;
            }
            // Children are found by riferimento equal to the product's _id, which holds because a
            // product row refers to itself; only unsent children go, sent ones stay. A variant or
            // comment row deleted on its own takes nothing else with it.
            if ("P".equals(movimento.getTipo())) {
                db.delete(MR, MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND " + MovimentiRistoTable.CL_TIPO + " IN ('V', 'C') AND "
                                + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND "
                                + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                        args(movimento.getId(), movimento.getIdSala(), movimento.getIdTavolo()));
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteMovimentoRistoBySalaAndTavolo: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * After the server cancelled a transmitted product: deletes the row and the variant and
     * comment rows that refer to it, as the server does.
     */
    public void deleteMovimentoRistoById(long id) {
        try {
            // No trasmesso, room or table filter: the row goes whether sent or not, and with it
            // every variant and comment row whose riferimento is this id.
            getWritableDatabase().delete(MR, MovimentiRistoTable._ID + " = ? OR (" + MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND "
                    + MovimentiRistoTable.CL_TIPO + " IN ('V', 'C'))", args(id, id));
        } catch (Exception e) {
            Log.e(TAG, "deleteMovimentoRistoById: " + e.getMessage());
        }
    }

    /**
     * Deletes every row of the conto, sent or not. True when the delete ran, even on an empty
     * conto.
     */
    public boolean deleteMovimentiRistoBySalaAndTavolo(int idTavolo, int idSala, int nConto) {
        try {
            getWritableDatabase().delete(MR, WHERE_CONTO, args(idTavolo, idSala, nConto));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteMovimentiRistoBySalaAndTavolo: " + e.getMessage());
            return false;
        }
    }

    /**
     * The distinct turns of the conto, ascending, as Turno(number, "Turno n"). Coperto rows do not
     * count: they are always stored in turn 1 and have nothing to call.
     */
    public ArrayList<Turno> getTurniByTavoloAndSala(int idTavolo, int idSala, int nConto) {
        ArrayList<Turno> turni = new ArrayList<>();
        Cursor c = null;
        try {
            // The first argument true makes this SELECT DISTINCT, and ordering by nturno gives
            // ascending turns. Example: rows in turns 1, 1 and 3 give "Turno 1" and "Turno 3".
            c = getReadableDatabase().query(true, MR, new String[]{MovimentiRistoTable.CL_NTURNO},
                    WHERE_CONTO + " AND " + MovimentiRistoTable.CL_TIPO + " <> 'O'", args(idTavolo, idSala, nConto),
                    null, null, MovimentiRistoTable.CL_NTURNO, null);
            while (c.moveToNext()) {
                int turno = c.getInt(0);
                turni.add(new Turno(turno, "Turno " + turno));
            }
        } catch (Exception e) {
            Log.e(TAG, "getTurniByTavoloAndSala: " + e.getMessage());
        } finally {
            close(c);
        }
        return turni;
    }

    /**
     * The highest turn of the conto, 1 when it has no rows.
     */
    public int getLastTurnoByTavoloAndSala(int idTavolo, int idSala, int nConto) {
        // MAX over no rows is NULL, which numero turns into 0 and this into 1. Coperto rows count
        // here, unlike in getTurniByTavoloAndSala.
        int turno = (int) numero("SELECT MAX(" + MovimentiRistoTable.CL_NTURNO + ") FROM " + MR + " WHERE " + WHERE_CONTO,
                args(idTavolo, idSala, nConto));
        return turno > 0 ? turno : 1;
    }

    /**
     * The covers of the conto: the sum of the quantities of its coperto rows.
     */
    public int getCopertiFromTavoloAndSalaAndConto(int idTavolo, int idSala, int nConto) {
        // The sum is rounded to the nearest whole cover: 2.0 gives 2, and a conto with no coperto
        // row gives 0.
        return (int) Math.round(numero("SELECT SUM(" + MovimentiRistoTable.CL_QTY + ") FROM " + MR + " WHERE " + WHERE_CONTO
                + " AND " + MovimentiRistoTable.CL_TIPO + " = 'O'", args(idTavolo, idSala, nConto)));
    }

    /**
     * The total of the conto: the sum of totale over all its rows, sent or not.
     */
    public double getTotaleFromTavoloAndSalaAndConto(int idTavolo, int idSala, int nConto) {
        // Coperto, variant and comment rows count through their totale as well; no rows gives 0.
        return numero("SELECT SUM(" + MovimentiRistoTable.CL_TOTALE + ") FROM " + MR + " WHERE " + WHERE_CONTO, args(idTavolo, idSala, nConto));
    }

    /**
     * Some row of the conto is still waiting to be sent (trasmesso = 0).
     */
    public boolean thereIsSomethingToTransmitt(int idTavolo, int idSala, int nConto) {
        return esiste(MR, WHERE_CONTO + " AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0", args(idTavolo, idSala, nConto));
    }

    /**
     * Some row of the conto was already sent (trasmesso <> 0), so a cancel has to go through the
     * server.
     */
    public boolean thereIsSomethingJustSync(int idTavolo, int idSala, int nConto) {
        // Rows stored by resyncMovimentiRemoti and rows marked by updatePrintStatusByTavoloAndSala
        // both have trasmesso 1, so either makes this true.
        return esiste(MR, WHERE_CONTO + " AND " + MovimentiRistoTable.CL_TRASMESSO + " <> 0", args(idTavolo, idSala, nConto));
    }

    /**
     * Same test as thereIsSomethingJustSync, for the conti tiles' chronometer.
     */
    public boolean thereIsSomethingYetTransmitt(int idTavolo, int idSala, int nConto) {
        return thereIsSomethingJustSync(idTavolo, idSala, nConto);
    }

    /**
     * The conto has any row at all.
     */
    public boolean thereAreMovimentitAvolo(int idTavolo, int idSala, int nConto) {
        // Counts every tipo, coperto rows included, sent or not.
        return esiste(MR, WHERE_CONTO, args(idTavolo, idSala, nConto));
    }

    /**
     * Same test as thereAreMovimentitAvolo: a conto is occupied when it has rows.
     */
    public boolean getOccupatoByTavoloSalaAndConto(int idTavolo, int idSala, int nConto) {
        return thereAreMovimentitAvolo(idTavolo, idSala, nConto);
    }

    /**
     * The earliest datains among the conto's transmitted rows, in epoch milliseconds, or 0.
     */
    public long getFirstOperationByTavoloAndSala(int idTavolo, int idSala, int nConto) {
        Cursor c = null;
        try {
            // MIN over text gives the earliest time because the yyyy-MM-dd HH:mm:ss format sorts
            // in time order; NULL and empty datains values are left out, and so are rows not yet
            // transmitted.
            c = getReadableDatabase().rawQuery("SELECT MIN(" + MovimentiRistoTable.CL_DATAINS + ") FROM " + MR + " WHERE " + WHERE_CONTO
                            + " AND " + MovimentiRistoTable.CL_TRASMESSO + " <> 0 AND " + MovimentiRistoTable.CL_DATAINS + " IS NOT NULL AND "
                            + MovimentiRistoTable.CL_DATAINS + " <> ''",
                    args(idTavolo, idSala, nConto));
            if (c.moveToFirst() && !c.isNull(0)) {
                // Parsed in the device's default time zone, as SimpleDateFormat does unless told
                // otherwise; text that does not parse throws, and 0 is returned.
                Date d = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(c.getString(0));
                return d == null ? 0 : d.getTime();
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "getFirstOperationByTavoloAndSala: " + e.getMessage());
            return 0;
        } finally {
            close(c);
        }
    }

    /**
     * The server id of the row, 0 when it has none.
     */
    public int getRemoteIdByMovimento(MovimentoRistoSrz movimento) {
        // The double from numero is cast to int; a row that does not exist also gives 0.
        return (int) numero("SELECT " + MovimentiRistoTable.CL_REMOTE_ID + " FROM " + MR + " WHERE " + MovimentiRistoTable._ID + " = ?",
                args(movimento.getId()));
    }

    /**
     * Stamps the current time (Utils.today()) into datains of the rows about to be sent.
     */
    public void updateDataInsMovimentiRistoByTavoloSalaNCont(int idTavolo, int idSala, int nConto) {
        try {
            ContentValues cv = new ContentValues();
            // Every unsent row of the conto gets the same timestamp, overwriting any earlier
            // datains; sent rows keep theirs.
            cv.put(MovimentiRistoTable.CL_DATAINS, Utils.today());
            getWritableDatabase().update(MR, cv, WHERE_CONTO + " AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                    args(idTavolo, idSala, nConto));
        } catch (Exception e) {
            Log.e(TAG, "updateDataInsMovimentiRistoByTavoloSalaNCont: " + e.getMessage());
        }
    }

    /**
     * After the server accepted the rows: they become printed and transmitted, so the next
     * ereaseMovimentiTrasmessi + resyncMovimentiRemoti replaces them with the server's copies.
     */
    public void updatePrintStatusByTavoloAndSala(int idTavolo, int idSala, int nConto) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(MovimentiRistoTable.CL_STAMPATO, 1);
            cv.put(MovimentiRistoTable.CL_TRASMESSO, 1);
            // Both flags change together and only on rows still at trasmesso 0, so a second call
            // finds nothing to change.
            getWritableDatabase().update(MR, cv, WHERE_CONTO + " AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                    args(idTavolo, idSala, nConto));
        } catch (Exception e) {
            Log.e(TAG, "updatePrintStatusByTavoloAndSala: " + e.getMessage());
        }
    }

    /**
     * Deletes every transmitted row of every table and conto; unsent rows stay.
     */
    public void ereaseMovimentiTrasmessi() {
        try {
            // Until resyncMovimentiRemoti runs, sent rows are missing from every conto. Unsent
            // rows keep their ids, so their riferimento links stay valid.
            getWritableDatabase().delete(MR, MovimentiRistoTable.CL_TRASMESSO + " <> 0", null);
        } catch (Exception e) {
            Log.e(TAG, "ereaseMovimentiTrasmessi: " + e.getMessage());
        }
    }

    /**
     * Stores the rows UPDATETAVOLO returned, with trasmesso 1 and remote_id from "RemoteId". The
     * server's Riferimento is a server id; it is turned into the local id of that row, so a
     * product or coperto refers to itself and its variants and comments to it, as for local rows.
     * A Riferimento not found in the batch makes the row refer to itself.
     */
    public boolean resyncMovimentiRemoti(JSONArray movimenti) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "resyncMovimentiRemoti: " + e.getMessage());
            return false;
        }
        db.beginTransaction();
        try {
            // Two passes: the first inserts every row and maps each RemoteId to its new local _id;
            // the second sets riferimento, since a row may refer to one that comes later in the
            // array.
            long[] idLocali = new long[movimenti.length()];
            HashMap<Long, Long> localeDaRemoto = new HashMap<>();
            for (int i = 0; i < movimenti.length(); i++) {
                JSONObject o = movimenti.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // optString gives an empty string and optInt 0 for a missing key, so a row without
                // NConto or NTurno is stored with 0, not the column default of 1.
                cv.put(MovimentiRistoTable.CL_TIPO, o.optString("Tipo"));
                cv.put(MovimentiRistoTable.CL_ID_PRODOTTO, o.optInt("IdProdotto"));
                cv.put(MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO, o.optString("DescrizioneProdotto"));
                cv.put(MovimentiRistoTable.CL_DESCRIZIONE_PRODOTTO_ECR, o.optString("DescrizioneProdottoEcr"));
                cv.put(MovimentiRistoTable.CL_ID_IVA, o.optInt("IdIva"));
                cv.put(MovimentiRistoTable.CL_COLORE, o.optInt("IdColore"));
                cv.put(MovimentiRistoTable.CL_TAGLIA, o.optString("Taglia"));
                cv.put(MovimentiRistoTable.CL_BARCODE, o.optString("Barcode"));
                cv.put(MovimentiRistoTable.CL_SCONTO, o.optDouble("Sconto", 0));
                cv.put(MovimentiRistoTable.CL_QTY, o.optDouble("Qty", 0));
                cv.put(MovimentiRistoTable.CL_PREZZO, o.optDouble("Prezzo", 0));
                cv.put(MovimentiRistoTable.CL_PREZZO_SCONTATO, o.optDouble("PrezzoScontato", 0));
                cv.put(MovimentiRistoTable.CL_TOTALE, o.optDouble("Totale", 0));
                cv.put(MovimentiRistoTable.CL_ID_LISTINO, o.optInt("IdListino"));
                cv.put(MovimentiRistoTable.CL_DATAINS, o.optString("DataIns"));
                cv.put(MovimentiRistoTable.CL_DATAVAR, o.optString("DataVar"));
                cv.put(MovimentiRistoTable.CL_ID_CASSIERE, o.optInt("IdCassiere"));
                cv.put(MovimentiRistoTable.CL_STAMPATO, o.optInt("Stampato"));
                // A placeholder until the second pass writes the translated reference.
                cv.put(MovimentiRistoTable.CL_RIFERIMENTO, 0);
                cv.put(MovimentiRistoTable.CL_INCONTO, o.optInt("InConto"));
                cv.put(MovimentiRistoTable.CL_FIDELITY, o.optString("Fidelity"));
                cv.put(MovimentiRistoTable.CL_NCONTO, o.optInt("NConto"));
                cv.put(MovimentiRistoTable.CL_ID_TAVOLO, o.optInt("IdTavolo"));
                cv.put(MovimentiRistoTable.CL_ID_SALA, o.optInt("IdSala"));
                cv.put(MovimentiRistoTable.CL_NTURNO, o.optInt("NTurno"));
                // Server rows are stored as already transmitted, so ereaseMovimentiTrasmessi
                // removes them at the next refresh, and the quantity and delete methods, which
                // require trasmesso 0, leave them alone.
                cv.put(MovimentiRistoTable.CL_TRASMESSO, 1);
                cv.put(MovimentiRistoTable.CL_REMOTE_ID, o.optInt("RemoteId"));
                idLocali[i] = db.insertOrThrow(MR, null, cv);
                long remoteId = o.optLong("RemoteId");
                // RemoteId 0 is not mapped, so a Riferimento of 0 finds nothing and the row refers
                // to itself. A repeated RemoteId keeps the later row.
                if (remoteId != 0) {
                    localeDaRemoto.put(remoteId, idLocali[i]);
                }
            }
            for (int i = 0; i < movimenti.length(); i++) {
                // Example: a product with RemoteId 900 and Riferimento 900 is inserted as _id 17,
                // and its variant with RemoteId 901 and Riferimento 900 as _id 18; the map holds
                // 900 → 17, so both rows get riferimento 17.
                Long riferimento = localeDaRemoto.get(movimenti.getJSONObject(i).optLong("Riferimento"));
                ContentValues rif = new ContentValues();
                rif.put(MovimentiRistoTable.CL_RIFERIMENTO, riferimento != null ? riferimento : idLocali[i]);
                db.update(MR, rif, MovimentiRistoTable._ID + " = ?", args(idLocali[i]));
            }
            // Any failed insert or JSON read before this rolls back the whole batch, so no conto
            // is left half loaded.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "resyncMovimentiRemoti: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // Login sync: each erease empties a server table, each resync fills it from its array.

    public void ereaseTavoli() {
        // Each erease only logs its failure; a resync after a failed erease can then hit an
        // existing _id and return false.
        svuota(TavoliTable.TABLE_NAME);
    }

    public void ereaseSale() {
        svuota(SaleTable.TABLE_NAME);
    }

    public void ereaseStpComande() {
        svuota(StpComandeTable.TABLE_NAME);
    }

    public void ereaseCamerieri() {
        svuota(CamerieriTable.TABLE_NAME);
    }

    public void ereaseProdotti() {
        svuota(ProductsTable.TABLE_NAME);
    }

    public void ereaseVarianti() {
        svuota(VariantiTable.TABLE_NAME);
    }

    public void ereaseCommenti() {
        svuota(CommentiTable.TABLE_NAME);
    }

    public void ereaseCategorie() {
        svuota(RaggruppamentoPulsantiTable.TABLE_NAME);
    }

    public void ereasePrezziListino() {
        svuota(PriceTable.TABLE_NAME);
    }

    public void ereasePulsanteProdotto() {
        svuota(PulsantiProdottiTable.TABLE_NAME);
    }

    /**
     * "NConto" is the number of conti of the table.
     */
    public boolean resyncTavoli(JSONArray tavoli) {
        return resync(TavoliTable.TABLE_NAME, tavoli, o -> {
            ContentValues cv = new ContentValues();
            // Missing keys become 0 or empty text; a missing NConto stores num_conti 0, which
            // GestioneSaleActivity treats like a single conto.
            cv.put(TavoliTable._ID, o.optInt("IdTavolo"));
            cv.put(TavoliTable.CL_DESCRIZIONE, o.optString("DescrizioneTavolo"));
            cv.put(TavoliTable.CL_FORMA, o.optInt("Forma"));
            cv.put(TavoliTable.CL_STATO, o.optInt("Stato"));
            cv.put(TavoliTable.CL_ID_SALA, o.optInt("IdSala"));
            cv.put(TavoliTable.CL_NUM_CONTI, o.optInt("NConto"));
            cv.put(TavoliTable.CL_ID_UNITO_SORGENTE, o.optInt("IdUnitoSorgente"));
            cv.put(TavoliTable.CL_ID_UNITO_DESTINATARIO, o.optInt("IdUnitoDestinatario"));
            cv.put(TavoliTable.CL_ORDINAMENTO, o.optInt("Ordinamento"));
            return cv;
        });
    }

    public boolean resyncSale(JSONArray sale) {
        return resync(SaleTable.TABLE_NAME, sale, o -> {
            ContentValues cv = new ContentValues();
            // The server's IdSala becomes _id, the key getSalaById and getTavoliBySala match on.
            cv.put(SaleTable._ID, o.optInt("IdSala"));
            cv.put(SaleTable.CL_DESCRIZIONE, o.optString("Descrizione"));
            // A missing Coperto is stored as 0, and so is any other missing number.
            cv.put(SaleTable.CL_COPERTO, o.optDouble("Coperto", 0));
            cv.put(SaleTable.CL_ID_LISTINO, o.optInt("IdListino"));
            cv.put(SaleTable.CL_ID_PUNTO_VENDITA, o.optInt("IdPuntoVendita"));
            cv.put(SaleTable.CL_COPERTO_OBBLIGATORIO, o.optInt("CopertoObbligatorio"));
            return cv;
        });
    }

    public boolean resyncStpComande(JSONArray stpComande) {
        return resync(StpComandeTable.TABLE_NAME, stpComande, o -> {
            ContentValues cv = new ContentValues();
            // The printer's server id becomes _id; getStpComande returns printers in this id
            // order.
            cv.put(StpComandeTable._ID, o.optInt("IdStampante"));
            cv.put(StpComandeTable.CL_DESCRIZIONE, o.optString("Descrizione"));
            cv.put(StpComandeTable.CL_ID_MODELLO_COMANDA, o.optInt("IdModelloComanda"));
            cv.put(StpComandeTable.CL_IP_ADDRESS, o.optString("IpAddress"));
            cv.put(StpComandeTable.CL_ID_PUNTO_CASSA, o.optInt("IdPuntoCassa"));
            cv.put(StpComandeTable.CL_REPORT_TYPE, o.optInt("ReportType"));
            cv.put(StpComandeTable.CL_TEXT_SIZE, o.optInt("TextSize"));
            cv.put(StpComandeTable.CL_BEEP, o.optInt("Beep"));
            return cv;
        });
    }

    public boolean resyncCamerieri(JSONArray camerieri) {
        return resync(CamerieriTable.TABLE_NAME, camerieri, o -> {
            ContentValues cv = new ContentValues();
            // IdCameriere becomes _id, and Password is stored as sent, the text getCameriereByPsw
            // later compares exactly.
            cv.put(CamerieriTable._ID, o.optInt("IdCameriere"));
            cv.put(CamerieriTable.CL_DESCRIZIONE, o.optString("Nominativo"));
            cv.put(CamerieriTable.CL_PASSWORD, o.optString("Password"));
            cv.put(CamerieriTable.CL_ALTRI_TAVOLI, o.optInt("AltriTavoli"));
            cv.put(CamerieriTable.CL_ANNULLO_COMANDE, o.optInt("AnnulloComande"));
            cv.put(CamerieriTable.CL_PRECONTO, o.optInt("Preconto"));
            cv.put(CamerieriTable.CL_SVUOTA_TAVOLI, o.optInt("SvuotaTavoli"));
            cv.put(CamerieriTable.CL_DIVIDI_TAVOLI, o.optInt("DividiTavoli"));
            cv.put(CamerieriTable.CL_SPOSTA_TAVOLI, o.optInt("SpostaTavoli"));
            cv.put(CamerieriTable.CL_UNISCI_TAVOLI, o.optInt("UnisciTavoli"));
            cv.put(CamerieriTable.CL_MESSAGGI, o.optInt("Messaggi"));
            cv.put(CamerieriTable.CL_MODIFICA_PRODOTTO, o.optInt("ModificaProdotto"));
            cv.put(CamerieriTable.CL_ELIMINA_PRODOTTO, o.optInt("EliminaProdotto"));
            cv.put(CamerieriTable.CL_RISTAMPA_COMANDA, o.optInt("RistampaComanda"));
            cv.put(CamerieriTable.CL_STAMPA_TURNI, o.optInt("StampaTurni"));
            cv.put(CamerieriTable.CL_CHIEDI_PASSWORD_TAVOLO, o.optInt("ChiediPasswordTavolo"));
            cv.put(CamerieriTable.CL_MESSAGGI_PERSONALIZZATI, o.optInt("MessaggiPersonalizzati"));
            cv.put(CamerieriTable.CL_VARIANTI, o.optInt("Varianti"));
            cv.put(CamerieriTable.CL_VARIANTI_PERSONALIZZATE, o.optInt("VariantiPersonalizzate"));
            cv.put(CamerieriTable.CL_COMMENTI, o.optInt("Commenti"));
            cv.put(CamerieriTable.CL_COMMENTI_PERSONALIZZATI, o.optInt("CommentiPersonalizzati"));
            cv.put(CamerieriTable.CL_TURNI, o.optInt("Turni"));
            return cv;
        });
    }

    public boolean resyncProdotti(JSONArray prodotti) {
        return resync(ProductsTable.TABLE_NAME, prodotti, o -> {
            ContentValues cv = new ContentValues();
            // The product's server Id becomes _id, the key that button and price rows join on.
            cv.put(ProductsTable._ID, o.optInt("Id"));
            cv.put(ProductsTable.CL_CODICE, o.optString("Codice"));
            cv.put(ProductsTable.CL_DESCRIZIONE, o.optString("Descrizione"));
            cv.put(ProductsTable.CL_DESCRIZIONE_SCONTRINO, o.optString("DescrizioneScontrino"));
            cv.put(ProductsTable.CL_ID_IVA, o.optInt("IdIva"));
            cv.put(ProductsTable.CL_ID_CATEGORIA, o.optInt("IdCategoria"));
            cv.put(ProductsTable.CL_ID_UM, o.optInt("IdUm"));
            cv.put(ProductsTable.CL_ESCLUDI_FISCALE, o.optInt("EscludiFiscale"));
            cv.put(ProductsTable.CL_ABILITATO, o.optInt("Abilitato"));
            cv.put(ProductsTable.CL_SCORTA_MIN, o.optDouble("ScortaMin", 0));
            cv.put(ProductsTable.CL_SCORTA_MAX, o.optDouble("ScortaMax", 0));
            cv.put(ProductsTable.CL_ESISTENZA, o.optDouble("Esistenza", 0));
            cv.put(ProductsTable.CL_PEZZIXCONF, o.optDouble("PezziXConf", 0));
            cv.put(ProductsTable.CL_PESO, o.optDouble("Peso", 0));
            cv.put(ProductsTable.CL_NOTE, o.optString("Note"));
            cv.put(ProductsTable.CL_SHOW_AS_BUTTON, o.optInt("ShowAsButton"));
            cv.put(ProductsTable.CL_CAT1, o.optInt("Categoria1"));
            cv.put(ProductsTable.CL_CAT2, o.optInt("Categoria2"));
            cv.put(ProductsTable.CL_CAT3, o.optInt("Categoria3"));
            cv.put(ProductsTable.CL_CAT4, o.optInt("Categoria4"));
            cv.put(ProductsTable.CL_CAT5, o.optInt("Categoria5"));
            cv.put(ProductsTable.CL_IMAGEBUTTON, o.optString("ImageButton"));
            cv.put(ProductsTable.CL_ID_STP_COMANDA1, o.optInt("IdStpComanda1"));
            cv.put(ProductsTable.CL_ID_STP_COMANDA2, o.optInt("IdStpComanda2"));
            cv.put(ProductsTable.CL_ID_STP_COMANDA3, o.optInt("IdStpComanda3"));
            cv.put(ProductsTable.CL_ID_STP_COMANDA4, o.optInt("IdStpComanda4"));
            cv.put(ProductsTable.CL_ID_STP_COMANDA5, o.optInt("IdStpComanda5"));
            cv.put(ProductsTable.CL_A_PESO, o.optInt("APeso"));
            return cv;
        });
    }

    public boolean resyncVarianti(JSONArray varianti) {
        return resync(VariantiTable.TABLE_NAME, varianti, o -> {
            ContentValues cv = new ContentValues();
            // The nine category slots are stored as sent; getAllVariantiByIdCat searches all of
            // them.
            cv.put(VariantiTable._ID, o.optInt("Id"));
            cv.put(VariantiTable.CL_DESCRIZIONE, o.optString("Descrizione"));
            cv.put(VariantiTable.CL_NEGATIVO, o.optInt("Negativo"));
            cv.put(VariantiTable.CL_IMPORTO, o.optDouble("Importo", 0));
            cv.put(VariantiTable.CL_ID_CATEGORIA, o.optInt("IdCategoria"));
            cv.put(VariantiTable.CL_ID_CATEGORIA2, o.optInt("IdCategoria2"));
            cv.put(VariantiTable.CL_ID_CATEGORIA3, o.optInt("IdCategoria3"));
            cv.put(VariantiTable.CL_ID_CATEGORIA4, o.optInt("IdCategoria4"));
            cv.put(VariantiTable.CL_ID_CATEGORIA5, o.optInt("IdCategoria5"));
            cv.put(VariantiTable.CL_ID_CATEGORIA6, o.optInt("IdCategoria6"));
            cv.put(VariantiTable.CL_ID_CATEGORIA7, o.optInt("IdCategoria7"));
            cv.put(VariantiTable.CL_ID_CATEGORIA8, o.optInt("IdCategoria8"));
            cv.put(VariantiTable.CL_ID_CATEGORIA9, o.optInt("IdCategoria9"));
            return cv;
        });
    }

    public boolean resyncCommenti(JSONArray commenti) {
        return resync(CommentiTable.TABLE_NAME, commenti, o -> {
            ContentValues cv = new ContentValues();
            cv.put(CommentiTable._ID, o.optInt("Id"));
            cv.put(CommentiTable.CL_DESCRIZIONE, o.optString("Descrizione"));
            return cv;
        });
    }

    public boolean resyncCategorie(JSONArray categorie) {
        return resync(RaggruppamentoPulsantiTable.TABLE_NAME, categorie, o -> {
            ContentValues cv = new ContentValues();
            cv.put(RaggruppamentoPulsantiTable._ID, o.optInt("Id"));
            cv.put(RaggruppamentoPulsantiTable.CL_DESCRIZIONE, o.optString("Descrizione"));
            // ButtonTemplate is stored as text and handed unchanged to RaggruppamentoPulsanteSrz
            // by getCategorie.
            cv.put(RaggruppamentoPulsantiTable.CL_BUTTON_TEMPLATE, o.optString("ButtonTemplate"));
            cv.put(RaggruppamentoPulsantiTable.CL_ORDINAMENTO, o.optInt("Ordinamento"));
            return cv;
        });
    }

    /**
     * One row per (product, price list); _id is numbered locally.
     */
    public boolean resyncPrezziListino(JSONArray prezzi) {
        return resync(PriceTable.TABLE_NAME, prezzi, o -> {
            ContentValues cv = new ContentValues();
            // _id is left out, so AUTOINCREMENT numbers the rows; the same product and list sent
            // twice give two rows.
            cv.put(PriceTable.CL_ID_PRODOTTO, o.optInt("IdProdotto"));
            cv.put(PriceTable.CL_ID_LISTINO, o.optInt("IdListino"));
            cv.put(PriceTable.CL_IMPORTO, o.optDouble("Importo", 0));
            cv.put(PriceTable.CL_SCONTO1, o.optDouble("Sconto1", 0));
            cv.put(PriceTable.CL_SCONTO2, o.optDouble("Sconto2", 0));
            cv.put(PriceTable.CL_SCONTO3, o.optDouble("Sconto3", 0));
            cv.put(PriceTable.CL_SCONTO4, o.optDouble("Sconto4", 0));
            cv.put(PriceTable.IVATO, o.optInt("Ivato"));
            return cv;
        });
    }

    /**
     * "Template" is the button's background colour.
     */
    public boolean resyncPulsantiProdotto(JSONArray pulsanti) {
        return resync(PulsantiProdottiTable.TABLE_NAME, pulsanti, o -> {
            ContentValues cv = new ContentValues();
            cv.put(PulsantiProdottiTable._ID, o.optInt("Id"));
            cv.put(PulsantiProdottiTable.CL_ID_PRODOTTO, o.optInt("IdProdotto"));
            // A missing Template or ForegroundColour is stored as empty text;
            // getProductsAndPulsanteByCategory later replaces it with "0" or black.
            cv.put(PulsantiProdottiTable.CL_TEMPLATE, o.optString("Template"));
            cv.put(PulsantiProdottiTable.CL_ORDINAMENTO, o.optInt("Ordinamento"));
            cv.put(PulsantiProdottiTable.CL_ID_CATEGORIA, o.optInt("IdCategoria"));
            cv.put(PulsantiProdottiTable.CL_RIGA_VUOTA, o.optInt("RigaVuota"));
            cv.put(PulsantiProdottiTable.CL_FOREGROUND_COLOUR, o.optString("ForegroundColour"));
            return cv;
        });
    }
}

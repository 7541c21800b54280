/*
 * Runs the order-entry screen for one table, room and bill number. It reads the table and waiter
 * from the intent, then starts a server sync (UpdateThisTavoloWorker). When the sync finishes,
 * LoaderWorker fills the order list from DBHandler and CategorieWorker builds the category
 * buttons, which open ProductLoader for one category. Tapping a product, swiping a row or picking
 * a quick action writes a local row through DBHandler, updates the in-memory list
 * `movimentiRisto`, and refreshes the totals. The other AsyncTask workers send JSON requests over
 * SocketConnection to print, reprint, print the pre-bill or cancel orders. Handlers share mutable
 * fields (the current row, the selected index, the current turn and the turn count), so their
 * order of assignment matters.
 */
package it.brasabex.mobipos_order.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.brasabex.mobipos_order.R;
import it.brasabex.mobipos_order.adapters.ListRiepilogoAdapter;
import it.brasabex.mobipos_order.database.DBHandler;
import it.brasabex.mobipos_order.dialogs.CommentiDialog;
import it.brasabex.mobipos_order.dialogs.ConfirmDialog;
import it.brasabex.mobipos_order.dialogs.CopertiDialog;
import it.brasabex.mobipos_order.dialogs.CustomDialog;
import it.brasabex.mobipos_order.dialogs.MessageDialog;
import it.brasabex.mobipos_order.dialogs.ModificaDialog;
import it.brasabex.mobipos_order.dialogs.PesoDialog;
import it.brasabex.mobipos_order.dialogs.SearchProductsDialog;
import it.brasabex.mobipos_order.dialogs.SpostaTurnoDialog;
import it.brasabex.mobipos_order.dialogs.StpCProduzioni;
import it.brasabex.mobipos_order.dialogs.TurniDialog;
import it.brasabex.mobipos_order.dialogs.VariantiDialog;
import it.brasabex.mobipos_order.logger.MainLogger;
import it.brasabex.mobipos_order.models.ActivationObject;
import it.brasabex.mobipos_order.models.Prodotto;
import it.brasabex.mobipos_order.quckaction3d.ActionItem;
import it.brasabex.mobipos_order.quckaction3d.QuickAction;
import it.brasabex.mobipos_order.socketconnection.SocketConnection;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.CameriereSrz;
import it.brasabex.serializable.MovimentoRistoSrz;
import it.brasabex.serializable.ProdottoSrz;
import it.brasabex.serializable.RaggruppamentoPulsanteSrz;
import it.brasabex.serializable.SalaSrz;
import it.brasabex.serializable.StpComandaSrz;
import it.brasabex.serializable.TavoloSrz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns a single table's order session. Most state lives in fields that the click handlers, the
 * dialog dismiss listeners and the AsyncTask callbacks all read and write, and all of those run on
 * the main thread.
 */
public class TavoloActivity extends AppCompatActivity {

    /**
     * ProductLoader clears and refills this grid each time a category is opened. Each button's tag
     * holds its Prodotto.
     */
    private TableLayout tableProducts;
    /**
     * linearLayoutCategory holds one button per category, and its child index matches the index in
     * `categorie`. A long press on linearLayoutProductsNascondi hides or shows the product scroll
     * area, but only in portrait.
     */
    private LinearLayout linearLayoutCategory, linearLayoutProductsNascondi;
    /**
     * Looked up only when the screen is not landscape or the phone is locked to portrait, so it
     * stays null in landscape. CategorieWorker touches it only in its portrait branch.
     */
    private FrameLayout scrollCategory;
    private ListView listViewRiepilogo;
    /**
     * The row currently being added or acted on. New-product handlers set it, and so do list taps,
     * swipes and dialog results. The quick-action handlers read it later, so a new tap changes
     * which row the next action affects.
     */
    private MovimentoRistoSrz movimentoRisto;
    /**
     * Comes from the intent and is not reloaded from the database. onKeyDown reads its `stato`, so
     * a change made only in the database is not seen here unless this copy is also updated.
     */
    private TavoloSrz thisTavolo;
    private SalaSrz thisSala;

    /**
     * Rebuilt from scratch after most database reloads. The add-row paths instead call addItem on
     * the existing adapter and then search `movimentiRisto`, so they depend on the adapter holding
     * that same list object.
     */
    private ListRiepilogoAdapter adapter;

    private DBHandler dbHandler;

    private ScrollView scrollProducts;

    private QuickAction functionsQuickAction, funzioniQuickAction;

    /**
     * `qty` only ever holds 1 in this class. `listViewPosition` is the selected row index and
     * becomes -1 after reloads that clear the selection. `nTurno` is the turn given to new rows.
     * `turniAttivi` counts the distinct turns, and the turn label appears only when it is above 1.
     */
    private int qty, nConto, idListino, listViewPosition, nTurno, turniAttivi = 1;
    private CameriereSrz cameriere;

    private TextView titleTavolo, totaleTavolo, copertiTavolo, lbTurnoLavoro;

    private ImageView imageStatus;

    private ArrayList<RaggruppamentoPulsanteSrz> categorie;
    private ArrayList<Prodotto> prodotti;
    private ArrayList<MovimentoRistoSrz> movimentiRisto;

    /**
     * Set to true on non-tablet devices, where the orientation is forced to portrait. The category
     * code then treats the layout as portrait.
     */
    private boolean FixedPortraitMode;

    /**
     * Swipe thresholds in pixels, derived from density in onCreate and used by
     * MyGestureDetector.onFling.
     */
    private int REL_SWIPE_MIN_DISTANCE, REL_SWIPE_MAX_OFF_PATH, REL_SWIPE_THRESHOLD_VELOCITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window, the views and the menus, reads the intent extras, and starts the
        // sync chain. Workers started here fill `adapter` and `movimentiRisto` later, so both stay
        // null until LoaderWorker finishes.
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so these two calls must
        // stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Phones are locked to portrait. Tablets may rotate, so the landscape branches further
        // down only run on tablets.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FixedPortraitMode = true;
        }

        setContentView(R.layout.app_bar_ntavolo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Calcolo dinamico densità SCREEN
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels with 160 dpi as the base. For example, at densityDpi 480 the
        // minimum distance is 120*3+0.5 = 360.5, truncated to 360 px; the off-path limit is 750 px
        // and the velocity limit is 600.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);

        linearLayoutProductsNascondi = findViewById(R.id.llnascondi);
        tableProducts = findViewById(R.id.tableProducts);
        scrollProducts = findViewById(R.id.scroolProducts);
        linearLayoutCategory = findViewById(R.id.linearCategory);
        imageStatus = toolbar.findViewById(R.id.status);
        titleTavolo = toolbar.findViewById(R.id.textitle);
        totaleTavolo = findViewById(R.id.totaleTavolo);
        copertiTavolo = findViewById(R.id.copertiTavolo);
        lbTurnoLavoro = findViewById(R.id.turnoLavoro);

        // The category scroll view is only needed in portrait layouts, where CategorieWorker pads
        // it.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || FixedPortraitMode) {
            scrollCategory = findViewById(R.id.scroolCategory);
        }

        dbHandler = new DBHandler(this);

        listViewRiepilogo = findViewById(R.id.listview1);

        // Both extras are cast without a null check. Every later step dereferences `thisTavolo`
        // and `cameriere`, so the caller must supply them.
        thisTavolo = (TavoloSrz) getIntent().getSerializableExtra("SRZ_OBJ_TAVOLO");
        cameriere = (CameriereSrz) getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");

        // The bill number of this session. It is the key, with table and room, for every row
        // query.
        nConto = thisTavolo.getnConto();

        qty = 1;

        // Defaults to 1 when the extra is missing. LoaderWorker later replaces it with the last
        // turn stored for this bill.
        nTurno = getIntent().getIntExtra("SRZ_NTURNO", 1);

        // The room's price list applies to every new row and to the product price lookup.
        thisSala = dbHandler.getSalaById(thisTavolo.getIdSala());
        idListino = thisSala.getIdListinoSala();

        // The table is re-read from the database only to decide whether to show a bill suffix. The
        // suffix itself shows the intent's bill number, for example "Sala / T4 C : 2" when the
        // stored count is above 1 and this is bill 2.
        TavoloSrz t = dbHandler.getTavoloById(thisTavolo.getIdTavolo());

        String title = thisSala.getDescrizioneSala().trim() + " / " + thisTavolo.getDescrizioneTavolo();

        if (t.getnConto() > 1) {
            title += " C : " + thisTavolo.getnConto();
        }
        titleTavolo.setText(title);

        this.setTitle("");

        // Starts the sync with the server. Its onPostExecute launches LoaderWorker and
        // CategorieWorker for every result code it produces, so the local list loads even after a
        // failed sync.
        new UpdateThisTavoloWorker(this).execute();

        // `functionsQuickAction` is the per-row menu, and the row-type helpers replace it on each
        // tap. `funzioniQuickAction` is the toolbar menu built once here. Its items depend on the
        // waiter's permission flags, and each item's numeric id picks a case in the listener
        // below.
        functionsQuickAction = new QuickAction(this, 2);
        funzioniQuickAction = new QuickAction(this, 1);

        ActionItem resoconto = new ActionItem(1, getResources().getString(R.string.f11), getResources().getDrawable(R.drawable.ic_conti));
        funzioniQuickAction.addActionItem(resoconto);

        // Each item below is added only when the matching permission flag on the waiter is true.
        // The menu may therefore hold anywhere from two to seven entries.
        if (cameriere.getAbilitatoAnnulloComande()) {
            ActionItem cancella = new ActionItem(10, getResources().getString(R.string.f12), getResources().getDrawable(R.drawable.ic_delete_table));
            funzioniQuickAction.addActionItem(cancella);
        }

        if (cameriere.getAbilitatoRistampaComanda()) {
            ActionItem comanda = new ActionItem(33, "Ristampa comanda", getResources().getDrawable(R.drawable.ic_comanda_unlock));
            funzioniQuickAction.addActionItem(comanda);
        }

        if (cameriere.getAbilitatoStampaTurni()) {
            ActionItem printT = new ActionItem(11, getResources().getString(R.string.f13), getResources().getDrawable(R.drawable.ic_turni));
            funzioniQuickAction.addActionItem(printT);
        }

        if (cameriere.getAbilitatoPreconto()) {
            ActionItem printPreconto = new ActionItem(44, getResources().getString(R.string.f14), getResources().getDrawable(R.drawable.ic_print_comanda));
            funzioniQuickAction.addActionItem(printPreconto);
        }

        if (cameriere.getAbilitatoMessaggi()) {
            ActionItem messages = new ActionItem(55, getResources().getString(R.string.f6), getResources().getDrawable(R.drawable.ic_messages));
            funzioniQuickAction.addActionItem(messages);
        }

        // Search is added without any permission check, so it is present for every waiter.
        ActionItem cerca = new ActionItem(66, "Ricerca", getResources().getDrawable(R.drawable.ic_search));
        funzioniQuickAction.addActionItem(cerca);

        // Dispatches the toolbar menu by action id. Ids 66, 55, 33, 44, 11, 10 and 1 each open a
        // dialog or start a worker, and any other id is ignored.
        funzioniQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 66:
                    // Search path: the chosen product is inserted the same way as a tap in the
                    // product grid. The price is taken from the returned product object, whereas
                    // the grid tap looks the price up from the database.
                    SearchProductsDialog searchProductsDialog = new SearchProductsDialog(TavoloActivity.this, thisSala.getIdListinoSala());
                    searchProductsDialog.setCancelable(false);
                    searchProductsDialog.setOnDismissListener(dialog -> {
                        // Nothing happens when the search dialog closes without a selection.
                        if (searchProductsDialog.getSelectedProduct() != null) {
                            // The turn count is read before the new row is written, so it reflects
                            // the turns that existed before this insert. It selects the background
                            // rule further down.
                            int countT = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();
                            // Weighed products ask for a decimal quantity first, and the row is
                            // only created if a weight was confirmed.
                            if (searchProductsDialog.getSelectedProduct().getaPeso() == 1) {
                                PesoDialog pesoDialog = new PesoDialog(TavoloActivity.this);
                                pesoDialog.setCancelable(false);
                                pesoDialog.setOnDismissListener(dialogInterface -> {
                                    if (pesoDialog.isPesoSelezionato()) {
                                        // The weight becomes the row quantity. The total is price
                                        // times weight; for example, 12.50 at 0.4 gives 5.0.
                                        double qtySelezionata = pesoDialog.getQtySelezionata();

                                        movimentoRisto = new MovimentoRistoSrz(searchProductsDialog.getSelectedProduct().getId(),
                                                searchProductsDialog.getSelectedProduct().getIdIva(),
                                                0,
                                                idListino,
                                                cameriere.getIdCameriere(),
                                                0,
                                                0,
                                                0,
                                                thisTavolo.getIdTavolo(),
                                                thisSala.getIdSala(),
                                                "P",
                                                searchProductsDialog.getSelectedProduct().getDescrizione(),
                                                searchProductsDialog.getSelectedProduct().getDescrizioneScontrino(),
                                                "", "",
                                                0,
                                                qtySelezionata,
                                                searchProductsDialog.getSelectedProduct().getPrice(),
                                                searchProductsDialog.getSelectedProduct().getPrice(),
                                                (searchProductsDialog.getSelectedProduct().getPrice() * qtySelezionata),
                                                Utils.today(),
                                                Utils.today(),
                                                "",
                                                nConto,
                                                this.nTurno,
                                                0);

                                        // The insert returns the new row id, or -1 on failure. The
                                        // id is also stored as the row's reference, so variant
                                        // rows linked later can match this row through that
                                        // reference.
                                        long _last = dbHandler.newMovimentoRisto(movimentoRisto, true);
                                        if (_last != -1) {
                                            movimentoRisto.setId(_last);
                                            movimentoRisto.setRiferimento(_last);

                                            // Provisional selection at the end of the list. It is
                                            // replaced below by the row's index after sorting.
                                            listViewPosition = movimentiRisto.size();

                                            // The row is appended before sorting, so the sort
                                            // below moves it into its turn's block.
                                            adapter.addItem(movimentoRisto);

                                            // List.sort needs API 24, so older devices use the
                                            // project's bubble sort. ArrayList.sort is stable, so
                                            // rows of the same turn keep their insertion order and
                                            // the new row ends up last within its turn.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                movimentiRisto.sort(Comparator.comparing(o -> o.getnTurno()));
                                            } else {
                                                Utils.bubbleMovimentiSort(movimentiRisto);
                                            }

                                            // With more than one turn, backgrounds alternate by
                                            // turn. A row in the same turn as its predecessor
                                            // keeps the predecessor's odd/even parity. A row in a
                                            // different turn flips it, for example a predecessor
                                            // with even_selector in turn 1 gives odd_selector
                                            // here.
                                            if (countT > 1) {
                                                if (movimentiRisto.lastIndexOf(movimentoRisto) > 0) {
                                                    int _position = movimentiRisto.lastIndexOf(movimentoRisto);
                                                    MovimentoRistoSrz precedente = movimentiRisto.get(_position - 1);
                                                    if (precedente.getnTurno() == movimentoRisto.getnTurno()) {
                                                        // When the predecessor in the same turn is a cover
                                                        // row ("O"), the new row takes the top variant of
                                                        // the same parity. Otherwise it takes the plain
                                                        // variant.
                                                        if (precedente.getTipo().equals("O")) {
                                                            if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                                            } else {
                                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                                                            }
                                                        } else {
                                                            if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                                            } else {
                                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                                            }
                                                        }
                                                    } else if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                                    } else {
                                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                                    }
                                                } else {
                                                    // The new row sorts first, with no row before it,
                                                    // but several turns exist, so it opens the list
                                                    // with the odd top selector.
                                                    movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                                }
                                            } else {
                                                // With at most one turn, every new row gets the same
                                                // odd background.
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                            }

                                            // Writes the row back at its sorted index so the
                                            // adapter's copy carries the chosen background.
                                            adapter.updateItem(movimentiRisto.lastIndexOf(movimentoRisto), movimentoRisto);

                                            // Moves the selection to the sorted position. For
                                            // example, with turns 1,1,2,2,2, a new turn-1 row
                                            // sorts to index 2, and that row is highlighted and
                                            // scrolled to.
                                            listViewPosition = movimentiRisto.lastIndexOf(movimentoRisto);
                                            adapter.setSelected(listViewPosition);
                                            adapter.notifyDataSetChanged();
                                            listViewRiepilogo.setSelection(listViewPosition);

                                            // Totals and cover count are re-read from the database
                                            // rather than summed from the list.
                                            updateTotaleTavolo();

                                        } else {
                                            // Shown when the insert returned -1. Nothing is added
                                            // to the list in that case.
                                            CustomDialog cs = new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.err8), 2);
                                            cs.show();
                                        }
                                    }
                                });
                                pesoDialog.show();
                            } else {
                                // The non-weighed path uses quantity 1.
                                qty = 1;
                                movimentoRisto = new MovimentoRistoSrz(searchProductsDialog.getSelectedProduct().getId(),
                                        searchProductsDialog.getSelectedProduct().getIdIva(),
                                        0,
                                        idListino,
                                        cameriere.getIdCameriere(),
                                        0,
                                        0,
                                        0,
                                        thisTavolo.getIdTavolo(),
                                        thisSala.getIdSala(),
                                        "P",
                                        searchProductsDialog.getSelectedProduct().getDescrizione(),
                                        searchProductsDialog.getSelectedProduct().getDescrizioneScontrino(),
                                        "", "",
                                        0,
                                        qty,
                                        searchProductsDialog.getSelectedProduct().getPrice(),
                                        searchProductsDialog.getSelectedProduct().getPrice(),
                                        (searchProductsDialog.getSelectedProduct().getPrice() * qty),
                                        Utils.today(),
                                        Utils.today(),
                                        "",
                                        nConto,
                                        this.nTurno,
                                        0);

                                // Same insert, id/reference and sorting steps as the weighed
                                // branch above, with a quantity of 1.
                                long _last = dbHandler.newMovimentoRisto(movimentoRisto, true);
                                if (_last != -1) {
                                    qty = 1;
                                    movimentoRisto.setId(_last);
                                    movimentoRisto.setRiferimento(_last);

                                    listViewPosition = movimentiRisto.size();

                                    adapter.addItem(movimentoRisto);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        movimentiRisto.sort(Comparator.comparing(o -> o.getnTurno()));
                                    } else {
                                        Utils.bubbleMovimentiSort(movimentiRisto);
                                    }

                                    // Same background rules as the weighed search branch: the
                                    // parity follows the predecessor within a turn and flips
                                    // across turns.
                                    if (countT > 1) {
                                        if (movimentiRisto.lastIndexOf(movimentoRisto) > 0) {
                                            int _position = movimentiRisto.lastIndexOf(movimentoRisto);
                                            MovimentoRistoSrz precedente = movimentiRisto.get(_position - 1);
                                            if (precedente.getnTurno() == movimentoRisto.getnTurno()) {
                                                if (precedente.getTipo().equals("O")) {
                                                    if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                                    } else {
                                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                                                    }
                                                } else {
                                                    if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                                    } else {
                                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                                    }
                                                }
                                            } else if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                            } else {
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                            }
                                        } else {
                                            movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                        }
                                    } else {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                    }

                                    // Refreshes the adapter entry at the row's post-sort index and
                                    // selects it there.
                                    adapter.updateItem(movimentiRisto.lastIndexOf(movimentoRisto), movimentoRisto);

                                    listViewPosition = movimentiRisto.lastIndexOf(movimentoRisto);
                                    adapter.setSelected(listViewPosition);
                                    adapter.notifyDataSetChanged();
                                    listViewRiepilogo.setSelection(listViewPosition);

                                    updateTotaleTavolo();

                                } else {
                                    // Insert failure: the list and totals are left untouched.
                                    String title1 = getResources().getString(R.string.warning);
                                    String message = getResources().getString(R.string.err8);

                                    CustomDialog cs = new CustomDialog(TavoloActivity.this, title1, message, 2);
                                    cs.show();
                                }
                            }
                        }
                    });
                    searchProductsDialog.show();
                    break;
                // Opens the message dialog for this waiter. There is no follow-up on dismissal.
                case 55:
                    MessageDialog mdialog = new MessageDialog(TavoloActivity.this, cameriere.getIdCameriere());
                    mdialog.show();
                    break;
                // Reprint: totals are refreshed first, then the dialog lists printers. A null
                // selection does nothing, an empty one only shows a warning, and one or more
                // printers start TransferRistampaWorker.
                case 33:
                    updateTotaleTavolo();
                    StpCProduzioni productionDialog = new StpCProduzioni(this, thisTavolo, thisSala);
                    productionDialog.setOnDismissListener(dialog -> {
                        ArrayList<StpComandaSrz> stampanti = productionDialog.getStpCheck();
                        if (stampanti != null) {
                            if (stampanti.size() > 0) {
                                new TransferRistampaWorker(this, stampanti).execute();
                            } else {
                                new CustomDialog(this, "Attenzione", "Nessuna stampante comande selezionata.", 1).show();
                            }
                        }
                    });
                    productionDialog.show();
                    break;
                // Pre-bill print: after confirmation it checks, in order, connectivity, that no
                // rows are still waiting to be sent, and that the bill has rows. Only then does it
                // start PrintRemotePrecontoWorker; each failed check shows its own dialog.
                case 44:
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle(getResources().getString(R.string.f14));
                    confirmDialog.setSubtitle(getResources().getString(R.string.nt2));
                    confirmDialog.setPositiveButton(getResources().getString(R.string.nt1), view -> {
                        if (Utils.checkConnectivity(TavoloActivity.this)) {
                            if (!dbHandler.thereIsSomethingToTransmitt(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto)) {
                                // This local list shadows the field of the same name and is used
                                // only for the emptiness check.
                                ArrayList<MovimentoRistoSrz> movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto, false);
                                if (movimentiRisto != null) {
                                    if (!movimentiRisto.isEmpty()) {
                                        new PrintRemotePrecontoWorker(TavoloActivity.this).execute();
                                    } else {
                                        new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt3), 3).show();
                                    }
                                } else {
                                    new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt3), 3).show();
                                }
                            } else {
                                new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt4), 3).show();
                            }
                        } else {
                            new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.conerr2), 2).show();
                        }
                    });
                    confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                    confirmDialog.show();
                    break;
                // Opens the turn-printing dialog for this table, room, bill and waiter.
                case 11:
                    TurniDialog turniDialog = new TurniDialog(this, thisTavolo, thisSala, nConto, cameriere.getIdCameriere());
                    turniDialog.show();
                    break;
                // Cancels the whole bill after a confirmation that uses the red button style. The
                // branch below decides between a server cancel and a purely local delete.
                case 10:
                    ConfirmDialog cd = new ConfirmDialog(this);
                    cd.setTitle(getResources().getString(R.string.f12));
                    cd.setIcon(R.drawable.alert_warning);
                    cd.setSubtitle(getResources().getString(R.string.nt5));
                    cd.setPositiveButton(getResources().getString(R.string.yes) + "," + getResources().getString(R.string.cancel), view -> {
                        // If any row of this bill has already been synced, the server must cancel
                        // it, so AnnulloComandaWorker handles it. Otherwise the rows exist only
                        // locally and are deleted here.
                        if (dbHandler.thereIsSomethingJustSync(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto())) {
                            new AnnulloComandaWorker(this).execute();
                        } else {
                            // On a successful local delete the totals and list are refreshed, and
                            // dismissing the message returns to the room screen, closing this
                            // activity.
                            if (dbHandler.deleteMovimentiRistoBySalaAndTavolo(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto())) {
                                updateTotaleTavolo();
                                new LoaderWorker(this).execute();
                                CustomDialog d = new CustomDialog(this, getResources().getString(R.string.f12), getResources().getString(R.string.nt6), 0);
                                d.setOnDismissListener(dialog -> {
                                    Intent i = new Intent(this, GestioneSaleActivity.class);
                                    i.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                                    startActivity(i);
                                    finish();
                                });
                                d.show();
                            } else {
                                new CustomDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.err1), 2).show();
                            }
                        }
                    }, R.drawable.selector_red_button);
                    cd.setNegativeButton("No", null);
                    cd.show();
                    break;
                // Adds cover charges through CopertiDialog. A non-null result row is put in the
                // current turn and appended to the end of the list without sorting; this branch
                // does no database write of its own.
                case 1:
                    CopertiDialog copertiDialog = new CopertiDialog(TavoloActivity.this, idListino, cameriere, thisTavolo, thisSala, nConto);
                    copertiDialog.setCancelable(false);
                    copertiDialog.setOnDismissListener(dialog -> {
                        movimentoRisto = copertiDialog.getMovimentoRisto();
                        if (movimentoRisto != null) {
                            movimentoRisto.setnTurno(nTurno);
                            // Background follows the last row's parity: an odd or odd-top
                            // predecessor gives odd, anything else gives even. An empty list gives
                            // odd.
                            if ((movimentiRisto.size() - 1) >= 0) {
                                MovimentoRistoSrz ms = movimentiRisto.get(movimentiRisto.size() - 1);
                                if (ms.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || ms.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                    movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                } else {
                                    movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                }
                            } else {
                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                            }
                            // The new row is appended at the old size, so that index is selected
                            // and scrolled to.
                            listViewPosition = movimentiRisto.size();
                            adapter.addItem(movimentoRisto);
                            adapter.setSelected(listViewPosition);
                            adapter.notifyDataSetChanged();
                            listViewRiepilogo.setSelection(listViewPosition);

                            updateTotaleTavolo();
                        }
                    });
                    copertiDialog.show();
                    break;
            }
        });

        // Single choice mode with focusable items lets a tap select one row, which the adapter
        // highlights through setSelected.
        listViewRiepilogo.setItemsCanFocus(true);
        listViewRiepilogo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A row tap clears every row's checked flag, records the tapped row as current, then
        // builds the per-type quick-action menu. For sent comment, variant or cover rows the
        // method returns before showing it.
        listViewRiepilogo.setOnItemClickListener((parent, view, position, id) -> {
            if (movimentiRisto.size() > 0) {
                for (int i = 0; i < movimentiRisto.size(); i++) {
                    movimentiRisto.get(i).setChecked(false);
                }

                listViewPosition = position;

                movimentoRisto = movimentiRisto.get(position);
                listViewRiepilogo.setSelection(position);

                adapter.setSelected(position);
                adapter.notifyDataSetChanged();

                // Row type selects the menu: "P" products, "C"/"V" comments and variants, "O"
                // covers. Any other type shows whatever menu the previous tap built.
                switch (movimentoRisto.getTipo()) {
                    case "P":
                        functionsForPietanza(movimentoRisto.getTrasmesso());
                        break;
                    case "C":
                    case "V":
                        functionsForVariantiCommenti(movimentoRisto.getTrasmesso());
                        // A sent comment or variant row gets an empty menu from the helper, so
                        // nothing is shown.
                        if (movimentoRisto.getTrasmesso() == 1) {
                            return;
                        }
                        break;
                    case "O":
                        functionsForCoperti(movimentoRisto.getTrasmesso());
                        if (movimentoRisto.getTrasmesso() == 1) {
                            return;
                        }
                        break;
                }

                // Shows the menu anchored on the tapped row view.
                functionsQuickAction.show(view);
                functionsQuickAction.setAnimStyle(5);
            }
        });

        // Swipes on the order list change quantities. The touch listener returns the detector's
        // result, and onFling returns false, so the ListView still receives the events and taps
        // keep working.
        final GestureDetector gestureDetector = new GestureDetector(this, new MyGestureDetector());
        View.OnTouchListener gestureListener = (v, event) -> gestureDetector.onTouchEvent(event);

        listViewRiepilogo.setOnTouchListener(gestureListener);

        // The long press toggles the product grid only in portrait. Returning false leaves the
        // long click unconsumed.
        linearLayoutProductsNascondi.setOnLongClickListener(v -> {
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (scrollProducts.getVisibility() == View.VISIBLE) {
                    scrollProducts.setVisibility(View.GONE);
                } else {
                    scrollProducts.setVisibility(View.VISIBLE);
                }
            }
            return false;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ntavolo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_funzioni) {
            funzioniQuickAction.show(findViewById(R.id.action_funzioni));
            funzioniQuickAction.setAnimStyle(5);
            return true;
        } else if (id == R.id.action_trasmit) {
            ConfirmDialog cd = new ConfirmDialog(this);
            cd.setTitle(getResources().getString(R.string.f15));
            cd.setSubtitle(getResources().getString(R.string.nt7));
            cd.setPositiveButton(getResources().getString(R.string.send), view -> {
                if (Utils.checkConnectivity(TavoloActivity.this)) {
                    new TransferDataWorker(this).execute();
                } else {
                    new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.conerr2), 2).show();
                }
            });
            cd.setNegativeButton(getResources().getString(R.string.cancel), null);
            cd.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both checks read the intent's copy of the state, which only
            // PrintRemotePrecontoWorker updates here.
            if (dbHandler.thereAreMovimentitAvolo(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto) && thisTavolo.getStato() == 0) {
                dbHandler.updateStatoTavolo(1, thisTavolo.getIdTavolo(), thisSala.getIdSala());
            }

            if (!dbHandler.thereAreMovimentitAvolo(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto) && thisTavolo.getStato() == 1) {
                dbHandler.updateStatoTavolo(0, thisTavolo.getIdTavolo(), thisSala.getIdSala());
            }

            Intent i = new Intent(this, GestioneSaleActivity.class);
            i.putExtra("SRZ_OBJ_CASSIERE", cameriere);
            startActivity(i);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHandler != null) {
            dbHandler.close();
        }
    }

    /**
     * Handles a tap on a product button in the grid. The product comes from the button tag, and
     * its price is looked up for this room's price list. The row is then built, inserted, sorted
     * into its turn and highlighted, like the search path in onCreate.
     */
    View.OnClickListener productsClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Prodotto p = (Prodotto) v.getTag();
            double price = dbHandler.getPriceByProductId(p.getId(), idListino);

            // The turn count is taken before the insert and chooses the background rule below.
            int countT = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();

            // aPeso 0 means the product is added at once with quantity `qty`. Any other value
            // opens the weight dialog.
            if (p.getaPeso() == 0) {
                movimentoRisto = new MovimentoRistoSrz(p.getId(),
                        p.getIdIva(),
                        0,
                        idListino,
                        cameriere.getIdCameriere(),
                        0,
                        0,
                        0,
                        thisTavolo.getIdTavolo(),
                        thisSala.getIdSala(),
                        "P",
                        p.getDescrizione(),
                        p.getDescrizioneScontrino(),
                        "", "",
                        0,
                        qty,
                        price,
                        price,
                        (qty * price),
                        Utils.today(),
                        Utils.today(),
                        "",
                        nConto,
                        nTurno,
                        0);

                // A -1 result means the insert failed. Otherwise the new id becomes both the id
                // and the reference that variants link to.
                long _last = dbHandler.newMovimentoRisto(movimentoRisto, true);
                if (_last != -1) {
                    movimentoRisto.setId(_last);
                    movimentoRisto.setRiferimento(_last);

                    listViewPosition = movimentiRisto.size();

                    adapter.addItem(movimentoRisto);

                    // Sort by turn so the new row joins its turn's block. The stable
                    // ArrayList.sort keeps earlier rows of the same turn ahead of it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        movimentiRisto.sort(Comparator.comparing(o -> o.getnTurno()));
                    } else {
                        Utils.bubbleMovimentiSort(movimentiRisto);
                    }

                    // Same-turn rows keep the predecessor's parity and use the top variant after a
                    // cover row. Unlike the search path, a change of turn here uses the top
                    // variants.
                    if (countT > 1) {
                        if (movimentiRisto.lastIndexOf(movimentoRisto) > 0) {
                            int _position = movimentiRisto.lastIndexOf(movimentoRisto);
                            MovimentoRistoSrz precedente = movimentiRisto.get(_position - 1);
                            if (precedente.getnTurno() == movimentoRisto.getnTurno()) {
                                if (precedente.getTipo().equals("O")) {
                                    if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                    } else {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                                    }
                                } else {
                                    if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                    } else {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                    }
                                }
                            } else if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                // Different turn from the predecessor: parity flips and the row
                                // gets a top selector. For example, a turn-1 predecessor with
                                // odd_selector gives even_top for a turn-2 row.
                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                            } else {
                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                            }
                        } else {
                            // Several turns exist but no row sorts before this one, so it starts
                            // with the even top selector.
                            movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                        }
                    } else {
                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                    }

                    // Writes back the row with its background at the sorted index, then moves the
                    // selection there.
                    adapter.updateItem(movimentiRisto.lastIndexOf(movimentoRisto), movimentoRisto);

                    listViewPosition = movimentiRisto.lastIndexOf(movimentoRisto);
                    adapter.setSelected(listViewPosition);
                    adapter.notifyDataSetChanged();
                    listViewRiepilogo.setSelection(listViewPosition);

                    updateTotaleTavolo();

                } else {
                    // Insert failure: nothing is added to the list.
                    String title = getResources().getString(R.string.warning);
                    String message = getResources().getString(R.string.err8);

                    CustomDialog cs = new CustomDialog(TavoloActivity.this, title, message, 2);
                    cs.show();
                }
            } else {
                // Weighed product: the price was fetched before the dialog opened, and the row is
                // created only if a weight is confirmed.
                PesoDialog pesoDialog = new PesoDialog(TavoloActivity.this);
                pesoDialog.setCancelable(false);
                pesoDialog.setOnDismissListener(dialog -> {
                    if (pesoDialog.isPesoSelezionato()) {
                        // For example, a price of 18.00 with a weight of 0.35 gives a total of
                        // 6.3.
                        double qtySelezionata = pesoDialog.getQtySelezionata();
                        movimentoRisto = new MovimentoRistoSrz(p.getId(),
                                p.getIdIva(),
                                0,
                                idListino,
                                cameriere.getIdCameriere(),
                                0,
                                0,
                                0,
                                thisTavolo.getIdTavolo(),
                                thisSala.getIdSala(),
                                "P",
                                p.getDescrizione(),
                                p.getDescrizioneScontrino(),
                                "", "",
                                0,
                                qtySelezionata,
                                price,
                                price,
                                (qtySelezionata * price),
                                Utils.today(),
                                Utils.today(),
                                "",
                                nConto,
                                nTurno,
                                0);

                        // Same insert and reference setup as the non-weighed branch.
                        long _last = dbHandler.newMovimentoRisto(movimentoRisto, true);
                        if (_last != -1) {
                            movimentoRisto.setId(_last);
                            movimentoRisto.setRiferimento(_last);

                            listViewPosition = movimentiRisto.size();

                            adapter.addItem(movimentoRisto);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                movimentiRisto.sort(Comparator.comparing(o -> o.getnTurno()));
                            } else {
                                Utils.bubbleMovimentiSort(movimentiRisto);
                            }

                            // The parity rules match the non-weighed branch. When the new row
                            // sorts first, it gets the odd top selector here rather than even top.
                            if (countT > 1) {
                                if (movimentiRisto.lastIndexOf(movimentoRisto) > 0) {
                                    int _position = movimentiRisto.lastIndexOf(movimentoRisto);
                                    MovimentoRistoSrz precedente = movimentiRisto.get(_position - 1);
                                    if (precedente.getnTurno() == movimentoRisto.getnTurno()) {
                                        if (precedente.getTipo().equals("O")) {
                                            if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                            } else {
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                                            }
                                        } else {
                                            if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                                            } else {
                                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_selector);
                                            }
                                        }
                                    } else if (precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_top_selector || precedente.getBackgroundTurnoComanda() == R.drawable.bg_turno_odd_selector) {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_even_top_selector);
                                    } else {
                                        movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                    }
                                } else {
                                    movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_top_selector);
                                }
                            } else {
                                movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                            }

                            // Stores the background at the row's sorted index and selects that
                            // row.
                            adapter.updateItem(movimentiRisto.lastIndexOf(movimentoRisto), movimentoRisto);

                            listViewPosition = movimentiRisto.lastIndexOf(movimentoRisto);
                            adapter.setSelected(listViewPosition);
                            adapter.notifyDataSetChanged();
                            listViewRiepilogo.setSelection(listViewPosition);

                            updateTotaleTavolo();

                        } else {
                            CustomDialog cs = new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.err8), 2);
                            cs.show();
                        }
                    }
                });
                pesoDialog.show();
            }
        }
    };

    /**
     * Marks the tapped category as the only selected button and saves its id. CategorieWorker
     * restores the saved category on the next load, and ProductLoader then fills the grid with its
     * products.
     */
    View.OnClickListener categoryClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Button temp = (Button) v;

            for (int i = 0; i < linearLayoutCategory.getChildCount(); i++) {
                linearLayoutCategory.getChildAt(i).setSelected(false);
            }

            temp.setSelected(true);

            RaggruppamentoPulsanteSrz category = (RaggruppamentoPulsanteSrz) v.getTag();
            // The id is saved under "LATEST_CATEGORIA", the key CategorieWorker reads.
            Utils.SavePreference("LATEST_CATEGORIA", category.getId(), TavoloActivity.this);

            ProductLoader p = new ProductLoader(TavoloActivity.this, category);
            p.execute();
        }
    };

    /**
     * Turns horizontal flings on the order list into quantity changes. A right-to-left fling adds
     * one unit and a left-to-right fling removes one.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that drifts vertically by more than the limit counts as a scroll and is
            // ignored.
            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {

                // The row is taken from where the swipe started. pointToPosition gives -1 when
                // that point is not over a row, and the pos >= 0 check below rejects it.
                onRTLFling(listViewRiepilogo.pointToPosition((int) e1.getX(), (int) e1.getY()));

            } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                // Left-to-right fling, taken from the same starting point as the opposite
                // direction.
                onLTRFling(listViewRiepilogo.pointToPosition((int) e1.getX(), (int) e1.getY()));
            }

            // Returning false leaves the touch stream unconsumed, so list taps and scrolling still
            // reach the ListView.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Does not consume single taps, so the list's item click listener still fires.
            return false;
        }

        /**
         * Adds one unit to an unsent row that is not a variant or a comment, first in the database
         * and then in memory. Sent rows and variant or comment rows are ignored without any
         * message.
         */
        private void onRTLFling(int pos) {
            if (pos >= 0) {
                movimentoRisto = movimentiRisto.get(pos);
                if (!movimentoRisto.getTipo().equalsIgnoreCase("V") && !movimentoRisto.getTipo().equalsIgnoreCase("C")) {
                    if (movimentoRisto.getTrasmesso() == 0) {
                        // The in-memory quantity changes only if the database update succeeds.
                        // Otherwise a warning is shown and nothing changes.
                        if (dbHandler.incrementQtyByOneMovimentoRisto(movimentoRisto, thisTavolo.getIdTavolo(), thisSala.getIdSala())) {
                            movimentoRisto.setQty(movimentoRisto.getQty() + 1);
                            // The total is recomputed from the discounted price. For example, 2
                            // units at 4.50 become 3 units and 13.50.
                            movimentoRisto.setTotale(movimentoRisto.getPrezzoScontato() * movimentoRisto.getQty());

                            // Variant rows linked by reference and placed after this row follow
                            // the change. A positive quantity grows by one and a negative one
                            // moves one further from zero, so -2 becomes -3 and the sign is kept.
                            for (int i = pos; i < movimentiRisto.size(); i++) {
                                if (movimentiRisto.get(i).getTipo().equalsIgnoreCase("V") && movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                    if (movimentiRisto.get(i).getQty() > 0) {
                                        movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() + 1);
                                    } else {
                                        movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() - 1);
                                    }
                                    movimentiRisto.get(i).setTotale(movimentiRisto.get(i).getPrezzoScontato() * movimentiRisto.get(i).getQty());
                                }
                            }

                            adapter.notifyDataSetChanged();
                            updateTotaleTavolo();
                        } else {
                            new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt20), 2).show();
                        }
                    }
                }
            }
        }

        /**
         * Removes one unit from an unsent row that is not a variant or a comment. The quantity
         * must be above 1, so the last unit cannot be swiped away, and a warning is shown instead.
         */
        private void onLTRFling(int pos) {
            if (pos >= 0) {
                movimentoRisto = movimentiRisto.get(pos);
                if (!movimentoRisto.getTipo().equalsIgnoreCase("V") && !movimentoRisto.getTipo().equalsIgnoreCase("C")) {
                    if (movimentoRisto.getTrasmesso() == 0) {
                        if (movimentoRisto.getQty() > 1) {
                            if (dbHandler.decrementQtyByOneMovimentoRisto(movimentoRisto, thisTavolo.getIdTavolo(), thisSala.getIdSala())) {
                                movimentoRisto.setQty(movimentoRisto.getQty() - 1);
                                movimentoRisto.setTotale(movimentoRisto.getPrezzoScontato() * movimentoRisto.getQty());

                                // Linked variants move one step toward zero while keeping their
                                // sign: 3 becomes 2 and -3 becomes -2. Their totals are recomputed
                                // from the discounted price.
                                for (int i = pos; i < movimentiRisto.size(); i++) {
                                    if (movimentiRisto.get(i).getTipo().equalsIgnoreCase("V") && movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                        if (movimentiRisto.get(i).getQty() > 0) {
                                            movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() - 1);
                                        } else {
                                            movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() + 1);
                                        }
                                        movimentiRisto.get(i).setTotale(movimentiRisto.get(i).getPrezzoScontato() * movimentiRisto.get(i).getQty());
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                updateTotaleTavolo();
                            } else {
                                new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt20), 2).show();
                            }
                        } else {
                            new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt21), 2).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the categories in the background and builds one button per category on the UI thread.
     * onPostExecute then restores the last used category and opens its products. It also forces a
     * cover row when the room requires one and the bill is empty.
     */
    private class CategorieWorker extends AsyncTask<Void, Boolean, Boolean> {
        private ProgressDialog pd;
        private Context mContext;
        private RaggruppamentoPulsanteSrz cat = null;
        /**
         * `lastCat` is the saved category id. `lastIndex` is that category's button position and
         * stays 0 when the id is not found.
         */
        private int lastCat, lastIndex = 0;

        public CategorieWorker(Context mContext) {
            this.mContext = mContext;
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
                // A null result makes the task return false, which shows an error dialog.
                categorie = dbHandler.getCategorie();

                // The stored preference is cast to int. A negative value is treated as 0.
                lastCat = (int) Utils.LoadPreferences("LATEST_CATEGORIA", mContext, "int");
                if (lastCat < 0) lastCat = 0;

                if (categorie != null) {

                    // The button building is posted to the main thread before doInBackground
                    // returns. AsyncTask delivers onPostExecute through the same main-thread queue
                    // afterwards, so the buttons exist when onPostExecute selects one.
                    runOnUiThread(() -> {
                        Iterator<?> itr = categorie.iterator();

                        int orientation = getResources().getConfiguration().orientation;

                        // Landscape stacks the buttons vertically. Portrait pads the horizontal
                        // scroll, which is only looked up in portrait.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            linearLayoutCategory.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            scrollCategory.setPadding(0, 0, 2, 0);
                        }

                        linearLayoutCategory.removeAllViews();

                        int position = 0;
                        while (itr.hasNext()) {
                            cat = (RaggruppamentoPulsanteSrz) itr.next();
                            Button tempButton = new Button(mContext);
                            tempButton.setText(cat.getDescrizione().trim());
                            tempButton.setTextColor(getResources().getColor(R.color.Black));
                            tempButton.setBackground(getResources().getDrawable(Utils.translateSelectorButtonCategory(cat.getButtonTemplate())));

                            LinearLayout.LayoutParams layoutParams;

                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // In landscape each button's height is 45% of the strip width
                                // minus 2. For example, a 200 px wide strip gives (200*45)/100-2 =
                                // 88 px.
                                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((linearLayoutCategory.getWidth() * 45) / 100) - 2);
                                tempButton.setTextSize(17);
                                layoutParams.setMargins(1, 1, 0, 1);
                            } else {
                                if (getResources().getBoolean(R.bool.isTablet)) {
                                    // On a portrait tablet each button is a quarter of the product
                                    // grid width minus 3. For example, a 800 px grid gives 197 px,
                                    // with weight 1 so the buttons share the strip.
                                    layoutParams = new LinearLayout.LayoutParams((tableProducts.getWidth() / 4) - 3, linearLayoutCategory.getHeight() - 2);
                                    layoutParams.weight = 1;
                                    tempButton.setTextSize(18);
                                    tempButton.setMinWidth(((tableProducts.getWidth() - 2) / 4) - 2);
                                } else {
                                    // On phones the buttons fill the strip's height and have a
                                    // minimum width of about a quarter of the product grid.
                                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linearLayoutCategory.getHeight() - 2);
                                    tempButton.setTextSize(13);
                                    tempButton.setMinWidth(((tableProducts.getWidth() - 2) / 4) - 2);
                                }
                                layoutParams.setMargins(2, 1, 0, 1);
                            }

                            // The white text set here overrides the black set earlier.
                            tempButton.setMaxLines(2);
                            layoutParams.gravity = Gravity.CENTER;
                            tempButton.setTextColor(getResources().getColor(R.color.WhiteSmoke));
                            tempButton.setLayoutParams(layoutParams);
                            tempButton.setPadding(6, 3, 6, 3);
                            // The tag carries the category, which categoryClickHandler reads.
                            tempButton.setTag(cat);

                            tempButton.setOnClickListener(categoryClickHandler);
                            linearLayoutCategory.addView(tempButton);

                            // Remembers which button belongs to the saved category so it can be
                            // selected after loading.
                            if (lastCat == cat.getId()) {
                                lastIndex = position;
                            }
                            position++;
                        }

                    });

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception makes the result false and shows the error dialog.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Closes the progress dialog before the result is shown.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (!b) {
                String title = mContext.getResources().getString(R.string.warning);
                String message = mContext.getResources().getString(R.string.err1);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else {
                if (!categorie.isEmpty()) {
                    // Scrolls toward a button up to three places past the saved one, clamped to
                    // the last index. The clamp expression reduces to size-1; for example, with 5
                    // categories and a saved index of 3, 6 is clamped to 4.
                    int returnIndex = lastIndex + 3;
                    if (returnIndex >= categorie.size()) {
                        returnIndex = (categorie.size() - lastIndex - 1) + lastIndex;
                    }
                    // Relies on the child index matching the list index, which holds because every
                    // category adds exactly one button.
                    linearLayoutCategory.getChildAt(lastIndex).setSelected(true);
                    linearLayoutCategory.getChildAt(returnIndex).getParent().requestChildFocus(linearLayoutCategory.getChildAt(returnIndex), linearLayoutCategory.getChildAt(returnIndex));
                    // Opens the saved category's products, or the first category when no saved id
                    // matched.
                    RaggruppamentoPulsanteSrz last = categorie.get(lastIndex);
                    ProductLoader task = new ProductLoader(TavoloActivity.this, last);
                    task.execute();
                } else {
                    // With no categories, no products load, so the totals are refreshed here
                    // instead.
                    updateTotaleTavolo();
                }

                ArrayList<MovimentoRistoSrz> movimenti = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), false);

                // When the room requires a cover charge and the bill has no rows, the cover dialog
                // cannot be cancelled. Closing it without a row returns to the room screen.
                if (thisSala.getCopertoObbligatorio() == 1 && movimenti.isEmpty()) {
                    CopertiDialog copertiDialog = new CopertiDialog(TavoloActivity.this, idListino, cameriere, thisTavolo, thisSala, nConto);
                    copertiDialog.setCancelable(false);
                    copertiDialog.setOnDismissListener(dialog -> {
                        if (copertiDialog.getMovimentoRisto() == null) {
                            Intent i = new Intent(TavoloActivity.this, GestioneSaleActivity.class);
                            i.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                            startActivity(i);
                            TavoloActivity.this.finish();
                        }
                        movimentoRisto = copertiDialog.getMovimentoRisto();

                        if (movimentoRisto != null) {
                            // The first row of an empty bill gets the odd background.
                            movimentoRisto.setBackgroundTurnoComanda(R.drawable.bg_turno_odd_selector);
                            listViewPosition = movimentiRisto.size();
                            adapter.addItem(movimentoRisto);
                            adapter.setSelected(listViewPosition);
                            adapter.notifyDataSetChanged();
                            listViewRiepilogo.setSelection(listViewPosition);

                            updateTotaleTavolo();
                        }
                    });
                    copertiDialog.show();
                }
            }
        }
    }

    /**
     * Reloads this bill's rows, the number of turns and the last turn from the database. The rows
     * are then sorted by turn and given to a new adapter.
     */
    private class LoaderWorker extends AsyncTask<Void, Boolean, Boolean> {
        private ProgressDialog pd;
        private Context mContext;

        public LoaderWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.load));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto, true);
                turniAttivi = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();
                // New rows go to the latest stored turn, replacing the value from the intent or
                // the default of 1.
                nTurno = dbHandler.getLastTurnoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto);

                // Only a null row list counts as a failure. An empty list is loaded normally.
                return (movimentiRisto != null);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (b) {
                // Sorted by turn, falling back to bubble sort below API 24 where List.sort is
                // unavailable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    movimentiRisto.sort(Comparator.comparing(movimentoRisto1 -> movimentoRisto1.getnTurno()));
                } else {
                    Utils.bubbleMovimentiSort(movimentiRisto);
                }
                // The adapter wraps `movimentiRisto` directly, and the add-row paths rely on that
                // when they append and then search the list.
                adapter = new ListRiepilogoAdapter(mContext, movimentiRisto, 0);
                listViewRiepilogo.setAdapter(adapter);
                updateTotaleTavolo();
            } else {
                new CustomDialog(mContext, getResources().getString(R.string.warning), getResources().getString(R.string.err1), 2).show();
            }
        }
    }

    /**
     * Fills the product grid for one category. It fetches the products in the background, then
     * builds buttons on the UI thread in rows of a fixed column count. Each button is sized from
     * the grid's current width.
     */
    private class ProductLoader extends AsyncTask<Void, Boolean, Boolean> {
        private ProgressDialog pd;
        private Context mContext;
        private RaggruppamentoPulsanteSrz categoria;

        public ProductLoader(Context mContext, RaggruppamentoPulsanteSrz categoria) {
            this.mContext = mContext;
            this.categoria = categoria;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.load));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                prodotti = dbHandler.getProductsAndPulsanteByCategory(categoria.getId());

                if (prodotti != null) {

                    runOnUiThread(() -> {
                        // The grid is made visible again in case a long press had hidden it.
                        scrollProducts.setVisibility(View.VISIBLE);

                        Iterator<?> itr = prodotti.iterator();

                        tableProducts.removeAllViews();

                        TableRow tempRow = new TableRow(mContext);

                        int position = 0;
                        // The column count is 4 on phones, 5 on portrait tablets and 4 in any
                        // landscape. A new TableRow starts whenever the position is a multiple of
                        // it; for example, 11 products on a portrait tablet fill rows of 5, 5 and
                        // 1.
                        int columns = 4;

                        while (itr.hasNext()) {
                            Button tempButton = new Button(mContext);

                            tempButton.setTypeface(Typeface.DEFAULT_BOLD);
                            tempButton.setTextSize(12);

                            if (getResources().getBoolean(R.bool.isTablet)) {
                                tempButton.setTypeface(Typeface.DEFAULT);
                                tempButton.setTextSize(18);
                                columns = 5;
                            }

                            int orientation = getResources().getConfiguration().orientation;

                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                columns = 4;
                            }

                            if (position % columns == 0) {
                                tempRow = new TableRow(mContext);
                                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                                layoutParams.setMargins(1, 0, 1, 0);
                                tempRow.setBackgroundColor(getResources().getColor(R.color.LightGray));
                                tempRow.setLayoutParams(layoutParams);
                                tableProducts.addView(tempRow);
                                tempRow.removeAllViews();
                            }

                            Prodotto prodotto = (Prodotto) itr.next();

                            tempButton.setText(prodotto.getDescrizione().trim());

                            TableRow.LayoutParams layoutParams;
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // In landscape the width is (W-2)/columns-3 and the height is 65%
                                // of W/5-4. For example, W = 1000 gives 246 by 127 px.
                                layoutParams = new TableRow.LayoutParams(((tableProducts.getWidth() - 2) / columns) - 3, ((((tableProducts.getWidth() / 5) - 4) * 65) / 100));
                                layoutParams.setMargins(2, 2, 0, 2);
                                tempButton.setWidth(((tableProducts.getWidth() - 2) / 4) - 3);
                            } else {
                                // In portrait the height is 65% of one column's width less 6. For
                                // example, W = 1080 with 4 columns gives width 267 and height
                                // ((270-6)*65)/100 = 171.
                                layoutParams = new TableRow.LayoutParams(((tableProducts.getWidth() - 2) / columns) - 2, ((((tableProducts.getWidth() / columns) - 6) * 65) / 100));
                                layoutParams.setMargins(1, 1, 0, 1);
                                tempButton.setWidth(((tableProducts.getWidth() - 2) / columns) - 3);
                            }

                            tempButton.setMaxLines(2);
                            layoutParams.gravity = Gravity.CENTER;
                            tempButton.setLayoutParams(layoutParams);
                            tempButton.setPadding(6, 3, 6, 3);

                            // The product's own colours are used unless its background string
                            // trims to a single character or is "BOOKMARKS". In that case the
                            // category template colour and black text are used.
                            if (prodotto.getPulsanteProdotto().getBackgroundColour().trim().length() != 1 && !prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARKS")) {
                                tempButton.setBackgroundColor(Color.parseColor(prodotto.getPulsanteProdotto().getBackgroundColour()));
                                tempButton.setTextColor(Color.parseColor(prodotto.getPulsanteProdotto().getForegroundColour()));
                            } else {
                                tempButton.setBackgroundColor(Color.parseColor(Utils.translateColorButtonCategory(categoria.getButtonTemplate())));
                                tempButton.setTextColor(Color.BLACK);
                            }

                            // Elevation exists from API 21, so the call is guarded.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                tempButton.setElevation(4.0f);
                            }

                            // The tag carries the product, which productsClickHandler reads.
                            tempButton.setTag(prodotto);
                            tempButton.setOnClickListener(productsClickHandler);
                            tempRow.addView(tempButton);

                            position++;
                        }
                    });
                    return true;
                } else {
                    // A null product list is reported as an error in onPostExecute.
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (b) {
                // Totals are refreshed once the grid is built.
                updateTotaleTavolo();
            } else {
                new CustomDialog(mContext, getResources().getString(R.string.warning), getResources().getString(R.string.err1), 2).show();
            }
        }
    }

    /**
     * Pulls this bill's state from the server. It sends an UPDATETAVOLO request with table, room
     * and bill number, and on the expected reply clears the locally transmitted rows and stores
     * the server's rows. The result codes are 0 for success, -1 for no reply, -2 for a wrong
     * header or an exception, -3 for being offline or an I/O error, and -6 for a failed resync.
     */
    private class UpdateThisTavoloWorker extends AsyncTask<Void, Integer, Integer> {
        private Context mContext;
        private ProgressDialog pd;

        public UpdateThisTavoloWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.nt10));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Offline devices skip the request and return -3, so the local list still loads
                // afterwards.
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = dbHandler.getActivationObject();

                    SocketConnection sc = new SocketConnection(ao);
                    sc.connect();

                    JSONObject json = new JSONObject();
                    json.put("Header", "UPDATETAVOLO_MOBI_REQUEST");
                    // Every request in this class carries a fixed token string in its "Token"
                    // field.
                    json.put("Token", "YOUR_API_TOKEN");
                    json.put("IdTavolo", thisTavolo.getIdTavolo());
                    json.put("IdSala", thisSala.getIdSala());
                    json.put("NConto", nConto);

                    JSONObject jsonO = sc.SendToServer(json);

                    // The connection is closed before the reply is parsed, so parsing errors
                    // cannot leave it open.
                    sc.disconnect();

                    if (jsonO == null) {
                        return -1;
                    } else {

                        if (jsonO.getString("Header").equalsIgnoreCase("UPDATETAVOLO_MOBI_RESPONSE")) {
                            JSONArray movimenti = jsonO.getJSONArray("Movimenti");
                            if (movimenti.length() > 0) {
                                // Rows already sent are removed locally before the server's list
                                // is written back, so the server's copy replaces them. Unsent
                                // local rows are not touched by this call.
                                dbHandler.ereaseMovimentiTrasmessi();

                                boolean ok = dbHandler.resyncMovimentiRemoti(movimenti);
                                if (ok) {
                                    return 0;
                                } else {
                                    return -6;
                                }
                            } else {
                                // An empty server list still clears the local sent rows, so an
                                // order cancelled elsewhere disappears here.
                                dbHandler.ereaseMovimentiTrasmessi();
                                return 0;
                            }
                        } else {
                            return -2;
                        }
                    }
                } else {
                    return -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            // Any exception while dismissing the progress dialog is swallowed so the loaders below
            // still start.
            try {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            } catch (Exception e) {
            }

            // On success both loaders start. On any failure code a short toast appears and the
            // same loaders run on local data.
            if (i == 0) {
                LoaderWorker lw = new LoaderWorker(TavoloActivity.this);
                lw.execute();

                CategorieWorker cw = new CategorieWorker(TavoloActivity.this);
                cw.execute();
            } else if (i == -6 || i == -3 || i == -2 || i == -1) {
                Toast.makeText(mContext, getResources().getString(R.string.err7), Toast.LENGTH_SHORT).show();
                LoaderWorker lw = new LoaderWorker(TavoloActivity.this);
                lw.execute();

                CategorieWorker cw = new CategorieWorker(TavoloActivity.this);
                cw.execute();
            }

        }
    }

    /**
     * Sends the bill's rows that still need printing to the server (PRINTDATA). On code 0 it marks
     * them printed locally, then re-syncs and reloads. -99999 means there was nothing to send.
     */
    private class TransferDataWorker extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog pd;
        private Context mContext;
        /**
         * Filled only from the reply's "Errors" array, which holds printer names.
         */
        private JSONArray errors = new JSONArray();

        public TransferDataWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.tsc));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = dbHandler.getActivationObject();
                    SocketConnection sc = new SocketConnection(ao);
                    sc.connect();

                    // Insert dates of this bill's rows are updated before the rows to print are
                    // read, so the payload carries the refreshed dates.
                    dbHandler.updateDataInsMovimentiRistoByTavoloSalaNCont(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto());

                    ArrayList<MovimentoRistoSrz> movimentiRisto = dbHandler.getMovimentiRistoToPrintByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto());

                    // With nothing to print the connection is closed at once and the special code
                    // -99999 triggers the "nothing to send" dialog.
                    if (movimentiRisto.isEmpty()) {
                        sc.disconnect();
                        return -99999;
                    } else {
                        JSONArray mov = new JSONArray();
                        for (MovimentoRistoSrz m : movimentiRisto) {
                            // Each row is serialised by its own toJsonObject, in the order
                            // returned by the database.
                            mov.put(m.toJsonObject());
                        }

                        JSONObject json = new JSONObject();

                        json.put("Header", "PRINTDATA_MOBI_REQUEST");
                        json.put("Token", "YOUR_API_TOKEN");
                        json.put("IdTavolo", thisTavolo.getIdTavolo());
                        json.put("IdSala", thisSala.getIdSala());
                        json.put("NConto", thisTavolo.getnConto());
                        json.put("IdCameriere", cameriere.getIdCameriere());
                        json.put("Movimenti", mov);

                        JSONObject jsonO = sc.SendToServer(json);

                        sc.disconnect();

                        if (jsonO == null) {
                            return -1;
                        } else {

                            if (jsonO.getString("Header").equalsIgnoreCase("PRINTDATA_MOBI_RESPONSE")) {
                                // A non-zero server code is passed through as the result and its
                                // error list is kept.
                                if (jsonO.getInt("Code") == 0) {
                                    return 0;
                                } else {
                                    errors = jsonO.getJSONArray("Errors");
                                    return jsonO.getInt("Code");
                                }
                            } else {
                                return -2;
                            }
                        }
                    }
                } else {
                    return -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // -99999 shows the "nothing to send" dialog. Codes 0, -1, -2, -3 and -6 each have a
            // dialog, and any other value shows nothing.
            if (i != -99999) {
                if (i == 0) {
                    // Rows are marked printed locally only after the server confirms with code 0.
                    dbHandler.updatePrintStatusByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto);
                    if (errors.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        // Builds one paragraph per printer name in the errors array.
                        for (int z = 0; z < errors.length(); z++) {
                            try {
                                sb.append("La comanda è stata trasmessa ma si sono verificati i seguenti errori. \n\n" + "Stampante: " + errors.getString(z) + " - Verificare lo stato della stampante");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (sb.toString().trim().length() > 0) {
                            new CustomDialog(mContext, "Attenzione", sb.toString(), 2).show();
                        } else {
                            new CustomDialog(mContext, "Operazione completata!", "Comanda stampata correttamente!", 0).show();
                        }
                    } else {
                        new CustomDialog(mContext, "Operazione completata!", "Comanda stampata correttamente!", 0).show();
                    }
                    // Re-syncs with the server and reloads the list so sent rows show their new
                    // status.
                    UpdateThisTavoloWorker w = new UpdateThisTavoloWorker(mContext);
                    w.execute();
                    LoaderWorker lw = new LoaderWorker(mContext);
                    lw.execute();
                } else if (i == -2) {
                    new CustomDialog(mContext, "Attenzione", "Si è verificata una eccezione. Riprovare.", 2).show();
                } else if (i == -3) {
                    new CustomDialog(mContext, "Attenzione", "Verificare la connessione ad internet e riprovare.", 2).show();
                } else if (i == -1) {
                    new CustomDialog(mContext, "Attenzione", "Si è verificato un errore di autenticazione con il Server. Riprovare.", 2).show();
                } else if (i == -6) {
                    new CustomDialog(mContext, "Attenzione", "si è verificato un errore generico. Riprovare.", 2).show();
                }
            } else {
                new CustomDialog(mContext, "Attenzione", "Non sono presenti movimenti da inviare al Server!", 3).show();
            }
        }
    }

    /**
     * Asks the server to reprint this bill's order on the selected production printers
     * (RISTAMPACOMANDA). The printer ids are sent as an array, and an empty selection returns -4
     * without sending anything.
     */
    private class TransferRistampaWorker extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog pd;
        private Context mContext;
        private ArrayList<StpComandaSrz> stpComandaSrzs;
        private JSONArray errors = new JSONArray();

        public TransferRistampaWorker(Context mContext, ArrayList<StpComandaSrz> stpComandaSrzs) {
            this.mContext = mContext;
            this.stpComandaSrzs = stpComandaSrzs;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle("Attendere");
            pd.setMessage("Trasmissione comanda in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = dbHandler.getActivationObject();
                    SocketConnection sc = new SocketConnection(ao);
                    sc.connect();

                    // The caller passes only non-empty lists, so the -4 branch only matters if
                    // this worker is reused elsewhere.
                    if (stpComandaSrzs.size() > 0) {
                        JSONArray ristampeJson = new JSONArray();

                        for (StpComandaSrz stpComandaSrz : stpComandaSrzs) {
                            // Only the printer ids are sent, not the full printer objects.
                            ristampeJson.put(stpComandaSrz.getIdStpComanda());
                        }

                        JSONObject json = new JSONObject();
                        json.put("Header", "RISTAMPACOMANDA_MOBI_REQUEST");
                        json.put("Token", "YOUR_API_TOKEN");
                        json.put("IdTavolo", thisTavolo.getIdTavolo());
                        json.put("IdSala", thisSala.getIdSala());
                        json.put("NConto", thisTavolo.getnConto());
                        json.put("IdCameriere", cameriere.getIdCameriere());
                        json.put("idSTPComande", ristampeJson);

                        JSONObject jsonO = sc.SendToServer(json);

                        sc.disconnect();

                        if (jsonO == null) {
                            return -1;
                        } else {
                            // A reply with a different header counts as -2, like an exception.
                            if (jsonO.getString("Header").equalsIgnoreCase("RISTAMPACOMANDA_MOBI_RESPONSE")) {
                                if (jsonO.getInt("Code") == 0) {
                                    return 0;
                                } else {
                                    errors = jsonO.getJSONArray("Errors");
                                    return jsonO.getInt("Code");
                                }
                            } else {
                                return -2;
                            }
                        }
                    } else {
                        return -4;
                    }
                } else {
                    return -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Each known code maps to a fixed Italian message, and any other code shows nothing.
            if (i != -99999) {
                if (i == 0) {
                    if (errors.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int z = 0; z < errors.length(); z++) {
                            try {
                                sb.append("La comanda è stata trasmessa ma si sono verificati i seguenti errori. \n\n " + "Stampante: " + errors.getString(z) + " - Verificare lo stato della stampante");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (sb.toString().trim().length() > 0) {
                            new CustomDialog(mContext, "Attenzione", sb.toString(), 2).show();
                        } else {
                            new CustomDialog(mContext, "Operazione completata!", "Comanda ristampata correttamente!", 0).show();
                        }
                    } else {
                        new CustomDialog(mContext, "Operazione completata!", "Comanda ristampata correttamente!", 0).show();
                    }
                } else if (i == -2) {
                    new CustomDialog(mContext, "Attenzione", "Si è verificata una eccezione. Riprovare.", 2).show();
                } else if (i == -3) {
                    new CustomDialog(mContext, "Attenzione", "Verificare la connessione ad internet e riprovare.", 2).show();
                } else if (i == -1) {
                    new CustomDialog(mContext, "Attenzione", "Si è verificato un errore di autenticazione con il Server. Riprovare.", 2).show();
                } else if (i == -6) {
                    new CustomDialog(mContext, "Attenzione", "si è verificato un errore generico. Riprovare.", 2).show();
                } else if (i == -4) {
                    new CustomDialog(mContext, "Attenzione", "Nessun centro di produzione selezionato.", 2).show();
                }
            } else {
                new CustomDialog(mContext, "Attenzione", "Non ci sono movimenti sincronizzati o nessun articolo associato alle stampante selezionate.", 3).show();
            }
        }
    }

    /**
     * Asks the server to print the pre-bill for this bill (PRINTPRECONTO). The reply's "Code" is
     * returned as is, with no header check. A null reply gives -1, being offline or an I/O error
     * gives -3, and any other exception gives -2.
     */
    private class PrintRemotePrecontoWorker extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog pd;
        private Context mContext;

        public PrintRemotePrecontoWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.nt14));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = dbHandler.getActivationObject();

                    SocketConnection sc = new SocketConnection(ao);
                    sc.connect();

                    JSONObject json = new JSONObject();
                    json.put("Header", "PRINTPRECONTO_MOBI_REQUEST");
                    json.put("Token", "YOUR_API_TOKEN");
                    json.put("IdTavolo", thisTavolo.getIdTavolo());
                    json.put("IdSala", thisSala.getIdSala());
                    json.put("NConto", nConto);
                    json.put("IdCameriere", cameriere.getIdCameriere());

                    JSONObject jsonO = sc.SendToServer(json);

                    sc.disconnect();

                    if (jsonO == null) {
                        return -1;
                    } else {
                        // A reply without "Code" throws JSONException, which the generic catch
                        // turns into -2.
                        return jsonO.getInt("Code");
                    }
                } else {
                    return -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // On success the table state becomes 2 in the database and in the local copy.
            if (i == 0) {
                //Stampata
                dbHandler.updateStatoTavolo(2, thisTavolo.getIdTavolo(), thisSala.getIdSala());
                // onKeyDown reads this copy, so leaving the screen keeps state 2.
                thisTavolo.setStato(2);

                CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.complete), getResources().getString(R.string.nt15),
                        0);
                cs.show();
            } else if (i == -2) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err1);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -3) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err13);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -1) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err9);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -6) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err2);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -14) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.nt17);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -4) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.nt16);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            }
        }
    }

    /**
     * Cancels the whole bill on the server (ANNULLA). On success it deletes the local rows, sets
     * the table state to 0 and reopens this activity fresh. Unlike the other workers, a null reply
     * maps to -6 rather than -1.
     */
    private class AnnulloComandaWorker extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog pd;
        private Context mContext;
        private JSONArray errors = new JSONArray();

        public AnnulloComandaWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.annC));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = dbHandler.getActivationObject();

                    SocketConnection sc = new SocketConnection(ao);
                    sc.connect();

                    JSONObject json = new JSONObject();

                    json.put("Header", "ANNULLA_MOBI_REQUEST");
                    json.put("Token", "YOUR_API_TOKEN");
                    json.put("IdTavolo", thisTavolo.getIdTavolo());
                    json.put("IdSala", thisSala.getIdSala());
                    json.put("NConto", thisTavolo.getnConto());
                    json.put("IdCameriere", cameriere.getIdCameriere());

                    JSONObject jsonO = sc.SendToServer(json);

                    sc.disconnect();

                    if (jsonO == null) {
                        return -6;
                    } else {

                        // A non-zero code keeps the reply's error list and is reported as -6.
                        if (jsonO.getInt("Code") == 0) {
                            return 0;
                        } else {
                            errors = jsonO.getJSONArray("Errors");
                            return -6;
                        }
                    }
                } else {
                    return -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (i == 0) {
                // Local cleanup happens only after the server confirms, so a failed cancel leaves
                // the bill intact.
                dbHandler.deleteMovimentiRistoBySalaAndTavolo(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto());
                dbHandler.updateStatoTavolo(0, thisTavolo.getIdTavolo(), thisSala.getIdSala());

                TavoloActivity.this.updateTotaleTavolo();

                if (errors.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    // Collects one line per printer name from the error list.
                    for (int z = 0; z < errors.length(); z++) {
                        try {
                            sb.append(getResources().getString(R.string.nt18)).append("\n\n").append(getResources().getString(R.string.nt12)).append(": ").append(errors.getString(z)).append(" - ").append(getResources().getString(R.string.err11));
                            sb.append("\n");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (sb.toString().trim().length() > 0) {
                        CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.warning), sb.toString(), 1);
                        cs.setOnDismissListener(dialog -> {
                            // Restarts this activity for the same table without SRZ_NTURNO, so the
                            // turn starts at 1 until LoaderWorker reads the last stored turn.
                            Intent intent = new Intent(mContext, TavoloActivity.class);
                            intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                            intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
                            startActivity(intent);
                            finish();
                        });
                        cs.show();
                    } else {
                        CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.complete), getResources().getString(R.string.nt19), 0);
                        cs.setOnDismissListener(dialog -> {
                            Intent intent = new Intent(mContext, TavoloActivity.class);
                            intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                            intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
                            startActivity(intent);
                            finish();
                        });
                        cs.show();
                    }
                } else {
                    CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.complete), getResources().getString(R.string.nt19), 0);
                    cs.setOnDismissListener(dialog -> {
                        Intent intent = new Intent(mContext, TavoloActivity.class);
                        intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                        intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
                        startActivity(intent);
                        finish();
                    });
                    cs.show();
                }
            } else if (i == -2) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err2);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -3) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err13);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -1) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err9);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -6) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err1);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -14) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.nt17);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -4) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.nt16);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            }
        }
    }

    /**
     * Cancels one already-sent row on the server (ANNULLAPIETANZA), using the remote id stored for
     * it. On success it deletes the row locally, reloads the list and reopens the activity with
     * the current turn.
     */
    private class AnnulloMovimentoWorker extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog pd;
        private Context mContext;
        private MovimentoRistoSrz selectedMovimentoRisto;
        private JSONArray errors = new JSONArray();

        public AnnulloMovimentoWorker(Context mContext, MovimentoRistoSrz ms) {
            this.mContext = mContext;
            this.selectedMovimentoRisto = ms;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setTitle(getResources().getString(R.string.wait));
            pd.setMessage(getResources().getString(R.string.annM));
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (Utils.checkConnectivity(mContext)) {
                    ActivationObject ao = dbHandler.getActivationObject();

                    SocketConnection sc = new SocketConnection(ao);
                    sc.connect();

                    // A remote id of 0 means there is no server copy to cancel, and the worker
                    // reports -6 without sending.
                    int remoteID = dbHandler.getRemoteIdByMovimento(selectedMovimentoRisto);
                    Log.e("REMOTE_ID", " " + remoteID);

                    if (remoteID != 0) {
                        JSONObject json = new JSONObject();

                        json.put("Header", "ANNULLAPIETANZA_MOBI_REQUEST");
                        json.put("Token", "YOUR_API_TOKEN");
                        json.put("IdTavolo", thisTavolo.getIdTavolo());
                        json.put("IdSala", thisSala.getIdSala());
                        json.put("RemoteId", remoteID);
                        json.put("IdCameriere", cameriere.getIdCameriere());
                        json.put("NConto", thisTavolo.getnConto());

                        JSONObject jsonO = sc.SendToServer(json);

                        sc.disconnect();

                        if (jsonO == null) {
                            return -1;
                        } else {
                            // A non-zero code keeps the server's error list and reports -6.
                            if (jsonO.getInt("Code") == 0) {
                                return 0;
                            } else {
                                errors = jsonO.getJSONArray("Errors");
                                return -6;
                            }
                        }
                    } else {
                        return -6;
                    }

                } else {
                    return -3;
                }
            } catch (IOException e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -3;
            } catch (Exception e) {
                e.printStackTrace();
                MainLogger.getInstance().writeLog("MAIN SYNC - ERROR - " + e.getMessage() + " - " + e.getStackTrace());
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (i == 0) {
                // The local row is removed only after the server confirms. The list is then
                // reloaded with no selection.
                dbHandler.deleteMovimentoRistoById(selectedMovimentoRisto.getId());
                listViewPosition = -1;

                movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);
                adapter = new ListRiepilogoAdapter(mContext, movimentiRisto, listViewPosition);
                listViewRiepilogo.setAdapter(adapter);

                if (errors.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int z = 0; z < errors.length(); z++) {
                        try {
                            sb.append(getResources().getString(R.string.nt29)).append(" \n\n").append(getResources().getString(R.string.nt12)).append(": ").append(errors.getString(z)).append(" - ").append(getResources().getString(R.string.err11));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sb.append("\n");
                    }

                    if (sb.toString().trim().length() > 0) {
                        CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.warning), sb.toString(), 2);
                        cs.show();
                        // The listener is attached right after show(), which still works because
                        // it only fires on dismissal.
                        cs.setOnDismissListener(dialog -> {
                            Intent intent = new Intent(mContext, TavoloActivity.class);
                            intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                            intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
                            // Passes the current turn so the reopened screen keeps it until
                            // LoaderWorker reads the stored value.
                            intent.putExtra("SRZ_NTURNO", nTurno);
                            startActivity(intent);
                            finish();
                        });
                    } else {
                        CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.complete), getResources().getString(R.string.nt30), 0);
                        cs.show();
                        cs.setOnDismissListener(dialog -> {
                            Intent intent = new Intent(mContext, TavoloActivity.class);
                            intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                            intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
                            intent.putExtra("SRZ_NTURNO", nTurno);
                            startActivity(intent);
                            finish();
                        });
                    }
                } else {
                    CustomDialog cs = new CustomDialog(mContext, getResources().getString(R.string.complete), getResources().getString(R.string.nt30), 0);
                    cs.show();
                    cs.setOnDismissListener(dialog -> {
                        Intent intent = new Intent(mContext, TavoloActivity.class);
                        intent.putExtra("SRZ_OBJ_CASSIERE", cameriere);
                        intent.putExtra("SRZ_OBJ_TAVOLO", thisTavolo);
                        intent.putExtra("SRZ_NTURNO", nTurno);
                        startActivity(intent);
                        finish();
                    });
                }
            } else if (i == -2) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err1);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -3) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err13);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -1) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err9);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -6) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.err2);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -14) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.nt17);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            } else if (i == -4) {
                String title = getResources().getString(R.string.warning);
                String message = getResources().getString(R.string.nt16);

                CustomDialog cs = new CustomDialog(mContext, title, message, 2);
                cs.show();
            }
        }
    }

    /**
     * Shows the bill total and cover count, both read from the database. A total above 0 shows the
     * "not settled" status icon and 0 or less shows the other icon. The turn label "T: n" appears
     * only when more than one turn exists.
     */
    private void updateTotaleTavolo() {
        int coperti = dbHandler.getCopertiFromTavoloAndSalaAndConto(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto);
        double totale = (dbHandler.getTotaleFromTavoloAndSalaAndConto(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto));

        if (totale > 0) {
            imageStatus.setBackground(getResources().getDrawable(R.drawable.ic_statusnot));
        } else {
            imageStatus.setBackground(getResources().getDrawable(R.drawable.ic_statusok));
        }

        // Formats the total with the project's decimal formatter, for example 23.5 as formatted by
        // Utils.decimalFormat.
        totaleTavolo.setText(getResources().getString(R.string.nt8) + " : " + Utils.decimalFormat(totale));
        copertiTavolo.setText(getResources().getString(R.string.nt9) + " : " + coperti);
        if (turniAttivi > 1) {
            lbTurnoLavoro.setVisibility(View.VISIBLE);
            lbTurnoLavoro.setText("T: " + nTurno);
        } else {
            lbTurnoLavoro.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the menu for a product row. Unsent rows get comment, variant, turn and quantity/edit
     * actions, each gated by its permission flag. Delete is added for sent and unsent rows alike
     * when allowed.
     */
    private void functionsForPietanza(int trasmesso) {
        functionsQuickAction = new QuickAction(this, 2);

        // A sent product row gets only the delete action, which then goes through the server
        // cancel.
        if (trasmesso == 0) {

            functionsQuickAction = new QuickAction(this, 2);

            if (cameriere.getAbilitatoCommenti()) {
                ActionItem comment = new ActionItem(1, getResources().getString(R.string.f16), getResources().getDrawable(R.drawable.ic_commento));
                functionsQuickAction.addActionItem(comment);
            }

            if (cameriere.getAbilitatoVarianti()) {
                ActionItem variantP = new ActionItem(2, getResources().getString(R.string.f17) + " +", getResources().getDrawable(R.drawable.ic_add_var));
                functionsQuickAction.addActionItem(variantP);
                ActionItem variantM = new ActionItem(3, getResources().getString(R.string.f17) + " -", getResources().getDrawable(R.drawable.ic_remove_var));
                functionsQuickAction.addActionItem(variantM);
            }

            if (cameriere.getAbilitatoTurni()) {
                ActionItem ipT = new ActionItem(4, getResources().getString(R.string.f18) + " +", getResources().getDrawable(R.drawable.ic_turno_inc));
                functionsQuickAction.addActionItem(ipT);

                ActionItem dmT = new ActionItem(5, getResources().getString(R.string.f18) + " -", getResources().getDrawable(R.drawable.ic_turno_dec));
                functionsQuickAction.addActionItem(dmT);

                ActionItem spT = new ActionItem(21, "Sposta Turno", getResources().getDrawable(R.drawable.ic_turnox));
                functionsQuickAction.addActionItem(spT);
            }

            if (cameriere.getAbilitatoModificaProdotto()) {
                ActionItem plusone = new ActionItem(6, getResources().getString(R.string.f19) + " +", getResources().getDrawable(R.drawable.ic_addone));
                functionsQuickAction.addActionItem(plusone);

                ActionItem lessone = new ActionItem(7, getResources().getString(R.string.f19) + " -", getResources().getDrawable(R.drawable.ic_removeone));
                functionsQuickAction.addActionItem(lessone);

                ActionItem edit = new ActionItem(20, getResources().getString(R.string.f20), getResources().getDrawable(R.drawable.ic_edit_row));
                functionsQuickAction.addActionItem(edit);
            }
        }

        // Delete (id 8) on a sent row leads to AnnulloMovimentoWorker inside the listener.
        if (cameriere.getAbilitatoEliminaProdotto()) {
            ActionItem del = new ActionItem(8, getResources().getString(R.string.f21), getResources().getDrawable(R.drawable.ic_delete_row));
            functionsQuickAction.addActionItem(del);
        }


        // Attaches the shared dispatcher to the new menu object, since each call creates a fresh
        // QuickAction.
        actionslistener();
    }

    /**
     * Variant and comment rows offer only delete, and only while unsent. For sent rows the menu
     * stays empty, and the row tap returns before showing it.
     */
    private void functionsForVariantiCommenti(int trasmesso) {
        functionsQuickAction = new QuickAction(this, 2);

        if (trasmesso == 0) {
            if (cameriere.getAbilitatoEliminaProdotto()) {
                ActionItem del = new ActionItem(8, getResources().getString(R.string.f21), getResources().getDrawable(R.drawable.ic_delete_row));
                functionsQuickAction.addActionItem(del);
            }
        }

        actionslistener();
    }

    /**
     * Cover rows offer quantity changes and delete while unsent. When sent they get an empty menu,
     * which the row tap does not show.
     */
    private void functionsForCoperti(int trasmesso) {
        functionsQuickAction = new QuickAction(this, 2);
        if (trasmesso == 0) {
            if (cameriere.getAbilitatoModificaProdotto()) {
                ActionItem plusOne = new ActionItem(6, getResources().getString(R.string.f19) + " +", getResources().getDrawable(R.drawable.ic_addone));
                functionsQuickAction.addActionItem(plusOne);

                ActionItem lessOne = new ActionItem(7, getResources().getString(R.string.f19) + " -", getResources().getDrawable(R.drawable.ic_removeone));
                functionsQuickAction.addActionItem(lessOne);
            }

            if (cameriere.getAbilitatoEliminaProdotto()) {
                ActionItem del = new ActionItem(8, getResources().getString(R.string.f21), getResources().getDrawable(R.drawable.ic_delete_row));
                functionsQuickAction.addActionItem(del);
            }
        }

        actionslistener();
    }

    /**
     * Dispatches the per-row menu by action id. Every case acts on `movimentoRisto` and
     * `listViewPosition` as set by the last row tap.
     */
    private void actionslistener() {
        functionsQuickAction.setOnActionItemClickListener((source, arg1, actionId) -> {
            switch (actionId) {
                // Opens the comment dialog in the row's turn. On dismissal the list is reloaded
                // and scrolled back to the selected position; the totals are not refreshed here.
                case 1:
                    CommentiDialog commentiDialog = new CommentiDialog(
                            TavoloActivity.this,
                            movimentoRisto,
                            thisSala.getIdListinoSala(),
                            thisTavolo.getnConto(),
                            cameriere,
                            thisTavolo,
                            thisSala,
                            movimentoRisto.getnTurno());
                    commentiDialog.setCancelable(false);
                    commentiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    commentiDialog.show();
                    commentiDialog.setOnDismissListener(dialog -> {
                        movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);

                        adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, 0);
                        listViewRiepilogo.setAdapter(adapter);
                        listViewRiepilogo.setSelection(listViewPosition);
                    });
                    break;
                // Opens the variant dialog with its flag set to false. On dismissal the list is
                // reloaded, reselected and the totals refreshed.
                case 2:
                    VariantiDialog variantiDialog = new VariantiDialog(TavoloActivity.this, false, movimentoRisto, thisSala.getIdListinoSala(), cameriere, thisTavolo, thisSala, thisTavolo.getnConto(), movimentoRisto.getnTurno());
                    variantiDialog.setCancelable(false);
                    variantiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    variantiDialog.setOnDismissListener(dialog -> {
                        movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);

                        adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                        listViewRiepilogo.setAdapter(adapter);
                        listViewRiepilogo.setSelection(listViewPosition);

                        updateTotaleTavolo();
                    });
                    variantiDialog.show();
                    break;
                // Same as case 2 but with the variant dialog's flag set to true.
                case 3:
                    VariantiDialog variantiDialog1 = new VariantiDialog(TavoloActivity.this, true, movimentoRisto, thisSala.getIdListinoSala(), cameriere, thisTavolo, thisSala, thisTavolo.getnConto(), movimentoRisto.getnTurno());
                    variantiDialog1.setCancelable(false);
                    variantiDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    variantiDialog1.setOnDismissListener(dialog -> {
                        movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);

                        adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                        listViewRiepilogo.setAdapter(adapter);
                        listViewRiepilogo.setSelection(listViewPosition);

                        updateTotaleTavolo();
                    });
                    variantiDialog1.show();
                    break;
                // Same +1 logic as a right-to-left swipe, scanning linked variants from the
                // selected index downward.
                case 6:
                    if (dbHandler.incrementQtyByOneMovimentoRisto(movimentoRisto, thisTavolo.getIdTavolo(), thisSala.getIdSala())) {
                        movimentoRisto.setQty(movimentoRisto.getQty() + 1);
                        movimentoRisto.setTotale(movimentoRisto.getPrezzoScontato() * movimentoRisto.getQty());

                        for (int i = listViewPosition; i < movimentiRisto.size(); i++) {
                            if (movimentiRisto.get(i).getTipo().equalsIgnoreCase("V") && movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                if (movimentiRisto.get(i).getQty() > 0) {
                                    movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() + 1);
                                } else {
                                    movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() - 1);
                                }
                                movimentiRisto.get(i).setTotale(movimentiRisto.get(i).getPrezzoScontato() * movimentiRisto.get(i).getQty());
                            }
                        }

                        updateTotaleTavolo();
                        adapter.notifyDataSetChanged();
                    } else {
                        new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt20), 2).show();
                    }
                    break;
                // Same -1 logic as a left-to-right swipe. The quantity must be above 1, otherwise
                // a warning is shown.
                case 7:
                    if (movimentoRisto.getQty() > 1) {
                        if (dbHandler.decrementQtyByOneMovimentoRisto(movimentoRisto, thisTavolo.getIdTavolo(), thisSala.getIdSala())) {
                            movimentoRisto.setQty(movimentoRisto.getQty() - 1);
                            movimentoRisto.setTotale(movimentoRisto.getPrezzoScontato() * movimentoRisto.getQty());

                            for (int i = listViewPosition; i < movimentiRisto.size(); i++) {
                                if (movimentiRisto.get(i).getTipo().equalsIgnoreCase("V") && movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                    if (movimentiRisto.get(i).getQty() > 0) {
                                        movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() - 1);
                                    } else {
                                        movimentiRisto.get(i).setQty(movimentiRisto.get(i).getQty() + 1);
                                    }
                                    movimentiRisto.get(i).setTotale(movimentiRisto.get(i).getPrezzoScontato() * movimentiRisto.get(i).getQty());
                                }
                            }

                            adapter.notifyDataSetChanged();
                            updateTotaleTavolo();
                        } else {
                            new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt20), 2).show();
                        }
                    } else {
                        new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt21), 2).show();
                    }
                    break;
                // Edit row: the dialog returns a new quantity and turn. The turn is set on the row
                // before both database updates, and the quantity update runs first; if it fails,
                // the turn update is skipped because of the && short-circuit.
                case 20:
                    ProdottoSrz prodotto = dbHandler.getProductById(movimentoRisto.getIdProdotto());
                    ModificaDialog modificaDialog = new ModificaDialog(TavoloActivity.this, prodotto, movimentoRisto.getQty(), movimentoRisto.getnTurno());
                    modificaDialog.setCancelable(false);
                    modificaDialog.setOnDismissListener(dialog -> {
                        movimentoRisto.setnTurno(modificaDialog.getTurnoSelezionata());

                        if (dbHandler.updateQtyMovimentoRisto(movimentoRisto, modificaDialog.getQtySelezionata(), thisTavolo.getIdTavolo(), thisSala.getIdSala()) && dbHandler.updateTurnoMovimentoRisto(movimentoRisto)) {
                            movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto, true);

                            adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                            // The turn count is recomputed because the edit may have moved the row
                            // to a new or emptied turn.
                            turniAttivi = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();
                            listViewRiepilogo.setAdapter(adapter);
                            listViewRiepilogo.setSelection(listViewPosition);

                            updateTotaleTavolo();
                        } else {
                            new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.err8), 2).show();
                        }
                    });
                    modificaDialog.show();
                    break;
                // Moves the row and its linked rows to the next turn, and makes that turn current
                // for new rows. For example, a row in turn 2 goes to turn 3 and its variants
                // follow.
                case 4:
                    nTurno = movimentoRisto.getnTurno() + 1;
                    movimentoRisto.setnTurno(nTurno);
                    if (dbHandler.updateTurnoMovimentoRisto(movimentoRisto)) {
                        // Rows sharing this row's reference, from the selected index downward, are
                        // moved to the same turn and saved one by one.
                        for (int i = listViewPosition; i < movimentiRisto.size(); i++) {
                            if (movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                movimentiRisto.get(i).setnTurno(nTurno);
                                dbHandler.updateTurnoMovimentoRisto(movimentiRisto.get(i));
                            }
                        }
                        turniAttivi = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();
                        // The list is rebuilt from the database with no selection and scrolled to
                        // the end.
                        listViewPosition = -1;
                        movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);
                        adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                        listViewRiepilogo.setAdapter(adapter);
                        listViewRiepilogo.setSelection(movimentiRisto.size());

                        updateTotaleTavolo();
                    }
                    break;
                // Moves the row and its linked rows one turn earlier. Turn 1 is the floor, and at
                // turn 1 nothing happens.
                case 5:
                    nTurno = movimentoRisto.getnTurno();

                    if (nTurno > 1) {
                        nTurno = nTurno - 1;
                        movimentoRisto.setnTurno(nTurno);
                        if (dbHandler.updateTurnoMovimentoRisto(movimentoRisto)) {
                            for (int i = listViewPosition; i < movimentiRisto.size(); i++) {
                                if (movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                    movimentiRisto.get(i).setnTurno(nTurno);
                                    dbHandler.updateTurnoMovimentoRisto(movimentiRisto.get(i));
                                }
                            }
                            listViewPosition = -1;
                            turniAttivi = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();
                            movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);
                            adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                            listViewRiepilogo.setAdapter(adapter);
                            listViewRiepilogo.setSelection(movimentiRisto.size());

                            updateTotaleTavolo();
                        }
                    }
                    break;
                // Moves the row to a turn chosen in a dialog. When the shift option is set, every
                // row at or after the target turn first moves up one, making room; for example,
                // with target 2, turns 1, 2 and 3 become 1, 3 and 4 before the row is placed in 2.
                case 21:
                    SpostaTurnoDialog spostaTurnoDialog = new SpostaTurnoDialog(TavoloActivity.this);
                    spostaTurnoDialog.setOnDismissListener(dialog -> {
                        if (spostaTurnoDialog.getSpostaTurnoItem() != null) {
                            nTurno = spostaTurnoDialog.getSpostaTurnoItem().getSelectedTurno();
                            if (spostaTurnoDialog.getSpostaTurnoItem().isSpostaSlitta()) {
                                for (MovimentoRistoSrz ms : movimentiRisto) {
                                    if (ms.getnTurno() >= nTurno) {
                                        ms.setnTurno(ms.getnTurno() + 1);
                                        dbHandler.updateTurnoMovimentoRisto(ms);
                                    }
                                }
                            }
                            // The selected row and its linked rows are then set to the target
                            // turn. This overrides the shift applied to them in the loop above.
                            movimentoRisto.setnTurno(nTurno);
                            if (dbHandler.updateTurnoMovimentoRisto(movimentoRisto)) {
                                for (int i = listViewPosition; i < movimentiRisto.size(); i++) {
                                    if (movimentiRisto.get(i).getRiferimento() == movimentoRisto.getRiferimento()) {
                                        movimentiRisto.get(i).setnTurno(nTurno);
                                        dbHandler.updateTurnoMovimentoRisto(movimentiRisto.get(i));
                                    }
                                }
                                listViewPosition = -1;
                                movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);
                                adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                                listViewRiepilogo.setAdapter(adapter);
                                listViewRiepilogo.setSelection(movimentiRisto.size());

                                turniAttivi = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();

                                updateTotaleTavolo();
                            }
                        }
                    });
                    spostaTurnoDialog.show();
                    break;
                // Delete after confirmation. An unsent row is removed locally and a message names
                // its type. A sent row needs the cancel permission and goes through
                // AnnulloMovimentoWorker, otherwise a warning is shown.
                case 8:
                    ConfirmDialog cd = new ConfirmDialog(TavoloActivity.this);
                    cd.setTitle(getResources().getString(R.string.warning));
                    cd.setSubtitle(getResources().getString(R.string.nt23) + " :\n " + movimentoRisto.getDescrizioneProdotto());
                    cd.setIcon(R.drawable.alert_info);
                    cd.setPositiveButton(getResources().getString(R.string.yes) + "," + getResources().getString(R.string.f21).toLowerCase(), view -> {
                        if (movimentoRisto.getTrasmesso() == 0) {
                            if (dbHandler.deleteMovimentoRistoBySalaAndTavolo(movimentoRisto)) {

                                movimentiRisto = dbHandler.getMovimentiRistoByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), thisTavolo.getnConto(), true);

                                adapter = new ListRiepilogoAdapter(TavoloActivity.this, movimentiRisto, listViewPosition);
                                adapter.notifyDataSetChanged();
                                listViewRiepilogo.setAdapter(adapter);
                                listViewRiepilogo.setSelection(listViewPosition);

                                // The turn count is recomputed since deleting the last row of a
                                // turn removes that turn.
                                turniAttivi = dbHandler.getTurniByTavoloAndSala(thisTavolo.getIdTavolo(), thisSala.getIdSala(), nConto).size();

                                updateTotaleTavolo();

                                String mes = "";
                                // The message part depends on the row type. An unknown type leaves
                                // it empty, so only the shared suffix is shown.
                                switch (movimentoRisto.getTipo()) {
                                    case "P":
                                        mes = getResources().getString(R.string.nt24);
                                        break;
                                    case "C":
                                        mes = getResources().getString(R.string.nt25);
                                        break;
                                    case "O":
                                        mes = getResources().getString(R.string.nt26);
                                        break;
                                    case "V":
                                        mes = getResources().getString(R.string.nt27);
                                        break;
                                }

                                CustomDialog cs = new CustomDialog(TavoloActivity.this, getResources().getString(R.string.complete), mes + " " + getResources().getString(R.string.nt28), 0);
                                cs.show();
                            } else {
                                String title = getResources().getString(R.string.warning);
                                String message = getResources().getString(R.string.err14);

                                CustomDialog cs = new CustomDialog(TavoloActivity.this, title, message, 2);
                                cs.show();
                            }
                        } else {
                            if (cameriere.getAbilitatoAnnulloComande()) {
                                AnnulloMovimentoWorker a = new AnnulloMovimentoWorker(TavoloActivity.this, movimentoRisto);
                                a.execute();
                            } else {
                                new CustomDialog(TavoloActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.nt22), 2).show();
                            }
                        }
                    }, R.drawable.selector_red_button);
                    cd.setNegativeButton(getResources().getString(R.string.cancel), null);
                    cd.show();
                    break;
            }
        });
    }
}

/*
 * Runs under Robolectric, which supplies Context, Color and R ids, to pin down helper behaviour
 * the screens rely on: comma decimals that parse back, parser fallbacks, an ASCII timestamp under
 * an Arabic locale, half-up rounding, a stable sort by turn, preference defaults and round trips,
 * and category colours.
 */
package it.brasabex.mobipos_order;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import it.brasabex.mobipos_order.utils.Precision;
import it.brasabex.mobipos_order.utils.Utils;
import it.brasabex.serializable.MovimentoRistoSrz;

/** The helpers' rules that the screens rest on: formats read back, sort, rounding, preferences. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Read when each test instance is created, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After public void ripristina() { Locale.setDefault(locale); }

    @Test public void formatiConVirgolaERiletti() {
        // Under Locale.US the default decimal separator is a point, so the expected comma shows
        // that the output does not follow the default locale.
        Locale.setDefault(Locale.US);
        assertEquals("12,50", Utils.decimalFormat(12.5));
        assertEquals("1234567,89", Utils.decimalFormat(1234567.891)); // no grouping
        // The double nearest to 2.675 lies just below it, yet 2,68 is expected.
        assertEquals("2,68", Utils.decimalFormat(2.675));
        assertEquals("3", Utils.decimalFormat(3));
        assertEquals("0,500", Utils.ThreeDecimalFormat(0.5));
        assertEquals(12.5, Utils.zeroIfEmptyDouble(Utils.decimalFormat(12.5)), 0);
        // Under Locale.US this text has a point, so the parser must accept both the point and the
        // comma.
        assertEquals(0.25, Utils.zeroIfEmptyDouble(String.format("%.3f", 0.25)), 0);
        assertEquals(0, Utils.zeroIfEmptyDouble(""), 0);
        // Non-numeric text gives 0 rather than an exception.
        assertEquals(0, Utils.zeroIfEmptyDouble("abc"), 0);
        assertEquals(1, Utils.oneIfEmptyint(""));
        // Surrounding spaces are trimmed before parsing, and blank or non-numeric text gives 1.
        assertEquals(3, Utils.oneIfEmptyint(" 3 "));
        assertEquals(1, Utils.oneIfEmptyint("x"));
        // The stored date format stays ASCII whatever the device's digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        // Java's \d matches only ASCII digits by default, and the first argument, the value
        // itself, is the failure message.
        assertTrue(Utils.today(), Utils.today().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test public void arrotondamentoMetaInSu() {
        assertEquals(2.68, Precision.round(2.675, 2, BigDecimal.ROUND_HALF_UP), 0);
    }

    @Test public void ordinePerTurnoStabile() {
        int[] turni = {3, 1, 2, 1, 3, 2, 1};
        ArrayList<MovimentoRistoSrz> righe = new ArrayList<>();
        for (int i = 0; i < turni.length; i++) {
            // Only the index i and turni[i] differ between rows, so turn alone decides the order
            // and ties show whether input order is kept.
            MovimentoRistoSrz m = new MovimentoRistoSrz(i, 0, 0, 0, 0, 0, 0, i, 0, 0, 0, "P", "", "", "", "",
                    0, 1, 0, 0, 0, "", "", "", 1, turni[i], 0);
            righe.add(m);
        }
        Utils.bubbleMovimentiSort(righe);
        long[] ids = new long[righe.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = righe.get(i).getId();
        // Turn 1 holds ids 1, 3 and 6, turn 2 holds 2 and 5, and turn 3 holds 0 and 4, each group
        // in input order.
        assertArrayEquals(new long[]{1, 3, 6, 2, 5, 0, 4}, ids);
    }

    @Test public void preferenzePredefiniteERilette() {
        Context c = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet, so these loads show each type's default: 0, empty text and
        // false.
        assertEquals(0, Utils.LoadPreferences("LATEST_CATEGORIA", c, "int"));
        assertEquals("", Utils.LoadPreferences("PSEARCH", c, "string"));
        assertEquals(false, Utils.LoadPreferences("SPOSTATURNO", c, "boolean"));
        Utils.SavePreference("PSEARCH", "carbo", c);
        Utils.SavePreference("SPOSTATURNO", true, c);
        Utils.SavePreference("LATEST_CATEGORIA", 2, c);
        assertEquals(2, Utils.LoadPreferences("LATEST_CATEGORIA", c, "int"));
        assertEquals("carbo", Utils.LoadPreferences("PSEARCH", c, "string"));
        assertEquals(true, Utils.LoadPreferences("SPOSTATURNO", c, "boolean"));
    }

    @Test public void md5EColoriCategoria() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5FromString("a")); // leading zero kept
        assertEquals(R.drawable.selector_red_button, Utils.translateSelectorButtonCategory("RED"));
        assertEquals(R.drawable.selector_green_button, Utils.translateSelectorButtonCategory("GREEN"));
        for (String t : Arrays.asList("CAL", null)) {
            assertEquals(R.drawable.selector_cal_button, Utils.translateSelectorButtonCategory(t));
            // Both sides go through parseColor, so any text naming the same ARGB value passes.
            assertEquals(Color.parseColor("#D3D3D3"), Color.parseColor(Utils.translateColorButtonCategory(t)));
        }
    }
}

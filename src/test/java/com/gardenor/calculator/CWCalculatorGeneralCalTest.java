/*
 * Drives the standard calculator activity by clicking its buttons through their R.id values. The
 * entered number is read from the display's private double field value through reflection. Keys
 * act on an immediate-execution model: each operator applies the pending one at once, with no
 * precedence. The test also covers the display's formatNumber and drawNumber rules. It holds the
 * static menu check that the engineering test reuses for switching modes.
 */
package com.gardenor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CWCalculatorGeneralCalTest {

    private CWCalculatorGeneralCal calculator;
    private CWCalculatorGeneralDisplay display;

    @Before
    public void startCalculator() {
        calculator = Robolectric.buildActivity(CWCalculatorGeneralCal.class).setup().get();
        display = (CWCalculatorGeneralDisplay) calculator.findViewById(R.id.id_layout_lcd);
    }

    private void press(int... ids) {
        for (int id : ids) {
            // performClick returns true only when a click listener ran, so an unwired button fails
            // the test.
            assertTrue(calculator.findViewById(id).performClick());
        }
    }

    private double shown() throws Exception {
        // This depends on the display keeping a private double field named value.
        Field value = CWCalculatorGeneralDisplay.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.getDouble(display);
    }

    @Test
    public void startsWithLcdAndKeysReachClickHandler() throws Exception {
        assertTrue(display.getWidth() > 0);
        press(R.id.id_normal_button_num_key7);
        assertEquals(7.0, shown(), 0.0);
        // the LCD draws its glyphs
        display.draw(new Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void numberEntry() throws Exception {
        // BS as the first key leaves the single zero
        press(R.id.id_normal_button_backspace);
        assertEquals(0.0, shown(), 0.0);

        press(R.id.id_normal_button_num_key1, R.id.id_normal_button_dot, R.id.id_normal_button_num_key5);
        assertEquals(1.5, shown(), 1e-12);
        press(R.id.id_normal_button_dot);
        assertEquals(1.5, shown(), 1e-12);
        press(R.id.id_normal_button_backspace);
        // BS removes the 5 but keeps the dot, so the 2 typed after +/- becomes a tenth: -1.2.
        assertEquals(1.0, shown(), 0.0);
        press(R.id.id_normal_button_pmchange);
        assertEquals(-1.0, shown(), 0.0);
        // digits typed and deleted after +/- keep the sign
        press(R.id.id_normal_button_num_key2);
        assertEquals(-1.2, shown(), 1e-12);
        press(R.id.id_normal_button_clear, R.id.id_normal_button_num_key5, R.id.id_normal_button_pmchange,
                R.id.id_normal_button_num_key3);
        assertEquals(-53.0, shown(), 0.0);
        press(R.id.id_normal_button_backspace);
        assertEquals(-5.0, shown(), 0.0);

        // the input is capped: further digits are ignored
        press(R.id.id_normal_button_clear);
        // The test does not assert the cap's size. It records the value after ten digits and
        // checks that an eleventh 1 leaves it unchanged.
        for (int i = 0; i < 10; i++) {
            press(R.id.id_normal_button_num_key1);
        }
        double capped = shown();
        press(R.id.id_normal_button_num_key1);
        assertEquals(capped, shown(), 0.0);
    }

    @Test
    public void arithmetic() throws Exception {
        press(R.id.id_normal_button_num_key1, R.id.id_normal_button_num_key2, R.id.id_normal_button_plus,
                R.id.id_normal_button_num_key3, R.id.id_normal_button_equal);
        assertEquals(15.0, shown(), 0.0);

        // operators chain left to right as written
        press(R.id.id_normal_button_num_key2, R.id.id_normal_button_plus, R.id.id_normal_button_num_key3);
        // Pressing * applies the pending 2+3 at once and shows 5. The final 4 then gives 5*4 = 20,
        // not 2+3*4 = 14.
        press(R.id.id_normal_button_multi);
        assertEquals(5.0, shown(), 0.0);
        press(R.id.id_normal_button_num_key4, R.id.id_normal_button_equal);
        assertEquals(20.0, shown(), 0.0);

        press(R.id.id_normal_button_num_key8, R.id.id_normal_button_minus, R.id.id_normal_button_num_key3,
                R.id.id_normal_button_div, R.id.id_normal_button_num_key2, R.id.id_normal_button_equal);
        assertEquals(2.5, shown(), 0.0);
        // +/- on a result carries into the next operation
        press(R.id.id_normal_button_pmchange, R.id.id_normal_button_plus, R.id.id_normal_button_num_key1,
                R.id.id_normal_button_equal);
        assertEquals(-1.5, shown(), 0.0);

        // C clears the number, the accumulator and the pending operator
        press(R.id.id_normal_button_num_key5, R.id.id_normal_button_plus, R.id.id_normal_button_num_key3,
                R.id.id_normal_button_clear);
        assertEquals(0.0, shown(), 0.0);
        press(R.id.id_normal_button_num_key2, R.id.id_normal_button_equal);
        assertEquals(2.0, shown(), 0.0);

        // CE after a typed number clears only that number
        press(R.id.id_normal_button_num_key5, R.id.id_normal_button_plus, R.id.id_normal_button_num_key3,
                R.id.id_normal_button_clear_op);
        assertEquals(0.0, shown(), 0.0);
        // After CE the pending 5+ survives, so 4 = gives 5+4 = 9.
        press(R.id.id_normal_button_num_key4, R.id.id_normal_button_equal);
        assertEquals(9.0, shown(), 0.0);

        // CE right after an operator drops that operator
        press(R.id.id_normal_button_num_key5, R.id.id_normal_button_plus, R.id.id_normal_button_clear_op,
                R.id.id_normal_button_num_key3, R.id.id_normal_button_equal);
        // The result is 3 and not 8, so neither the 5 nor the + reaches the final sum.
        assertEquals(3.0, shown(), 0.0);
    }

    @Test
    public void modeMenuSavesModeAndStartsThatCalculator() {
        assertMenuSwitches(calculator);
    }

    /**
     * This is static and takes any Activity, so both calculator tests share it. The assertions
     * rely on menu item 3 choosing the engineering mode and item 2 the standard mode.
     */
    static void assertMenuSwitches(android.app.Activity activity) {
        shadowOf(activity).clickMenuItem(3);
        // The preference is read with a default of -1, so a mode that was never saved cannot match
        // 0 or 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("com.gardenor.calculator.index_lastest_mode", -1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CWCalculatorEngineerCal.class.getName(), started.getComponent().getClassName());
        // Switching modes starts the chosen activity and finishes the current one.
        assertTrue(activity.isFinishing());

        shadowOf(activity).clickMenuItem(2);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("com.gardenor.calculator.index_lastest_mode", -1));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CWCalculatorGeneralCal.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void formatNumberRules() {
        assertEquals("0", display.formatNumber(0.0));
        assertEquals("1,234,567", display.formatNumber(1234567.0));
        assertEquals("-1,234.5", display.formatNumber(-1234.5));
        // rounded at the last digit that fits
        assertEquals("2", display.formatNumber(1.999999999999));
        // rounding that carries into a new integer digit
        assertEquals("1", display.formatNumber(0.99999999999999));
        assertEquals("10", display.formatNumber(9.9999999999999));
        // 1,234,567.891 keeps two decimals because only that many characters fit after the grouped
        // integer part.
        assertEquals("1,234,567.89", display.formatNumber(1234567.891));
        // fraction-only values get a leading zero; below 1e-10 they show as 0
        assertEquals("0.25", display.formatNumber(0.25));
        assertEquals("0", display.formatNumber(1e-11));
        // an integer part that does not fit gives 0
        assertEquals("0", display.formatNumber(1e12));
        // past 12 characters an integer shows as "--"
        assertEquals("--", display.formatNumber(2500000000.0));
        // 2,500,000,000 is 13 characters with its commas, past the 12-character limit. A fraction
        // does not rescue it.
        assertEquals("--", display.formatNumber(2500000000.5));
    }

    @Test
    public void drawNumberShowsAtMostNineDigits() {
        // each glyph slot records the character it stands for when drawn (right to left)
        StringBuilder drawn = new StringBuilder();
        // The position of each character must match the display's index for that glyph in
        // digitDrawables: digits 0 to 9, then dot, comma and minus.
        String glyphs = "0123456789.,-";
        for (int i = 0; i < glyphs.length(); i++) {
            char glyph = glyphs.charAt(i);
            display.digitDrawables[i] = new ColorDrawable() {
                @Override
                public void draw(Canvas canvas) {
                    // Glyphs are drawn right to left, so each one is inserted at the front to
                    // rebuild the reading order.
                    drawn.insert(0, glyph);
                }
            };
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        display.drawNumber(12345.678901, canvas);
        // 12345.678901 has eleven digits. Only nine are drawn, so the fraction is cut to four.
        // Commas and the dot do not count toward the nine.
        assertEquals("12,345.6789", drawn.toString());
        drawn.setLength(0);
        display.drawNumber(-2.5, canvas);
        assertEquals("-2.5", drawn.toString());
        drawn.setLength(0);
        display.drawNumber(-123456789.0, canvas);
        assertEquals("-123,456,789", drawn.toString());
    }
}

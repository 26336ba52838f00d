package com.gardenor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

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
            assertTrue(calculator.findViewById(id).performClick());
        }
    }

    private double shown() throws Exception {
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
}

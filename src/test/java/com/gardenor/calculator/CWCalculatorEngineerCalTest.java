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
public class CWCalculatorEngineerCalTest {

    private CWCalculatorEngineerCal calculator;
    private CWCalculatorEngineerDisplay display;

    @Before
    public void startCalculator() {
        calculator = Robolectric.buildActivity(CWCalculatorEngineerCal.class).setup().get();
        display = (CWCalculatorEngineerDisplay) calculator.findViewById(R.id.id_engineer_layout_lcd);
    }

    private void press(int... ids) {
        for (int id : ids) {
            assertTrue(calculator.findViewById(id).performClick());
        }
    }

    private String displayed(String field) throws Exception {
        Field f = CWCalculatorEngineerDisplay.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(display);
    }

    @Test
    public void startsWithLcdAndKeysReachClickHandler() throws Exception {
        assertTrue(display.getWidth() > 0);
        press(R.id.id_engineer_button_num7, R.id.id_engineer_button_plus, R.id.id_engineer_button_num1,
                R.id.id_engineer_button_equal);
        assertEquals("7+1", displayed("inputString"));
        assertEquals("= 8", displayed("resultString"));
        // the LCD draws both lines as glyphs
        display.draw(new Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void modeMenuSavesModeAndStartsThatCalculator() {
        CWCalculatorGeneralCalTest.assertMenuSwitches(calculator);
    }
}

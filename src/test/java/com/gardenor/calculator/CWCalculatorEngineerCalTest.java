/*
 * Drives the engineering calculator activity under Robolectric by clicking its buttons and reading
 * what the LCD view holds. A fresh activity and display are built before each test. Key sequences
 * are space-separated suffixes of the id_engineer_button_ ids. The two LCD lines are read from the
 * display's private inputString and resultString fields through reflection. Other tests call the
 * parser, the postfix converter and the result formatter directly, so they cover evaluation apart
 * from the keys.
 */
package com.gardenor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageButton;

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

    /** Presses the keys named by their id suffix, e.g. "num2 plus num3 equal". */
    private void type(String keys) throws Exception {
        for (String key : keys.split(" ")) {
            // Each suffix is resolved by reflection on the generated R.id class. An unknown key
            // name throws NoSuchFieldException and fails the test, rather than being skipped.
            int id = R.id.class.getField("id_engineer_button_" + key).getInt(null);
            // performClick returns true only when a click listener ran, so this also checks that
            // every key is wired to a handler.
            assertTrue(calculator.findViewById(id).performClick());
        }
    }

    private String displayed(String field) throws Exception {
        // This depends on the display keeping private String fields with exactly these names.
        // Renaming either field breaks every test here.
        Field f = CWCalculatorEngineerDisplay.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(display);
    }

    private String input() throws Exception {
        return displayed("inputString");
    }

    private String result() throws Exception {
        return displayed("resultString");
    }

    private void assertResult(String keys, String expected) throws Exception {
        // The leading C clears earlier input. The keys string doubles as the assertion message, so
        // a failure names the sequence that produced it.
        type("c " + keys);
        assertEquals(keys, expected, result());
    }

    @Test
    public void startsWithLcdAndKeysReachClickHandler() throws Exception {
        // A positive width shows that setup() carried the activity through layout.
        assertTrue(display.getWidth() > 0);
        type("num7 plus num1 equal");
        assertEquals("7+1", input());
        assertEquals("= 8", result());
        // the LCD draws both lines as glyphs
        display.draw(new Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void modeMenuSavesModeAndStartsThatCalculator() {
        CWCalculatorGeneralCalTest.assertMenuSwitches(calculator);
    }

    @Test
    public void expressions() throws Exception {
        assertResult("num1 plus num2 multi num3 equal", "= 7");
        assertResult("num2 multi lbrace num3 multi lbrace num4 plus num1 rbrace rbrace equal", "= 30");
        assertResult("num2 multi lbrace num3 plus num4 rbrace equal", "= 14");
        assertResult("sin num3 num0 equal", "= 0.5");
        assertResult("num5 fact equal", "= 120");
        assertResult("num5 combination num2 equal", "= 10");
        assertResult("num2 xy num1 num0 equal", "= 1024");
        assertResult("num1 dot num5 exp num3 equal", "= 1500");
        // the exponent keeps its zeros
        assertResult("num1 exp num2 num0 equal", "= 1.0000000000E+20");
        // a negative result chains with its sign, which the LCD shows as a minus
        assertResult("num0 minus num3 equal x2 equal", "= 9");
        // After chaining, the input line starts with the negative result -3. The first glyph built
        // for it must be the LCD minus drawable.
        assertEquals(R.drawable.d3_lcd_45_minus,
                shadowOf(display.buildDrawableList(input()).get(0)).getCreatedFromResId());
        assertResult("pi equal", "= 3.1415926536");
        assertResult("root num1 num6 equal", "= 4");
        assertResult("pmchange num5 plus num8 equal", "= 3");
        // INV is pressed outside assertResult, so it outlasts the C that assertResult sends. sin
        // then acts as arcsine: asin(1) gives 90, which is in degrees.
        type("inv");
        assertResult("sin num1 equal", "= 90");
    }

    @Test
    public void angleUnitChangesTrigonometry() throws Exception {
        // The size keys also pick the angle unit. With WORD, sin(pi/2)=1 fits radians. With BYTE,
        // sin(100)=1 fits gradians. With DWORD, sin(90)=1 fits degrees.
        type("word");
        assertResult("sin lbrace pi div num2 rbrace equal", "= 1");
        type("byte");
        assertResult("sin num1 num0 num0 equal", "= 1");
        type("dword");
        assertResult("sin num9 num0 equal", "= 1");
    }

    @Test
    public void basesAndDataSizes() throws Exception {
        type("num2 num5 num5 equal hex");
        assertEquals("FF", input());
        // the new base key shows pressed and the old one plain
        ImageButton hex = (ImageButton) calculator.findViewById(R.id.id_engineer_button_hex);
        ImageButton dec = (ImageButton) calculator.findViewById(R.id.id_engineer_button_dec);
        // Which drawable the button holds shows its state, so the test compares resource ids
        // through the shadow and not the images themselves.
        assertEquals(R.drawable.engineering_btn_row1_hex_down, shadowOf(hex.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.engineering_btn_row1_dec_selector, shadowOf(dec.getDrawable()).getCreatedFromResId());
        type("dec");
        assertEquals("255.00000000", input());

        type("c hex num_c and num_a equal");
        // 0xC AND 0xA is 1100 AND 1010, which is 1000 in binary, or 8.
        assertEquals("= 8", result());
        // in hex the LCD draws C as the digit, not as nCr
        assertEquals(R.drawable.d3_lcd_62_c,
                shadowOf(display.buildDrawableList(input()).get(0)).getCreatedFromResId());
        type("c num5 mod num0 equal");
        assertEquals("= Divided by 0! Press 'C'", result());

        // byte size keeps the low 8 bits of 0x123
        type("c num1 num2 num3 byte");
        assertEquals("23", input());
        // DEL removes the last digit of the truncated "23", not of the typed "123".
        type("del");
        assertEquals("2", input());

        // at word size 0x100 is not zero, so it carries into octal
        type("word c num1 num0 num0 equal oct");
        // The base is still hex here, so 100 is 0x100 = 256. That is 400 in octal. At byte size it
        // would have truncated to zero.
        assertEquals("400", input());

        // in binary only 0 and 1 act, and the other digit keys show as disabled
        type("c bin num1 num2 num0");
        assertEquals("10", input());
        ImageButton two = (ImageButton) calculator.findViewById(R.id.id_engineer_button_num2);
        assertEquals(R.drawable.engineering_btn_row5_2_disable, shadowOf(two.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void memory() throws Exception {
        type("num5 multi num3 store num_a");
        // STORE followed by a letter key saves the current value (5*3 = 15) under that letter and
        // reports it on the result line.
        assertEquals("= Stored toA", result());
        type("c restore num_a plus num1 equal");
        assertEquals("= 16", result());
        // a recalled number is edited digit by digit
        type("c restore num_a plus num1 del");
        // The recalled 15 enters the input as text with nine decimals. DEL takes off the typed 1
        // and leaves the recalled text and the operator.
        assertEquals("15.000000000+", input());
    }

    @Test
    public void editing() throws Exception {
        // The cursor moves change which character DEL removes. Here the '+' goes, and "12+3"
        // becomes "123".
        type("num1 num2 plus num3 cursor_left cursor_left cursor_left del");
        assertEquals("123", input());
        type("cursor_right del equal");
        assertEquals("= 12", result());

        // BACK after = brings the evaluated expression back to the input line.
        type("c num2 plus num3 equal back");
        assertEquals("2+3", input());
        type("c");
        assertEquals("0", input());

        // an operator after a result chains it, and DEL then removes the last key
        type("num2 plus num3 equal multi num4 del");
        assertEquals("5.0000000000*", input());
    }

    @Test
    public void errors() throws Exception {
        // the display drops the message's final dot, as it does a number's
        assertResult("num8 div num0 equal", "= Divided by 0! Press 'C'");
        assertResult("num3 plus equal", "= Input Error! Press 'C'");
    }

    private String evaluate(String expression) {
        // The error holder starts at 1, so evaluate reports a number only if calculateString
        // writes 0 into it on success.
        EngineerIntValue error = new EngineerIntValue(calculator, 1);
        double value = calculator.calculateString(expression, error);
        return error.value == 0 ? String.valueOf(value) : "error";
    }

    @Test
    public void calculateStringChecks() {
        assertEquals("5.0", evaluate("5."));
        assertEquals("0.5", evaluate(".5"));
        assertEquals("error", evaluate("."));
        assertEquals("error", evaluate("1.2.3"));
        assertEquals("error", evaluate("()"));
        assertEquals("error", evaluate("(3"));
        assertEquals("error", evaluate(")3("));
        assertEquals("-3.0", evaluate("-5+2"));
        // M right before a number is its sign; before '(' it is the sign-change function
        assertEquals("3.0", evaluate("M5+8"));
        assertEquals("-5.0", evaluate("M(5)"));
    }

    private String postfix(String expression) {
        StringBuilder postfix = new StringBuilder();
        // makeToPostfixString returns false when it rejects the expression, which fails the test
        // here. In the output an operand is followed by a space and an operator is not.
        assertTrue(calculator.makeToPostfixString(postfix, expression));
        return postfix.toString();
    }

    @Test
    public void operatorPrecedence() {
        assertEquals("3 4 2 *+", postfix("3+4*2"));
        assertEquals("2 3 *4 +", postfix("2*3+4"));
        // Equal precedence pops left to right: (8-3)-2.
        assertEquals("8 3 -2 -", postfix("8-3-2"));
        // each pop compares with the operator then on top of the stack
        assertEquals("1 2 3 *4 *+", postfix("1+2*3*4"));
        assertEquals("7 3 mod2 *", postfix("7mod3*2"));
        // ^ binds tighter than *, so 3 2 ^ is produced before the multiply.
        assertEquals("2 3 2 ^*", postfix("2*3^2"));
        // sin is written after its operand, like a unary postfix operator, and it binds tighter
        // than +.
        assertEquals("30 sin1 +", postfix("sin30+1"));
    }

    private String format(double value) {
        StringBuilder text = new StringBuilder();
        calculator.makeResultString(text, value);
        return text.toString();
    }

    @Test
    public void makeResultStringPerBaseAndSize() {
        // In decimal a value gets ten fraction digits, and large magnitudes such as 1e20 switch to
        // exponent form.
        assertEquals("2.5000000000", format(2.5));
        assertEquals("1.0000000000E+20", format(1e20));
        calculator.setBase16Flag();
        // The flags persist between calls, so the later size changes still format in hex. In a
        // dword, -1 is all 32 bits set: FFFFFFFF. Word keeps 16 bits: FFFF. Byte keeps the low 8
        // bits of 300 = 0x12C, which is 2C.
        assertEquals("FFFFFFFF", format(-1));
        calculator.setSizeWord();
        assertEquals("FFFF", format(-1));
        calculator.setSizeByte();
        assertEquals("2C", format(300));
        calculator.setBaseOctFlag();
        calculator.setSizeDword();
        assertEquals("10", format(8));
        calculator.setBaseBinaryFlag();
        calculator.setSizeByte();
        assertEquals("101", format(5));
    }
}

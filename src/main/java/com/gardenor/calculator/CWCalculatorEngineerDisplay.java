/*
 * Draws a calculator display from image glyphs rather than text. setInputString and
 * setResultString store two strings, the second trimmed of trailing fractional zeros. onDraw
 * renders the input row with glyph bottoms 5 pixels above the vertical middle and the result row 5
 * pixels above the bottom, both right-aligned 10 pixels from the right edge and laid out right to
 * left. Sizes come from onSizeChanged, so positions are wrong until it has run. buildDrawableList
 * folds multi-character tokens such as "sin" or "10^" into one image. The hosting Context must be
 * a CWCalculatorEngineerCal, since 'C' and 'E' depend on its isBase16 through a cast that throws
 * otherwise.
 */
package com.gardenor.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class CWCalculatorEngineerDisplay extends View{
    /**
     * Starts as "0" and is read both by onDraw and by the cursor branch of drawResultString, which
     * measures a suffix of it.
     */
    private String inputString = "0";
    private double resultNumber = 0.0;
    private String resultString = "0";
    /**
     * Both stay 0 until onSizeChanged runs; drawing before then puts the right edge at x = -10,
     * off screen.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    
    public CWCalculatorEngineerDisplay(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    /**
     * Lays out the glyphs from buildDrawableList in one row at their intrinsic size, so a long
     * input runs past the left edge instead of being scaled down.
     */
    void drawInputString(String inputString, Canvas canvas){
        Log.d("CWCalculatorEngineerDisplay::DrawInputString", "start");
        Log.d("CWCalculatorEngineerDisplay::DrawInputString", "strNumber = "+ inputString);
        // Each glyph's bottom sits on baseY and its right edge on baseX.
        int baseX = viewWidth - 10;
        int baseY = (viewHeight/2) - 5;
        canvas.translate(0, 0);
        ArrayList<Drawable>drawableArray = buildDrawableList(inputString);
        
        // draw from right to left
        for(int loop = drawableArray.size()-1; loop >= 0; loop--){
            Drawable d = drawableArray.get(loop);
            if(d == null){
                continue;
            }
            // Walking the list backwards keeps the string's last glyph at the right edge; with
            // viewWidth 300 and two 20-pixel glyphs, the last spans x 270 to 290 and the first 248
            // to 268.
            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();
            d.setBounds(baseX - intrinsicWidth, baseY - intrinsicHeight, baseX, baseY);
            d.draw(canvas);
            baseX = baseX - intrinsicWidth - 2;
        }
        
        Log.d("CWCalculatorEngineerDisplay::DrawInputString", "exit");
        return;
    }
    
    /**
     * Picks one of three layouts from how the string starts: a single error image, a cursor marker
     * aligned under the input row, or one glyph per character for a number.
     */
    void drawResultString(String resultString, Canvas canvas){
        Log.d("CWCalculatorEngineerDisplay::DrawResultString", "start");
        Drawable d = null;
        int intrinsicWidth = 0;
        int intrinsicHeight = 0;
        int baseX = viewWidth - 10;
        // The result row sits on a baseline 5 pixels above the bottom, below the input row.
        int baseY = viewHeight - 5;
        
        canvas.translate(0, 0);
        // Logging only; the drawing decision follows.
        if(resultString.length() > "= Input Error".length()){
            Log.i("CWCalculatorEngineerDisplay::DrawResultString", "1."+ resultString.substring(0, "= Input Error".length()-1));
            Log.i("CWCalculatorEngineerDisplay::DrawResultString", "2."+ "= Input Error");
        }
        // A string that begins with "= Input Error" (13 characters), or is exactly that, draws one
        // error image and nothing else.
        if((resultString.length() >= "= Input Error".length()) && ("= Input Error".compareTo(resultString.substring(0, "= Input Error".length())) == 0)){
            Log.i("CWCalculatorEngineerDisplay::DrawResultString", "result error = ");
            // One image stands for the whole error text, so any characters after the first 13 are
            // not drawn.
            d = getResources().getDrawable(R.drawable.d3_lcd_etc_error);
            if(d != null){
                intrinsicWidth = d.getIntrinsicWidth();
                intrinsicHeight = d.getIntrinsicHeight();
                
                d.setBounds(baseX - intrinsicWidth, baseY - intrinsicHeight, baseX, baseY);
                d.draw(canvas);
                
                baseX = baseX - intrinsicWidth - 2;
            }
        }else if(resultString.length() > 0){
            // A leading '^' or '<' means the result string is a cursor marker rather than a number
            // to show.
            if((resultString.charAt(0) == '^') || (resultString.charAt(0) == '<')){
                // the result string marks a cursor position within the input string
                Log.d("CWCalculatorEngineerDisplay::DrawResultString", "start display cursor");
                int spaceCharCount = 0;
                int displayCursorPosOffsetFromRight = 0;
                
                // Counts spaces and '<' characters, plus '^' only when the string starts with '<'.
                // "^  " gives 2, since its own '^' is not counted, while "<^ " gives 3.
                for(int loop = 0; loop < resultString.length(); loop++){
                    if(((resultString.charAt(loop) == ' ') || (resultString.charAt(loop) == '<')) || ((resultString.charAt(0) == '<') && (resultString.charAt(loop) == '^'))){
                        spaceCharCount++;
                    }
                }
                
                Log.d("CWCalculatorEngineerDisplay::DrawResultString", "spaceCharCount = " + spaceCharCount);
                
                // The count picks that many characters from the end of the input string and must
                // not exceed the input length, or substring throws. With input "12+34" and a count
                // of 2 the suffix is "34".
                String strInputSub = inputString.substring(inputString.length() - spaceCharCount);
                Log.d("CWCalculatorEngineerDisplay::DrawResultString", "strInputSub = " +strInputSub);
                // Glyphs are built rather than characters counted, so a token such as "sin"
                // contributes one image of its own width.
                ArrayList<Drawable>suffixGlyphs = buildDrawableList(strInputSub);
                
                for(int loop2 = 0; loop2 < suffixGlyphs.size(); loop2++){
                    displayCursorPosOffsetFromRight += suffixGlyphs.get(loop2).getIntrinsicWidth();
                }
                
                Log.d("CWCalculatorEngineerDisplay::DrawResultString", "displayCursorPosOffsetFromRight = " + displayCursorPosOffsetFromRight);
                d = getResources().getDrawable(R.drawable.d3_lcd_58_xpowery);
                if(d != null){
                    intrinsicWidth = d.getIntrinsicWidth();
                    intrinsicHeight = d.getIntrinsicHeight();
                    
                    // The marker's left edge lands where the suffix starts in the input row: the
                    // suffix's glyph widths plus the 2-pixel gap per glyph. With baseX 290 and two
                    // 20-pixel glyphs, the left edge is 290 - 40 - 4 = 246; its bottom stays on
                    // the result baseline.
                    d.setBounds(baseX - displayCursorPosOffsetFromRight - (suffixGlyphs.size() * 2), baseY - intrinsicHeight - 0, baseX - displayCursorPosOffsetFromRight - (suffixGlyphs.size() * 2) + intrinsicWidth, baseY - intrinsicHeight - 0 + intrinsicHeight);
                    d.draw(canvas);
                    
                    baseX = baseX - displayCursorPosOffsetFromRight - (suffixGlyphs.size() * 2) - 2;
                }
            }else{
                Log.i("CWCalculatorEngineerDisplay::DrawResultString", "display string is = " + resultString );
                
                // Each character maps to at most one glyph; characters with no mapping are skipped
                // without moving baseX.
                for(int loop = resultString.length()-1; loop >= 0; loop--){
                    char c = resultString.charAt(loop);
                    // Unlike buildDrawableList there are no multi-character tokens here, so "10^"
                    // draws 1, 0 and then the power mark.
                    if(c == '0'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_50_num0);
                    }else if(c == '1'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_40_num1);
                    }else if(c == '2'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_41_num2);
                    }else if(c == '3'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_42_num3);
                    }else if(c == '4'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_30_num4);
                    }else if(c == '5'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_31_num5);
                    }else if(c == '6'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_32_num6);
                    }else if(c == '7'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_20_num7);
                    }else if(c == '8'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_21_num8);
                    }else if(c == '9'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_22_num9);
                    }else if(c == '.'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_etc_dot);
                    }else if(c == '-' || c == 'N'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_45_minus);
                    }else if(c == '+'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_53_plus);
                    }else if(c == 'E' && !((CWCalculatorEngineerCal) getContext()).isBase16()){
                        d = getResources().getDrawable(R.drawable.d3_lcd_57_exp);
                    }else if(c == 'A'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_60_a);
                    }else if(c == 'B'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_61_b);
                    }else if(c == 'C'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_62_c);
                    }else if(c == 'D'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_63_d);
                    }else if(c == 'E'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_64_e);
                    }else if(c == 'F'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_65_f);
                    }else if(c == '^'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_58_xpowery);
                    }else if(c == '='){
                        d = getResources().getDrawable(R.drawable.d3_lcd_etc_equal);
                    }else if(c == 'S'){
                        d = getResources().getDrawable(R.drawable.d3_lcd_etc_storedto);
                        // The stored-to mark gets an extra 10 pixels of space to its right before
                        // it is placed.
                        baseX -= 10;
                    }else{
                        d = null;
                    }
                    
                    if(d != null){
                        intrinsicWidth = d.getIntrinsicWidth();
                        intrinsicHeight = d.getIntrinsicHeight();
    
                        // Same placement rule as the input row, on the lower baseline, with a
                        // 2-pixel gap between glyphs.
                        d.setBounds(baseX - intrinsicWidth, baseY - intrinsicHeight, baseX, baseY);
                        d.draw(canvas);
                        baseX = baseX - intrinsicWidth - 2;
                    }
                }
            }
        }
        Log.d("CWCalculatorEngineerDisplay::DrawResultString", "end");
        return;
    }
    
    /**
     * Scans left to right, trying single characters first and then two-, three- and four-character
     * tokens, each only when that many characters remain from the current position. A matched
     * token advances loop past its extra characters, so "10^2" yields the 10-to-the-x image and
     * then the 2. Characters that match nothing add no entry, so the list size equals the glyph
     * count the cursor code relies on.
     */
    ArrayList<Drawable> buildDrawableList(String strInput){
        ArrayList<Drawable>drawableArray = new ArrayList<Drawable>();
        
        for(int loop = 0; loop <= strInput.length()-1; loop++){
            char c = strInput.charAt(loop);
            Drawable d = null;
            if(c == '0'){
                d = getResources().getDrawable(R.drawable.d3_lcd_50_num0);
            }else if(c == '1' ){
                // At least three characters must remain, counting this one, for the "10^"
                // lookahead to stay in bounds.
                if((strInput.length() - loop) > 2){
                    if((strInput.charAt(loop + 1) == '0') && (strInput.charAt(loop + 2) == '^')){
                        d = getResources().getDrawable(R.drawable.d3_lcd_49_10squarex);
                        loop += 2;
                    }else{
                        d = getResources().getDrawable(R.drawable.d3_lcd_40_num1);
                    }
                }else{
                    d = getResources().getDrawable(R.drawable.d3_lcd_40_num1);
                }
            }else if(c == '2'){
                d = getResources().getDrawable(R.drawable.d3_lcd_41_num2);
            }else if(c == '3'){
                d = getResources().getDrawable(R.drawable.d3_lcd_42_num3);
            }else if(c == '4'){
                d = getResources().getDrawable(R.drawable.d3_lcd_30_num4);
            }else if(c == '5'){
                d = getResources().getDrawable(R.drawable.d3_lcd_31_num5);
            }else if(c == '6'){
                d = getResources().getDrawable(R.drawable.d3_lcd_32_num6);
            }else if(c == '7'){
                d = getResources().getDrawable(R.drawable.d3_lcd_20_num7);
            }else if(c == '8'){
                d = getResources().getDrawable(R.drawable.d3_lcd_21_num8);
            }else if(c == '9'){
                d = getResources().getDrawable(R.drawable.d3_lcd_22_num9);
            }else if(c == '.'){
                d = getResources().getDrawable(R.drawable.d3_lcd_etc_dot);
            }else if(c == '+'){
                d = getResources().getDrawable(R.drawable.d3_lcd_53_plus);
            }else if(c == '-' || c == 'N'){
                d = getResources().getDrawable(R.drawable.d3_lcd_45_minus);
            }else if(c == '/'){
                d = getResources().getDrawable(R.drawable.d3_lcd_23_div);
            }else if(c == '*'){
                d = getResources().getDrawable(R.drawable.d3_lcd_33_multi);
            }else if(c == '!'){
                d = getResources().getDrawable(R.drawable.d3_lcd_36_factorial);
            }else if(c == 'C' && !((CWCalculatorEngineerCal) getContext()).isBase16()){
                d = getResources().getDrawable(R.drawable.d3_lcd_46_combination);
            }else if(c == 'P'){
                d = getResources().getDrawable(R.drawable.d3_lcd_56_permutation);
            }else if(c == 'E' && !((CWCalculatorEngineerCal) getContext()).isBase16()){
                d = getResources().getDrawable(R.drawable.d3_lcd_57_exp);
            }else if(c == '('){
                d = getResources().getDrawable(R.drawable.d3_lcd_18_lbrace);
            }else if(c == ')'){
                d = getResources().getDrawable(R.drawable.d3_lcd_19_rbrace);
            }else if(c == 'O'){
                d = getResources().getDrawable(R.drawable.d3_lcd_28_10verx);
            }else if(c == 'M'){
                d = getResources().getDrawable(R.drawable.d3_lcd_51_pmchange);
            }else if(c == 'A'){
                d = getResources().getDrawable(R.drawable.d3_lcd_60_a);
            }else if(c == 'B'){
                d = getResources().getDrawable(R.drawable.d3_lcd_61_b);
            }else if(c == 'C'){
                d = getResources().getDrawable(R.drawable.d3_lcd_62_c);
            }else if(c == 'D'){
                d = getResources().getDrawable(R.drawable.d3_lcd_63_d);
            }else if(c == 'E'){
                d = getResources().getDrawable(R.drawable.d3_lcd_64_e);
            }else if(c == 'F'){
                d = getResources().getDrawable(R.drawable.d3_lcd_65_f);
            }else if(c == '^'){
                d = getResources().getDrawable(R.drawable.d3_lcd_58_xpowery);
            }else if(c == '<'){
                d = getResources().getDrawable(R.drawable.d3_lcd_44_lshift);
            }else if(c == '>'){
                d = getResources().getDrawable(R.drawable.d3_lcd_45_rshift);
            }else if((strInput.length()    - loop) > 1){
                if((strInput.charAt(loop) == 'R') && (strInput.charAt(loop + 1) == 'T')){
                    d = getResources().getDrawable(R.drawable.d3_lcd_16_root);
                    // This increment plus the for-loop's own skips both characters of the pair.
                    loop++;
                }else if((strInput.charAt(loop) == 'X') && (strInput.charAt(loop + 1) == 'T')){
                    d = getResources().getDrawable(R.drawable.d3_lcd_26_xroot);
                    loop++;
                }else if((strInput.charAt(loop) == 'p') && (strInput.charAt(loop + 1) == 'I')){
                    d = getResources().getDrawable(R.drawable.d3_lcd_17_pi);
                    loop++;
                }else if((strInput.charAt(loop) == 'l') && (strInput.charAt(loop + 1) == 'n')){
                    d = getResources().getDrawable(R.drawable.d3_lcd_39_ln);
                    loop++;
                }else if((strInput.charAt(loop) == 'e') && (strInput.charAt(loop + 1) == '^')){
                    d = getResources().getDrawable(R.drawable.d3_lcd_59_esquarex);
                    loop++;
                }else if((strInput.charAt(loop) == 'o') && (strInput.charAt(loop + 1) == 'r')){
                    d = getResources().getDrawable(R.drawable.d3_lcd_34_or);
                    loop++;
                }else{
                    // Three-character tokens such as "sin" need three characters from loop onward.
                    if((strInput.length() - loop) > 2){
                        if((strInput.charAt(loop) == 's') && ((strInput.charAt(loop + 1) == 'i') && (strInput.charAt(loop + 2) == 'n'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_27_sin);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 't') && ((strInput.charAt(loop + 1) == 'a') && (strInput.charAt(loop + 2) == 'n'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_47_tan);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 'c') && ((strInput.charAt(loop + 1) == 'o') && (strInput.charAt(loop + 2) == 's'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_37_cos);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 'l') && ((strInput.charAt(loop + 1) == 'o') && (strInput.charAt(loop + 2) == 'g'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_29_log);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 'a') && ((strInput.charAt(loop + 1) == 'n') && (strInput.charAt(loop + 2) == 'd'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_24_and);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 'm') && ((strInput.charAt(loop + 1) == 'o') && (strInput.charAt(loop + 2) == 'd'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_54_mod);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 'n') && ((strInput.charAt(loop + 1) == 'o') && (strInput.charAt(loop + 2) == 't'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_25_not);
                            loop += 2;
                        }else if((strInput.charAt(loop) == 'x') && ((strInput.charAt(loop + 1) == 'o') && (strInput.charAt(loop + 2) == 'r'))){
                            d = getResources().getDrawable(R.drawable.d3_lcd_35_xor);
                            loop += 2;
                        }else{
                            // Four-character tokens are tried only after every three-character
                            // test failed at this position, e.g. "asin" gets here because "and"
                            // fails on its second character.
                            if((strInput.length() - loop) > 3){
                                if((strInput.charAt(loop) == 'a') && ((strInput.charAt(loop + 1) == 's') && ((strInput.charAt(loop + 2) == 'i') && (strInput.charAt(loop + 3) == 'n')))){
                                    d = getResources().getDrawable(R.drawable.d3_lcd_27_asin);
                                    loop += 3;
                                }else if((strInput.charAt(loop) == 'a') && ((strInput.charAt(loop + 1) == 't') && ((strInput.charAt(loop + 2) == 'a') && (strInput.charAt(loop + 3) == 'n')))){
                                    d = getResources().getDrawable(R.drawable.d3_lcd_47_atan);
                                    loop += 3;
                                }else if((strInput.charAt(loop) == 'a') && ((strInput.charAt(loop + 1) == 'c') && ((strInput.charAt(loop + 2) == 'o') && (strInput.charAt(loop + 3) == 's')))){
                                    d = getResources().getDrawable(R.drawable.d3_lcd_37_acos);
                                    loop += 3;
                                }else if((strInput.charAt(loop) == 's') && ((strInput.charAt(loop + 1) == 'i') && ((strInput.charAt(loop + 2) == 'n') && (strInput.charAt(loop + 3) == 'h')))){
                                    d = getResources().getDrawable(R.drawable.d3_lcd_27_sinh);
                                    loop += 3;
                                }else if((strInput.charAt(loop) == 'c') && ((strInput.charAt(loop + 1) == 'o') && ((strInput.charAt(loop + 2) == 's') && (strInput.charAt(loop + 3) == 'h')))){
                                    d = getResources().getDrawable(R.drawable.d3_lcd_37_cosh);
                                    loop += 3;
                                }else{
                                    if((strInput.charAt(loop) == 't') && ((strInput.charAt(loop + 1) == 'a') && ((strInput.charAt(loop + 2) == 'n') && (strInput.charAt(loop + 3) == 'h')))){
                                        d = getResources().getDrawable(R.drawable.d3_lcd_47_tanh);
                                        loop += 3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if(d != null){
                drawableArray.add(d);
            }
        }
        return drawableArray;
    }
    
    /**
     * Only stores the string; nothing here redraws the view.
     */
    void setInputString(String szInput){
        Log.d("CWCalculatorEngineerDisplay::SetInputString", "szInput = "+ szInput);
        this.inputString = szInput;
        return;
    }
    
    /**
     * Normalises the number text before storing it: trailing fractional zeros go first, then a
     * trailing dot.
     */
    void setResultString(String szResult){
        String result = "0";
        Log.d("CWCalculatorEngineerDisplay::SetResultString", "szResult = "+ szResult);
        // remove unnecessary trailing zeros after the decimal point
        StringBuilder sb = new StringBuilder(szResult);
        // Position of the first dot; -1 means there is no fractional part to trim.
        int ndotPos = sb.indexOf(".");
        // In "1.0000000000E+20" the trailing zeros belong to the exponent and stay.
        if(ndotPos != -1 && sb.indexOf("E") == -1){
            // indexOf() func. returns the position of the first . within the string
            for(int i = sb.length() - 1; i >= 0; i--){
                // Strips trailing zeros only after the first dot and stops at the first non-zero.
                // "12.500" becomes "12.5", and "3.000" becomes "3." before the dot is removed
                // below. Strings without a dot or with an exponent keep their zeros, e.g. "100".
                if(sb.charAt(i) == '0' && i > ndotPos){
                    sb.deleteCharAt(i);
                }else{
                    break;
                }
            }
        }
        // delete the last character if it is a dot
        if(sb.length() - 1 >= 0){
            if(sb.charAt(sb.length() - 1) == '.'){
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        result = sb.toString();
        this.resultString = result;
        Log.d("CWCalculatorEngineerDisplay::SetResultString", "mstrResult = "+ resultString);

        return;
    }
    
    @Override
    protected void onDraw(Canvas canvas){
        Log.i("CWCalculatorEngineerDisplay::onDraw", "called");
        // Input is drawn before the result; both compute positions from the sizes stored by
        // onSizeChanged.
        drawInputString(inputString, canvas);
        drawResultString(resultString, canvas);
        return;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        Log.i("CWCalculatorEngineerDisplay::onSizeChanged", "called");
        // Kept for onDraw; the old sizes are ignored.
        viewWidth = w;
        viewHeight = h;
        return;
    }
}

/*
 * Runs a basic four-function calculator screen. Each key press goes to clickHandler, which either
 * edits the number being typed (inputText and currentValue, built by appendDigit and deleteDigit)
 * or folds it into the accumulator resultValue through applyPendingOp, using the operator stored
 * in pendingOp. Operations chain left to right with no precedence, so 2 + 3 * 4 = gives 20. The
 * flags newEntry and digitEntered track whether a number is being typed. Every change is pushed to
 * the CWCalculatorGeneralDisplay view with setValue and then invalidate, and the options menu
 * switches to the engineering calculator or restarts this one.
 */
package com.gardenor.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class CWCalculatorGeneralCal extends Activity {

	private char[] charBuffer;
	private String inputText;
	/**
	 * LCD view found in onCreate; every key that changes a value calls setValue and then
	 * invalidate on it.
	 */
	private CWCalculatorGeneralDisplay display;
	
	/**
	 * Codes for the operator waiting in pendingOp; with opNone the next operator press starts from
	 * the typed number instead of combining it with resultValue.
	 */
	final int opNone = 0;
	final int opAdd = 1;
	final int opSubtract = 2;
	final int opMultiply = 3;
	final int opDivide = 4;
	
	/**
	 * Numeric value of the number being typed, kept in step with inputText by appendDigit and
	 * deleteDigit; its sign comes only from the +/- key, since inputText never holds a minus sign.
	 */
	private  double currentValue;
	/**
	 * True after a digit, dot or backspace since the last operator, clear, +/- or '='; the
	 * clear-entry key uses it to choose between clearing the typed number and dropping the pending
	 * operator.
	 */
	private boolean digitEntered;
	/**
	 * Accumulator holding the left operand and, after each operator or '=', the running result.
	 */
	private double resultValue;
	
	// true when the next digit key starts a new number
	private boolean newEntry;
	/**
	 * Operator to apply between resultValue and the next typed number; set by operator keys and
	 * reset to opNone by clear, clear-entry and '='.
	 */
	private int pendingOp;
 
	
	/**
	 * Starts in the same state the clear key leaves: both values zero, text "0", no operator and a
	 * new entry expected.
	 */
	public CWCalculatorGeneralCal() {
		super();
		
		resultValue = 0.0;
		currentValue = 0.0;
		inputText = "0";
		newEntry = true;
		pendingOp = opNone;
	}

	
	/**
	 * Combines resultValue with currentValue using pendingOp and stores the answer in resultValue;
	 * with opNone it copies currentValue over, so repeating it without an operator changes
	 * nothing. Example: result 7, current 2, opSubtract gives 5.
	 */
	void applyPendingOp() {
		Log.i("CWCalculatorGeneralCal", "GetNormalResult-m_dNormalResult = " + resultValue);
		Log.i("CWCalculatorGeneralCal", "GetNormalResult-m_dNormalCurrent = " + currentValue);
					
		
		if (pendingOp == opAdd) {
			resultValue = resultValue + currentValue;
		} else if (pendingOp == opSubtract) {
			resultValue = resultValue - currentValue;
		} else if (pendingOp == opMultiply) {
			resultValue = resultValue * currentValue;
		} else if (pendingOp == opDivide) {
			
			
			// Double division throws nothing on a zero divisor; the result becomes infinite or
			// NaN.
			resultValue = resultValue / currentValue;
		} else {
			resultValue = currentValue;
		}
	}
	
	/**
	 * Makes the typed number the left operand; used before the first operator of a chain and by
	 * the clear key.
	 */
	void copyCurrentToResult() {
		String message = "m_dNormalResult = ";
		Log.d("CWCalculatorGeneralCal::GetNormalResult", message + resultValue);
		resultValue = currentValue;
		Log.d("CWCalculatorGeneralCal::GetNormalResult", message + resultValue);
	}
	
	/**
	 * Resets only the typed number to "0" and zero; resultValue and pendingOp are left alone.
	 */
	void clearInput() {
		Log.d("CWCalculatorGeneralCal::ClearInputString", "enter");		
		inputText = "0";
		
		currentValue = 0.0;
	}

	/**
	 * Drops the last character and reparses the rest, keeping the sign that +/- gave, e.g. "12.5"
	 * becomes "12." and parses to 12.0; a single character becomes "0".
	 */
	void deleteDigit() {

		Log.i("CWCalculatorGeneralCal", "BackDigit-m_dNormalCurrent = " + currentValue);
		Log.i("CWCalculatorGeneralCal", "BackDigit-mStringNormalNumber = " + inputText);
		
		// A lone "0" is already the empty state, so backspace does nothing.
		if (inputText.charAt(0) == '0' && inputText.length() == 1) {
			// do nothing
		} else {
			Log.i("CWCalculatorGeneralCal", "BackDigit-mStringNormalNumber.length()= " + inputText.length());
			
			if (inputText.length() == 1) {
				inputText = "0";
				currentValue = 0.0;
			} else {
				inputText = inputText.substring(0,inputText.length()-1);
				
				// Parsing the shortened text always gives a non-negative value, so the old sign is
				// copied back onto it.
				currentValue = Math.copySign(Double.parseDouble(inputText), currentValue);
			}
		}

		Log.i("CWCalculatorGeneralCal", "BackDigit-m_dNormalCurrent = " + currentValue);
		Log.i("CWCalculatorGeneralCal", "BackDigit-mStringNormalNumber = " + inputText);
	}

	/**
	 * Appends a digit or dot to inputText and updates currentValue by arithmetic rather than by
	 * parsing. Input stops at 10 characters, a second dot is ignored, and no '0' is added while
	 * the value is zero. Starting from "0", pressing 5 gives text "05" and value 5.
	 */
	void appendDigit(char digit) {
		int decimal = inputText.lastIndexOf('.');
		
		if (inputText.length() >= 10) {
			// do nothing
			Log.i("CWCalculatorGeneralCal", "AddDigit-over max length " );

			Log.i("CWCalculatorGeneralCal", "AddDigit-mStringNormalNumber = " + inputText);
			Log.i("CWCalculatorGeneralCal", "AddDigit-m_dNormalCurrent = " + currentValue);
		} else {

			if (digit == '.') {
				if (decimal == -1) {
					inputText += digit;
				}
			} else {
				if (decimal == -1) {
					// Skips a '0' while the value is still zero, so zeros do not pile up before
					// the first nonzero digit.
					if (currentValue != 0.0 || digit != '0') {
						inputText += digit;
						
						// Shifts the value one place left and adds the digit with the value's
						// sign, so a negated number grows away from zero: -12 then 3 gives -123.
						currentValue = currentValue * 10 +
								Math.copySign(digit - '0', currentValue);
						
					}
				} else {
					
					// Characters after the point plus one for the new digit: in "12.5" the point
					// is at 2 and the length is 4, so precision is 2 and pressing 3 adds 3/100 for
					// 12.53.
					int precision = inputText.length() - decimal;
					currentValue += Math.copySign((digit - '0') / Math.pow(10, precision), currentValue);
					inputText += digit;
				}
			}
			Log.i("CWCalculatorGeneralCal", "AddDigit-mStringNormalNumber = " + inputText);
			Log.i("CWCalculatorGeneralCal", "AddDigit-m_dNormalCurrent = " + currentValue);
		}
	}
	
	/**
	 * Handles every calculator key, chosen by the view's id. A first pass updates entry state for
	 * digit, dot, operator and clear keys. The switch then acts on the specific key, and two
	 * trailing blocks append a digit or record an operator.
	 */
	public void clickHandler(View target) {
		Log.i("CWCalculatorGeneralCal", "::clickHandler called");
		int operatorKeyIndex = -1;
		
		
		if (target.getId() == R.id.id_normal_button_num_key1 ||
			 	  target.getId() == R.id.id_normal_button_num_key2 ||
			 	  target.getId() == R.id.id_normal_button_num_key3 ||
			 	  target.getId() == R.id.id_normal_button_num_key4 ||
			 	  target.getId() == R.id.id_normal_button_num_key5 ||
			 	  target.getId() == R.id.id_normal_button_num_key6 ||
			 	  target.getId() == R.id.id_normal_button_num_key7 ||
			 	  target.getId() == R.id.id_normal_button_num_key8 ||
			 	  target.getId() == R.id.id_normal_button_num_key9 ||
			 	  target.getId() == R.id.id_normal_button_num_key0 || 
			 	  target.getId() == R.id.id_normal_button_dot) {
			
			// The first digit or dot after an operator, '=' or clear replaces the old number
			// instead of extending it.
			if (newEntry) {
				String message = "line ";
				message += new Throwable().getStackTrace()[0].getLineNumber();
				message += " call ClearInputString();";
				Log.d("CWCalculatorGeneralCal::clickHandler", message);
				clearInput();
			}
			newEntry = false;
			
		} else if (target.getId() == R.id.id_normal_button_plus ||
				target.getId() == R.id.id_normal_button_minus ||
				target.getId() == R.id.id_normal_button_multi ||
				target.getId() == R.id.id_normal_button_div) {
			Log.d("CWCalculatorGeneralCal", "check0");
			// A typed number is folded in only if one was entered since the last operator; two
			// operators in a row just replace pendingOp. Example: 2 + 3 then * computes 5 and
			// shows it.
			if (!newEntry) {
				Log.d("CWCalculatorGeneralCal", "check1");
				// At the start of a chain there is no operator yet, so the typed number becomes
				// the left operand.
				if (pendingOp == opNone)
				{
					Log.d("CWCalculatorGeneralCal", "check2");
					copyCurrentToResult();					
				}
				applyPendingOp();
				display.setValue(resultValue);
				display.invalidate();
			}
			// Because newEntry is already true here, the trailing operator block skips its own
			// calculation, so a chain step is computed once per key press.
			newEntry = true;
		} else if (target.getId() == R.id.id_normal_button_clear) {
			// Clear also makes the next digit start a fresh number.
			newEntry = true;
		}
		
		int digit = -1;
		switch (target.getId()) {
		case R.id.id_normal_button_num_key1:
			digit = 1;
			break;
		case R.id.id_normal_button_num_key2:
			digit = 2;
			break;
		case R.id.id_normal_button_num_key3:
			digit = 3;
			break;
		case R.id.id_normal_button_num_key4:
			digit = 4;
			break;
		case R.id.id_normal_button_num_key5:
			digit = 5;
			break;
		case R.id.id_normal_button_num_key6:
			digit = 6;
			break;
		case R.id.id_normal_button_num_key7:
			digit = 7;
			break;
		case R.id.id_normal_button_num_key8:
			digit = 8;
			break;
		case R.id.id_normal_button_num_key9:
			digit = 9;
			break;
		case R.id.id_normal_button_num_key0:
			digit = 0;
			break;
		case R.id.id_normal_button_dot:
			// The dot is handled here rather than in the trailing digit block; the first pass
			// already cleared the input if a new entry was due, and currentValue does not change
			// until a digit follows.
			appendDigit('.');
			display.setValue(currentValue);
			display.invalidate();
			digitEntered = true;
			
			break;	
		case R.id.id_normal_button_clear:
			Log.d("CWCalculatorGeneralCal::clickHandler", "line " +
					new Throwable().getStackTrace()[0].getLineNumber() + " call ClearInputString();");
			clearInput();
			// With currentValue now zero, this zeroes the accumulator too, so clear resets the
			// whole calculation.
			copyCurrentToResult();
			pendingOp = opNone;
			display.setValue(currentValue);
			display.invalidate();
			digitEntered = false;
			break;
		case R.id.id_normal_button_clear_op:
			// Clears the typed number if one was being entered; otherwise cancels the pending
			// operator and keeps resultValue.
			if (digitEntered == true) {
				Log.d("CWCalculatorGeneralCal::clickHandler", "line " +
						new Throwable().getStackTrace()[0].getLineNumber() + " call ClearInputString();");
				clearInput();
			} else {
				pendingOp = opNone;
			}
			digitEntered = false;
			
			display.setValue(currentValue);
			display.invalidate();
			digitEntered = false;
			break;	
		case R.id.id_normal_button_pmchange:
			// Negates the typed number, or the accumulator when the typed number is zero;
			// inputText is left unchanged. Right after '=' the result is both, so both change.
			if (currentValue != 0.0) {
				currentValue = -1.0 * currentValue;
				if (newEntry && pendingOp == opNone) {
					resultValue = currentValue;
				}
			} else {
				if (resultValue != 0.0) {
					resultValue = -1.0 * resultValue;
				} else {					
					resultValue = 0.0;
				}
			}
			display.setValue(currentValue);
			display.invalidate();
			
			Log.d("CWCalculatorGeneralCal::clickHandler", "line " +
					new Throwable().getStackTrace()[0].getLineNumber() + " call ClearInputString();");
			
			digitEntered = false;
			break;	
		case R.id.id_normal_button_backspace:
			deleteDigit();
			display.setValue(currentValue);
			display.invalidate();
			// Backspace counts as editing the entry, so a following clear-entry clears the number.
			digitEntered = true;
			break;

		case R.id.id_normal_button_plus:
			operatorKeyIndex = opAdd;
			digitEntered = false;
			break;
		case R.id.id_normal_button_minus:
			operatorKeyIndex = opSubtract;
			digitEntered = false;
			break;
		case R.id.id_normal_button_multi:
			operatorKeyIndex = opMultiply;
			digitEntered = false;
			break;
		case R.id.id_normal_button_div:
			operatorKeyIndex = opDivide;
			digitEntered = false;
			break;
		case R.id.id_normal_button_equal:
			Log.i("CWCalculatorGeneralCal", "::clickHandler clicked id_normal_button_result");
				
			// Combines the accumulator with the typed number; with no operator pending it just
			// takes the typed number.
			applyPendingOp();
			display.setValue(resultValue);
			display.invalidate();
			
			Log.d("CWCalculatorGeneralCal::clickHandler", "line " +
					new Throwable().getStackTrace()[0].getLineNumber() + " call ClearInputString();");
			
			clearInput();
			pendingOp = opNone;
			digitEntered = false;
			// Leaves the result in currentValue, so a second '=' shows the same value and +/- can
			// negate it, while newEntry makes the next digit start a new number. Example: 2 + 3 =
			// shows 5, and pressing = again still shows 5.
			currentValue = resultValue;
			newEntry = true;
			
			break;
		}
		
		// if the key pressed was a digit key, add to the number on display
		if (digit != -1) {
			Log.i("CWCalculatorGeneralCal", "digitKeyIndex = " + digit);
			if (newEntry) {
				Log.d("CWCalculatorGeneralCal::clickHandler", "line " +
						new Throwable().getStackTrace()[0].getLineNumber() + " call ClearInputString();");
				
				clearInput();
			}
		
			digitEntered = true;
			newEntry = false;
			// Turns 0..9 into the character codes '0'..'9' that appendDigit expects.
			digit += '0';
			appendDigit((char) digit);
			display.setValue(currentValue);
			display.invalidate();
		}

		// if an operator key pressed, store the operator and operand
		if (operatorKeyIndex != -1) {
			
			if (newEntry) {
				
			} else {
				if (pendingOp == opNone) {
					copyCurrentToResult();
				}
				applyPendingOp();
			}

			// The last operator pressed wins; it is applied when the next typed number is ended by
			// an operator or '='.
			pendingOp = operatorKeyIndex;
			newEntry = true;
		}
	}

	 @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("CWCalculatorGeneralCal", "::onCreate called");
    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.calculator_general);
    	
    	display = (CWCalculatorGeneralDisplay) findViewById(R.id.id_layout_lcd);
    	// Sets how many digits the display formats a number to.
    	display.setPrecision(12);
    	
    	charBuffer = new char[12];
    }
    
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("CWCalculatorGeneralCal::onCreateOptionsMenu", "enter");	
    	
        super.onCreateOptionsMenu(menu);
        // Item ids 2 and 3 are the ones onOptionsItemSelected switches on.
        menu.add(0, 2, 0, R.string.menu_string1).setIcon(R.drawable.normal_menu_icon_normal);
        menu.add(0, 3, 0, R.string.menu_string2).setIcon(R.drawable.normal_menu_icon_engineering);

        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	Log.i("CWCalculatorGeneralCal::onOptionsItemSelected", "enter");
    	
        switch (item.getItemId()) {
        // Each choice passes a mode index to CWCalculator.putPreferenceInt, finishes this activity
        // and starts the chosen one, so choosing this mode again restarts it with a cleared
        // calculator.
        case 2:
        	CWCalculator.putPreferenceInt(this, "com.gardenor.calculator.index_lastest_mode", 0);
        	
        	CWCalculatorGeneralCal.this.finish();
        	Intent intentNormal = new Intent(this, CWCalculatorGeneralCal.class);
        	startActivity(intentNormal);
        	break;
        case 3:
        	CWCalculator.putPreferenceInt(this, "com.gardenor.calculator.index_lastest_mode", 1);
        	
        	CWCalculatorGeneralCal.this.finish();
        	Intent intentEngineer = new Intent(this, CWCalculatorEngineerCal.class);
        	startActivity(intentEngineer);
        	break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	Log.i("CWCalculatorGeneralCal::onPrepareOptionsMenu", "enter");
    	super.onPrepareOptionsMenu(menu);
    	return true;
    	
    } // onPrepareOptionsMenu
}

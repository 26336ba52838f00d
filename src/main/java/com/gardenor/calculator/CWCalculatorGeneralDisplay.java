package com.gardenor.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;

/**
 * Draws the current value right-aligned using image glyphs instead of text.
 */
public class CWCalculatorGeneralDisplay extends View {
    /**
     * Slots 0 to 9 are digits, 10 '.', 11 ',' and 12 '-'; drawNumber indexes by this order.
     */
    int digitIds[] = new int[13];
    Drawable digitDrawables[] = new Drawable[13];
	private double value = 0.0;
	private int width = 0;
	private int height = 0;
	private int precision = 0;
    public CWCalculatorGeneralDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        digitIds[0] = R.drawable.calculator_number_large_0;
        digitIds[1] = R.drawable.calculator_number_large_1;
        digitIds[2] = R.drawable.calculator_number_large_2;
        digitIds[3] = R.drawable.calculator_number_large_3;
        digitIds[4] = R.drawable.calculator_number_large_4;
        digitIds[5] = R.drawable.calculator_number_large_5;
        digitIds[6] = R.drawable.calculator_number_large_6;
        digitIds[7] = R.drawable.calculator_number_large_7;
        digitIds[8] = R.drawable.calculator_number_large_8;
        digitIds[9] = R.drawable.calculator_number_large_9;
        digitIds[10] = R.drawable.calculator_dot_large_6;
        digitIds[11] = R.drawable.calculator_comma_large_6;
        digitIds[12] = R.drawable.calculator_minus_large_6;
        
        for (int i = 0; i < 13; i++) {
            digitDrawables[i] = getResources().getDrawable(digitIds[i]);
        }
    }

	/**
	 * Counts '.' and ',' characters; null or empty text gives 0.
	 */
	private int countSeparators(String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}

		char ch;
		int count = 0;

		for (int i = 0, len = text.length(); i < len; i++) {
			ch = text.charAt(i);

			if (ch == '.' || ch == ',') {
				count++;
			}
		}

		return count;
	}
	 
    public void setValue(double newValue) {
    	value = newValue;
    }
   

	void drawNumber(double number, Canvas canvas)
	{
		String strNumber = formatNumber(number); 
		
		int maxDigit = CWCalculatorGeneralDisplay.this.width-15;
		int x = maxDigit;
		int y = (CWCalculatorGeneralDisplay.this.height-30) ;
    	
    	Log.d("CWCalculatorGeneralDisplay::DrawNumber", 
    			"number = " + number);

    	canvas.translate(0,0);
    	
    	int seperatorNum = countSeparators(strNumber);
		
		// Keeps at most nine digits plus up to three separators, and cuts only when the dot falls
		// inside the kept part, e.g. "1,234,567.891" becomes "1,234,567.89".
		seperatorNum = Math.min(3, seperatorNum);	    	
		
		if ((strNumber.length() > 9 + seperatorNum) && (strNumber.indexOf('.') != -1) &&
		        (strNumber.indexOf('.') < (9 + seperatorNum))) {
			strNumber = strNumber.substring(0, (9 + seperatorNum));
		}
		
		Log.i("CWCalculatorGeneralDisplay::DrawNumber", 
    			"strNumber = " + strNumber);
		
		int pre_index = 0;
		// Draws the characters from right to left.
		for (int i = strNumber.length() - 1; i >= 0; i--) {
			char ch = strNumber.charAt(i);		
			
	        // Only digits, ',', '.' and '-' are mapped; formatNumber produces only these.
	        int index = ch - '0';
	        
	        if (ch == '.') {
	        	index = 10;
	        } else if (ch == ',') {
	        	index = 11;
			} else if (ch == '-'){
				index = 12;
			}
	        // Separators are narrow, so x moves right by 9 on each side of one to shrink the
	        // 12-pixel gap.
	        if (index == 10 || index == 11) {
	        	x += 9;
	        } 
	        if (pre_index == 10 || pre_index == 11) {
	        	x += 9;
	        }
	    	Drawable digitDrawable = digitDrawables[index];

	        int w = digitDrawable.getIntrinsicWidth();
	        int h = digitDrawable.getIntrinsicHeight();
	        
	        int of = x-w;
	        digitDrawable.setBounds(of, y-h, of+w, y);
	        digitDrawable.draw(canvas);
	        x -= w; 
	        pre_index = index;
			x -= 12;
		}
	}

	public void setPrecision(int newPrecision) {
	    this.precision = newPrecision;
	}

	/**
	 * Splits a value into its integer part (truncated toward zero) and the remaining fraction.
	 */
	public double[] splitDecimal(BigDecimal numberToSplit) {
		int intPart = numberToSplit.intValue();
		BigDecimal decimalPart = numberToSplit.subtract(new BigDecimal(intPart));
		double[] result = new double[2];
		result[0] = intPart;
		result[1] = decimalPart.doubleValue();
		return result;
	}

	public double[] splitDouble(double numberToSplit) {
		long intPart = (long) numberToSplit;
		// new BigDecimal(double) keeps the exact binary value, so the fraction carries the
		// double's representation error.
		BigDecimal numberDecimal = new BigDecimal(numberToSplit);
		BigDecimal decimalPart = numberDecimal.subtract(new BigDecimal(intPart));

		double[] result = new double[2];
		result[0] = intPart;
		result[1] = decimalPart.doubleValue();
		return result;
	}

	/**
	 * Formats to at most precision digits with thousands commas; returns "0" for zero, for
	 * precision below 2, or when the value does not fit.
	 */
	public String formatNumber(double numberToFormat) {
		int precision = this.precision; // Digits still available for the result.
		int digitCount = 0;           // Number of digits of the integer part.
		int i = 0;                    // Counter.
		String strResult = "";       // The formatted number.
		int resultLength;            // The result length in chars.
		boolean negativeNumber = false;
		double realValue = numberToFormat;
		double numberToFormatAux = 0;

		if (precision < 2) {
			return "0";
		}
		
		if (realValue < 0) {
			negativeNumber = true;
			realValue = -realValue;
		}

		if (realValue == 0) {
			return "0";
		}

		// The integer part has more digits than can be shown.
		if ((realValue + 0.5) >= Math.pow(10, precision)) {
			return "0";
		}

		// Counts the digits of the integer part.
		for (double power = 1.0; realValue >= power; power *= 10.0) {
		    digitCount++;
		}

		numberToFormatAux = realValue;
		// Rounds at the last digit that can be shown.
		if (digitCount < precision - 1) {
		    // Adds half a unit at the last digit that can be shown, e.g. precision 12 with 3
		    // integer digits adds 0.5e-8.
		    numberToFormatAux += Math.pow(10, (-((precision - 1) - digitCount))) * 0.5;
		} else {
		    numberToFormatAux += 0.5;
		}
		// Rounding can carry into a new integer digit, e.g. 9.99... becomes 10.
		if (numberToFormatAux >= Math.pow(10, digitCount)) {
			digitCount++;
		}

		if (numberToFormatAux >= 1) {
			// Splits off the fraction and gets each digit of the integer part.
			double[] result;
			result = splitDouble(numberToFormatAux);
			numberToFormatAux = result[1];
			double intPart = result[0];
			
			char[] temp = new char[24];
			for (i = 0; i < 24; i++) {
			    temp[i] = '0';												
			}
			
			// Takes the integer digits from the right: the fraction of intPart/10 holds the last
			// digit, which becomes temp[i].
			for (i = digitCount - 1; i >= 0; i--) {
			    result = splitDecimal(new BigDecimal(intPart).multiply(new BigDecimal(0.1)));
			    intPart = result[0];
			    result[1] = (int) (result[1] * 10) / 10.0;
			    temp[i] = ("" + (float) result[1] * 10.0F).charAt(0);
			}

			strResult = "";
			
			for (i = 0; i <= digitCount - 1; i++) {
			    strResult += temp[i];
			}
			// At this point the integer part is on
			// the strResult string.
			resultLength = strResult.length();
			// What remains of precision is now the budget for the point and the fraction digits.
			precision = precision - resultLength;

			if (numberToFormatAux < 0) {
				return "0";
			}

			if (precision < 2) {                                              
				return "0";
			}
		} else {
			// There is no integer part; only the fraction is shown.
			strResult = "";

			// With precision 12, a fraction-only value below 1e-10 is shown as "0".
			if (((precision > 2) ?  Math.pow(10, precision - 2) : 0) * numberToFormatAux < 1) {
				return "0";
			}
			precision--;
		}
		
		// Groups the integer part by thousands.
		if(strResult.length() > 3) {
			String nextStrResult = "";
			int baseIndex = 0;
			while (strResult.length() > 3) {
				baseIndex = strResult.length() - 3;
				nextStrResult = "," + strResult.substring(baseIndex, strResult.length()) + nextStrResult;
				strResult = strResult.substring(0, baseIndex);
			}
			strResult = strResult + nextStrResult;
		}


		// Puts the decimal point on the result.
		strResult += ".";
		precision--;

		i = 0;
		
		// Emits fraction digits until the budget runs out or the fraction reaches zero.
		while (i++ < precision && numberToFormatAux > 0.0) {
			numberToFormatAux *= 10;
		
			strResult += (int) numberToFormatAux;
		
			numberToFormatAux -= (int) numberToFormatAux;
		}

		Log.i("CWCalculatorGeneralDisplay::getResultValue", 
		    			"-strResult = " + strResult);

		// Removes trailing zeros of the fraction part and the decimal point
		// when nothing is left after it.
		
		boolean decimal_point = false;
		int new_length = strResult.length();
		int index;
		
		// Strips trailing zeros and a bare point, e.g. "12.500" becomes "12.5" and "12." becomes
		// "12"; index 0 is always kept.
		for (index = strResult.length() - 1; index > 0; index--) {
			char ch = strResult.charAt(index);

			if ((ch == '0') && (decimal_point == false)) {
				new_length = index;
			} else {
				if (ch == '.') {
					decimal_point = true;
					new_length = index;
				} else {
					break;
				}
			}
		}
		strResult = strResult.substring(0, new_length);
		
		// A number without integer part starts with "."; a leading
		// zero is added.
		if ((strResult.length() > 1) && (strResult.charAt(0) == '.')) {
			// A fraction-only string is cut to precision - 3 characters before the leading zero is
			// added.
			if (strResult.length() > this.precision - 3) {
			    strResult = strResult.substring(0, this.precision - 3);
			}

			strResult = "0" + strResult;
		}

		// The number is negative, so put the special symbol on
		// the first char of the result.
		if (negativeNumber) {
			strResult = "-" + strResult;
		}

		// Over 12 characters a number whose point falls within the first 13 is cut to 12, which
		// drops only fraction digits; any other is shown as "--".
		if (strResult.length() > 12)
		{
			if (strResult.contains(".") && strResult.indexOf('.') <= 12)
			{
				return strResult.substring(0, 12);
			}
			else
			{
				strResult = "--";
			}
		}

		return strResult;
		
	}  // formatNumber()
	
	
	@Override protected void onDraw(Canvas canvas) {
		Log.i("CWCalculatorGeneralDisplay", "::onDraw called");
		
		drawNumber(value, canvas);
    }
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i("CWCalculatorGeneralDisplay", "::onSizeChanged called");
		
		width = w;
		height = h;
    }
	/**
	 * Ignores the listener, so no key listener is ever set on this view.
	 */
	@Override public void setOnKeyListener(OnKeyListener l) {
		Log.i("CWCalculatorGeneralDisplay", "::setOnKeyListener called");
		
		return;
	}
	

}

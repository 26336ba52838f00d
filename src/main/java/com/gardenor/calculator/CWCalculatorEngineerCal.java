/*
 * Runs an engineering calculator screen: button presses edit an infix expression string under a
 * movable cursor, and equals turns that string into postfix text and evaluates it on stacks.
 * clickHandler dispatches each press to insertion, cursor, delete, mode or memory actions, then
 * redraws the input and result rows through the display view. calculateString checks brackets and
 * decimal points and rewrites a sign change before a number as an 'N' marker. makeToPostfixString,
 * guarded by the transitionState state machine, emits postfix text, and calculateFromPostfix
 * evaluates it with doubles in base 10 and longs in hex, octal and binary. calcFlags packs base,
 * data size, inverse, hyperbolic and angle unit, buttonFlags packs each button's checked and
 * disabled bits, and in base 10 the dword, word and byte buttons select degree, radian and grad
 * instead of a size.
 */
package com.gardenor.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

/**
 * All calculator state lives in instance fields shared by the methods below; each evaluation
 * reinitialises the shared stacks and state-machine fields instead of allocating its own, and
 * errors travel through divByZeroFlag rather than exceptions.
 */
public class CWCalculatorEngineerCal extends Activity {
	
	final String TAG = "CWCalculatorEngineerCal";
	
	/**
	 * LCD view looked up in onCreate; showCurrentAdvInputString writes the visible input and
	 * result rows to it and invalidates it.
	 */
	private CWCalculatorEngineerDisplay display;
	
	// Bits 14-15: number base, bits 12-13: data size, bit 11: inverse,
	// bit 10: hyperbolic, bits 8-9: angle unit
	short calcFlags;
	
	/**
	 * Each constant is both a state held in stateIndex and a token kind handed to transitionState;
	 * 0 starts a group and 7 is terminal, since every later call fails once it is reached.
	 */
	final int stateStart = 0;
	final int stateOperand = 1;
	final int stateOperator = 2;
	final int stateFunction = 3;
	final int statePostfix = 4;
	final int stateParenOpen = 5;
	final int stateParenClose = 6;
	final int stateError = 7;
	
	/**
	 * Six memory slots for the A-F buttons in store and recall mode, allocated in onCreate; the
	 * slot index is the letter's offset from A.
	 */
	double 	storedResults[];
	
	final int flagNone = 0;
	final int flagDisabled = 1;
	final int flagAlt = 2;
	
	/**
	 * Set when an operand opens an expression or group and cleared by the next operator or operand
	 * step; while it is true, ')' and the end of input are accepted whatever state is current.
	 */
	boolean inputPending;
	/**
	 * transitionState sets this to 1 after an operand token and 7 after any other; a postfix
	 * operator seen in the start state is accepted only when it is 1.
	 */
	byte 	lastOpPrecedence;
	/**
	 * Records whether the last equals ran in base 10; switching to decimal from an integer base,
	 * and prepareOperand in base 10, then take lastLongResult instead of lastResult.
	 */
	boolean isDecimalMode;
	/**
	 * Value of the last successful evaluation; baseModeChange reformats it in a new base and
	 * prepareOperand reinserts it when an operator is pressed on empty input.
	 */
	double 	lastResult;
	/**
	 * lastResult truncated toward zero, so 3.7 becomes 3 and -3.7 becomes -3; used as the decimal
	 * value after an integer-base result.
	 */
	long 	lastLongResult;
	/**
	 * Infix text being edited, made of digits, '.', 'N', brackets and operator-table names such as
	 * 'sin' or 'mod'; cursorPos and visibleStartPos index into it.
	 */
	String 	expression = "";
	/**
	 * Second display row: '= ' plus a value or message, a row of caret marks while editing, or
	 * empty; showCurrentAdvInputString clears it after drawing unless editing.
	 */
	String 	resultText = "";
	/**
	 * Text evaluated by the last equals, brought back by the back key and by cursor moves on an
	 * empty input.
	 */
	String 	lastExpression = "";
	/**
	 * byteStack saves the state-machine state at each '(' so the matching ')' can resume it;
	 * pushByteStack keeps one slot spare, so at most 9 states are held.
	 */
	final int byteStackCapacity = 10;
	/**
	 * Current transitionState state; makeToPostfixString resets it to stateStart before each
	 * conversion.
	 */
	int 	stateIndex = 0;
	/**
	 * Set by the apply methods on any rejected operand, not only a zero divisor; calculateString
	 * turns it into an error result and showError picks its message from it and clears it.
	 */
	boolean divByZeroFlag = false;
	byte 	byteStack[] = new byte[byteStackCapacity];
	int 	byteStackTop = 0;
	
	/**
	 * True while the caret row is shown; showPositionCaret sets it, and the cursor keys only move
	 * the cursor when it is true.
	 */
	boolean editingMode;
	/**
	 * Index of the first character of the token under the cursor; after an insertion that token is
	 * the text just inserted.
	 */
	int 	cursorPos;
	/**
	 * Length of that token: the operator name length when the cursor is on a multi-character
	 * operator, else 1; delete removes this many characters and a right move skips them.
	 */
	int 	cursorWordSize = 1;
	/**
	 * Caret sits before the first character; set by moving left at index 0, it makes the next
	 * insertion prepend to the text.
	 */
	boolean cursorAtStart;
	/**
	 * When true, the next insertAdvString empties the expression first; clearAll sets it so the
	 * first key replaces the placeholder "0".
	 */
	boolean resetOnInput = true;
	/**
	 * A result or stored-value message is on screen; the next click other than store, outside
	 * editing and store mode, empties the expression before acting.
	 */
	boolean hasResult;
	
	/**
	 * First expression index shown on screen, moved only when the text exceeds 255 characters;
	 * recalcVisibleStartPos and doCursorMove keep it within 0 to 255.
	 */
	int 	visibleStartPos = 0;
	
	/**
	 * STORE and RECALL make the next A-F press pick a memory slot instead of typing a hex digit;
	 * clickHandler returns to NONE after that press.
	 */
	enum enumSTORE_MODE { STORE_MODE_NONE, STORE_MODE_STORE, STORE_MODE_RECALL };
	enumSTORE_MODE storeMode = enumSTORE_MODE.STORE_MODE_NONE;

	/**
	 * Bounds the input (insertions reaching 256 characters from the cursor are dropped), the caret
	 * row and visible window (255), and the char stack used in conversion.
	 */
	final int maxInputLength = 256;
	
	final int opZero = 0;
	final int opOne = 1;
	final int opTwo = 2;
	final int opThree = 3;
	final int opFour = 4;
	final int opFive = 5;
	final int opSix = 6;
	final int opSeven = 7;
	/**
	 * Pi as used by toRadians, toDegrees and the pI constant.
	 */
	final double piValue = 3.141592653589793;
	/**
	 * e to eleven decimal places, the value constantValue gives for the 'e' operator.
	 */
	final double eValue = 2.71828182846;
	final short constOne = 1;
	/**
	 * Values for the top two bits of calcFlags: 10 decimal, 11 hex, 01 octal and 00 binary; the
	 * setters keep the low 14 bits and replace these two.
	 */
	final short flagBase10 = (short)-32768;
	final char charN = 'N';
	final short flagBase16 = (short)-16384;
	/**
	 * Same bit-15 pattern as flagBase10, but applied to buttonFlags entries to mark a checked
	 * button.
	 */
	final short flagChecked = (short)-32768;
	final short flagBase8 = (short)16384;
	final short flagBase2 = (short)0x0000;
	/**
	 * Mask 0x3000 for the size bits 12-13: 00 dword, 01 word, 10 byte; because dword is zero, a
	 * calcFlags of 0 means dword.
	 */
	final short flagSizeMask = (short)12288;
	final short flagSizeDword = (short)0x0000;
	final short flagSizeWord = (short)0x1000;
	final short flagSizeByte = (short)0x2000;
	final short flagInverse = (short)0x0800;
	final short flagHyperbolic = (short)0x0400;
	/**
	 * Mask for bits 8-9: 00 degree, 10 radian, 01 grad; degree is the cleared value, so clearing
	 * the mask selects it.
	 */
	final short flagAngleMask = (short)0x0300;
	final short flagAngleRadian = (short)0x0200;
	final short flagAngleGrad = (short)0x0100;
	final int minusOne = -1;
	final char charNul = 0;
	final char charSpace = ' ';
	
	/**
	 * Length of buttonIds, upImageIds, downImageIds, disabledImageIds and buttonFlags; each btnIdx
	 * constant indexes all five in step, so the arrays must stay in the same order.
	 */
	final int buttonCount = 66;

	// 0 ~ 65
	final int btnIdxHex = 0;
	final int btnIdxDec = 1;
	final int btnIdxOct = 2;
	final int btnIdxBin = 3;
	final int btnIdxDword = 4;
	final int btnIdxWord = 5;
	final int btnIdxByte = 6;
	final int btnIdxInv = 7;
	final int btnIdxHyp = 8;
	final int btnIdxStore = 9;
	final int btnIdxRestore = 10;
	final int btnIdxCursorLeft = 11;
	final int btnIdxCursorRight = 12;
	final int btnIdxDel = 13;
	final int btnIdxBack = 14;
	final int btnIdxC = 15;
	final int btnIdxRoot = 16;
	final int btnIdxPi = 17;
	final int btnIdxLbrace = 18;
	final int btnIdxRbrace = 19;
	final int btnIdxNum7 = 20;
	final int btnIdxNum8 = 21;
	final int btnIdxNum9 = 22;
	final int btnIdxDiv = 23;
	final int btnIdxAnd = 24;
	final int btnIdxNot = 25;
	final int btnIdxXroot = 26;
	final int btnIdxSin = 27;
	final int btnIdxX1 = 28;
	final int btnIdxLog = 29;
	final int btnIdxNum4 = 30; 
	final int btnIdxNum5 = 31;
	final int btnIdxNum6 = 32;
	final int btnIdxMulti = 33;
	final int btnIdxOr = 34;
	final int btnIdxXor = 35;
	final int btnIdxFact = 36;
	final int btnIdxCos = 37;
	final int btnIdxX2 = 38;
	final int btnIdxLn = 39;
	final int btnIdxNum1 = 40;
	final int btnIdxNum2 = 41;
	final int btnIdxNum3 = 42;
	final int btnIdxMinus = 43;
	final int btnIdxLshift = 44;
	final int btnIdxRshift = 45;
	final int btnIdxCombination = 46;
	final int btnIdxTan = 47;
	final int btnIdxX3 = 48;
	final int btnIdx10squarex = 49;
	final int btnIdxNum0 = 50;
	final int btnIdxPmchange = 51;
	final int btnIdxDot = 52;
	final int btnIdxPlus = 53;
	final int btnIdxMod = 54;
	final int btnIdxEqual = 55;
	final int btnIdxPermutation = 56;
	final int btnIdxExp = 57;
	final int btnIdxXy = 58;
	final int btnIdxEsquarex = 59;
	final int btnIdxNumA = 60;
	final int btnIdxNumB = 61;
	final int btnIdxNumC = 62;
	final int btnIdxNumD = 63;
	final int btnIdxNumE = 64;
	final int btnIdxNumF = 65;

	final int btnRowA = 4;
	final int btnRowB = 5;
	final int btnRowC = 6;
	
	/**
	 * Per-button bits: flagDisabled in bit 0 and flagChecked in bit 15; all start at zero, meaning
	 * enabled and unchecked.
	 */
	short[] buttonFlags = new short[buttonCount];
	/**
	 * View ids in btnIdx order; setButtonEnabled, enableAllAdvButtons and updateAngleButtons find
	 * each button through this table.
	 */
	int[] buttonIds = {
		R.id.id_engineer_button_hex,
		R.id.id_engineer_button_dec,
		R.id.id_engineer_button_oct,
		R.id.id_engineer_button_bin,
		R.id.id_engineer_button_dword,
		R.id.id_engineer_button_word,
		R.id.id_engineer_button_byte,
		R.id.id_engineer_button_inv,
		R.id.id_engineer_button_hyp,
		R.id.id_engineer_button_store,
		R.id.id_engineer_button_restore,
		R.id.id_engineer_button_cursor_left,
		R.id.id_engineer_button_cursor_right,
		R.id.id_engineer_button_del,
		R.id.id_engineer_button_back,
		R.id.id_engineer_button_c,
		R.id.id_engineer_button_root,
		R.id.id_engineer_button_pi,
		R.id.id_engineer_button_lbrace,
		R.id.id_engineer_button_rbrace,
		R.id.id_engineer_button_num7,
		R.id.id_engineer_button_num8,
		R.id.id_engineer_button_num9,
		R.id.id_engineer_button_div,
		R.id.id_engineer_button_and,
		R.id.id_engineer_button_not,
		R.id.id_engineer_button_xroot,
		R.id.id_engineer_button_sin,
		R.id.id_engineer_button_x1,
		R.id.id_engineer_button_log,
		R.id.id_engineer_button_num4,
		R.id.id_engineer_button_num5,
		R.id.id_engineer_button_num6,
		R.id.id_engineer_button_multi,
		R.id.id_engineer_button_or,
		R.id.id_engineer_button_xor,
		R.id.id_engineer_button_fact,
		R.id.id_engineer_button_cos,
		R.id.id_engineer_button_x2,
		R.id.id_engineer_button_ln,
		R.id.id_engineer_button_num1,
		R.id.id_engineer_button_num2,
		R.id.id_engineer_button_num3,
		R.id.id_engineer_button_minus,
		R.id.id_engineer_button_lshift,
		R.id.id_engineer_button_rshift,
		R.id.id_engineer_button_combination,
		R.id.id_engineer_button_tan,
		R.id.id_engineer_button_x3,
		R.id.id_engineer_button_10squarex,
		R.id.id_engineer_button_num0,
		R.id.id_engineer_button_pmchange,
		R.id.id_engineer_button_dot,
		R.id.id_engineer_button_plus,
		R.id.id_engineer_button_mod,
		R.id.id_engineer_button_equal,
		R.id.id_engineer_button_permutation,
		R.id.id_engineer_button_exp,
		R.id.id_engineer_button_xy,
		R.id.id_engineer_button_esquarex,
		R.id.id_engineer_button_num_a,
		R.id.id_engineer_button_num_b,
		R.id.id_engineer_button_num_c,
		R.id.id_engineer_button_num_d,
		R.id.id_engineer_button_num_e,
		R.id.id_engineer_button_num_f};
	/**
	 * Normal image per button; baseModeChange and setLabelImages overwrite entries at run time, so
	 * later redraws keep a pressed base button or the degree, radian and grad labels.
	 */
	int[] upImageIds = {
		R.drawable.engineering_btn_row1_hex_selector,
		R.drawable.engineering_btn_row1_dec_selector,
		R.drawable.engineering_btn_row1_oct_selector,
		R.drawable.engineering_btn_row1_bin_selector,
		R.drawable.engineering_btn_row1_dword_selector,
		R.drawable.engineering_btn_row1_word_selector,
		R.drawable.engineering_btn_row1_byte_selector,
		R.drawable.engineering_btn_row2_inv_selector,
		R.drawable.engineering_btn_row2_hyp_selector,
		R.drawable.engineering_btn_row2_sto_up,
		R.drawable.engineering_btn_row2_res_up,
		R.drawable.engineering_btn_row2_left_up,
		R.drawable.engineering_btn_row2_right_up,
		R.drawable.engineering_btn_row2_del_up,
		R.drawable.engineering_btn_row2_back_up,
		R.drawable.engineering_btn_row2_c_up,
		R.drawable.engineering_btn_row3_root_up,
		R.drawable.engineering_btn_row3_pi_up,
		R.drawable.engineering_btn_row3_parenthesis_up,
		R.drawable.engineering_btn_row3_parenthesis2_up,
		R.drawable.engineering_btn_row3_7_up,
		R.drawable.engineering_btn_row3_8_up,
		R.drawable.engineering_btn_row3_9_up,
		R.drawable.engineering_btn_row3_division_up,
		R.drawable.engineering_btn_row3_and_up,
		R.drawable.engineering_btn_row3_not_up,
		R.drawable.engineering_btn_row4_xroot_up,
		R.drawable.engineering_btn_row4_sin_up,
		R.drawable.engineering_btn_row4_x1_up,
		R.drawable.engineering_btn_row4_log_up,
		R.drawable.engineering_btn_row4_4_up,
		R.drawable.engineering_btn_row4_5_up,
		R.drawable.engineering_btn_row4_6_up,
		R.drawable.engineering_btn_row4_multiplication_up,
		R.drawable.engineering_btn_row4_or_up,
		R.drawable.engineering_btn_row4_xor_up,
		R.drawable.engineering_btn_row5_nl_up,
		R.drawable.engineering_btn_row5_cos_up,
		R.drawable.engineering_btn_row5_x2_up,
		R.drawable.engineering_btn_row5_in_up,
		R.drawable.engineering_btn_row5_1_up,
		R.drawable.engineering_btn_row5_2_up,
		R.drawable.engineering_btn_row5_3_up,
		R.drawable.engineering_btn_row5_minus_up,
		R.drawable.engineering_btn_row5_left2_up,
		R.drawable.engineering_btn_row5_right2_up,
		R.drawable.engineering_btn_row6_ncr_up,
		R.drawable.engineering_btn_row6_tan_up,
		R.drawable.engineering_btn_row6_x3_up,
		R.drawable.engineering_btn_row6_10_up,
		R.drawable.engineering_btn_row6_0_up,
		R.drawable.engineering_btn_row6_parenthesis_minusparenthesis_up,
		R.drawable.engineering_btn_row6_dot_up,
		R.drawable.engineering_btn_row6_plus_up,
		R.drawable.engineering_btn_row6_mod_up,
		R.drawable.engineering_btn_row6_equal_up,
		R.drawable.engineering_btn_row7_npr_up,
		R.drawable.engineering_btn_row7_exp_up,
		R.drawable.engineering_btn_row7_xy_up,
		R.drawable.engineering_btn_row7_e_up,
		R.drawable.engineering_btn_row7_a_up,
		R.drawable.engineering_btn_row7_b_up,
		R.drawable.engineering_btn_row7_c_up,
		R.drawable.engineering_btn_row7_d_up,
		R.drawable.engineering_btn_row7_e2_up,
		R.drawable.engineering_btn_row7_f_up};
	/**
	 * Image for a checked button; only the base, size, inverse and hyperbolic entries differ from
	 * the normal images, and setLabelImages swaps the size entries with the base.
	 */
	int[] downImageIds = {
		R.drawable.engineering_btn_row1_hex_down,
		R.drawable.engineering_btn_row1_dec_down,
		R.drawable.engineering_btn_row1_oct_down,
		R.drawable.engineering_btn_row1_bin_down,
		R.drawable.engineering_btn_row1_dword_down,
		R.drawable.engineering_btn_row1_word_down,
		R.drawable.engineering_btn_row1_byte_down,
		R.drawable.engineering_btn_row2_inv_down,
		R.drawable.engineering_btn_row2_hyp_down,
		R.drawable.engineering_btn_row2_sto_up,
		R.drawable.engineering_btn_row2_res_up,
		R.drawable.engineering_btn_row2_left_up,
		R.drawable.engineering_btn_row2_right_up,
		R.drawable.engineering_btn_row2_del_up,
		R.drawable.engineering_btn_row2_back_up,
		R.drawable.engineering_btn_row2_c_up,
		R.drawable.engineering_btn_row3_root_up,
		R.drawable.engineering_btn_row3_pi_up,
		R.drawable.engineering_btn_row3_parenthesis_up,
		R.drawable.engineering_btn_row3_parenthesis2_up,
		R.drawable.engineering_btn_row3_7_up,
		R.drawable.engineering_btn_row3_8_up,
		R.drawable.engineering_btn_row3_9_up,
		R.drawable.engineering_btn_row3_division_up,
		R.drawable.engineering_btn_row3_and_up,
		R.drawable.engineering_btn_row3_not_up,
		R.drawable.engineering_btn_row4_xroot_up,
		R.drawable.engineering_btn_row4_sin_up,
		R.drawable.engineering_btn_row4_x1_up,
		R.drawable.engineering_btn_row4_log_up,
		R.drawable.engineering_btn_row4_4_up,
		R.drawable.engineering_btn_row4_5_up,
		R.drawable.engineering_btn_row4_6_up,
		R.drawable.engineering_btn_row4_multiplication_up,
		R.drawable.engineering_btn_row4_or_up,
		R.drawable.engineering_btn_row4_xor_up,
		R.drawable.engineering_btn_row5_nl_up,
		R.drawable.engineering_btn_row5_cos_up,
		R.drawable.engineering_btn_row5_x2_up,
		R.drawable.engineering_btn_row5_in_up,
		R.drawable.engineering_btn_row5_1_up,
		R.drawable.engineering_btn_row5_2_up,
		R.drawable.engineering_btn_row5_3_up,
		R.drawable.engineering_btn_row5_minus_up,
		R.drawable.engineering_btn_row5_left2_up,
		R.drawable.engineering_btn_row5_right2_up,
		R.drawable.engineering_btn_row6_ncr_up,
		R.drawable.engineering_btn_row6_tan_up,
		R.drawable.engineering_btn_row6_x3_up,
		R.drawable.engineering_btn_row6_10_up,
		R.drawable.engineering_btn_row6_0_up,
		R.drawable.engineering_btn_row6_parenthesis_minusparenthesis_up,
		R.drawable.engineering_btn_row6_dot_up,
		R.drawable.engineering_btn_row6_plus_up,
		R.drawable.engineering_btn_row6_mod_up,
		R.drawable.engineering_btn_row6_equal_up,
		R.drawable.engineering_btn_row7_npr_up,
		R.drawable.engineering_btn_row7_exp_up,
		R.drawable.engineering_btn_row7_xy_up,
		R.drawable.engineering_btn_row7_e_up,
		R.drawable.engineering_btn_row7_a_up,
		R.drawable.engineering_btn_row7_b_up,
		R.drawable.engineering_btn_row7_c_up,
		R.drawable.engineering_btn_row7_d_up,
		R.drawable.engineering_btn_row7_e2_up,
		R.drawable.engineering_btn_row7_f_up};
	/**
	 * Image for a disabled button, chosen by setButtonEnabled and enableAllAdvButtons when a
	 * button is turned off.
	 */
	int[] disabledImageIds = {
		R.drawable.engineering_btn_row1_hex_disable,
		R.drawable.engineering_btn_row1_dec_disable,
		R.drawable.engineering_btn_row1_oct_disable,
		R.drawable.engineering_btn_row1_bin_disable,
		R.drawable.engineering_btn_row1_dword_disable,
		R.drawable.engineering_btn_row1_word_disable,
		R.drawable.engineering_btn_row1_byte_disable,
		R.drawable.engineering_btn_row2_inv_disable,
		R.drawable.engineering_btn_row2_hyp_disable,
		R.drawable.engineering_btn_row2_sto_disable,
		R.drawable.engineering_btn_row2_res_disable,
		R.drawable.engineering_btn_row2_left_disable,
		R.drawable.engineering_btn_row2_right_disable,
		R.drawable.engineering_btn_row2_del_disable,
		R.drawable.engineering_btn_row2_back_disable,
		R.drawable.engineering_btn_row2_c_up,
		R.drawable.engineering_btn_row3_root_disable,
		R.drawable.engineering_btn_row3_pi_disable,
		R.drawable.engineering_btn_row3_parenthesis_disable,
		R.drawable.engineering_btn_row3_parenthesis2_disable,
		R.drawable.engineering_btn_row3_7_disable,
		R.drawable.engineering_btn_row3_8_disable,
		R.drawable.engineering_btn_row3_9_disable,
		R.drawable.engineering_btn_row3_division_disable,
		R.drawable.engineering_btn_row3_and_disable,
		R.drawable.engineering_btn_row3_not_disable,
		R.drawable.engineering_btn_row4_xroot_disable,
		R.drawable.engineering_btn_row4_sin_disable,
		R.drawable.engineering_btn_row4_x1_disable,
		R.drawable.engineering_btn_row4_log_disable,
		R.drawable.engineering_btn_row4_4_disable,
		R.drawable.engineering_btn_row4_5_disable,
		R.drawable.engineering_btn_row4_6_disable,
		R.drawable.engineering_btn_row4_multiplication_disable,
		R.drawable.engineering_btn_row4_or_disable,
		R.drawable.engineering_btn_row4_xor_disable,
		R.drawable.engineering_btn_row5_nl_disable,
		R.drawable.engineering_btn_row5_cos_disable,
		R.drawable.engineering_btn_row5_x2_disable,
		R.drawable.engineering_btn_row5_in_disable,
		R.drawable.engineering_btn_row5_1_disable,
		R.drawable.engineering_btn_row5_2_disable,
		R.drawable.engineering_btn_row5_3_disable,
		R.drawable.engineering_btn_row5_minus_disable,
		R.drawable.engineering_btn_row5_left2_disable,
		R.drawable.engineering_btn_row5_right2_disable,
		R.drawable.engineering_btn_row6_ncr_disable,
		R.drawable.engineering_btn_row6_tan_disable,
		R.drawable.engineering_btn_row6_x3_disable,
		R.drawable.engineering_btn_row6_10_disable,
		R.drawable.engineering_btn_row6_0_disable,
		R.drawable.engineering_btn_row6_parenthesis_minusparenthesis_disable,
		R.drawable.engineering_btn_row6_dot_disable,
		R.drawable.engineering_btn_row6_plus_disable,
		R.drawable.engineering_btn_row6_mod_disable,
		R.drawable.engineering_btn_row6_equal_disable,
		R.drawable.engineering_btn_row7_npr_disable,
		R.drawable.engineering_btn_row7_exp_disable,
		R.drawable.engineering_btn_row7_xy_disable,
		R.drawable.engineering_btn_row7_e_disable,
		R.drawable.engineering_btn_row7_a_disable,
		R.drawable.engineering_btn_row7_b_disable,
		R.drawable.engineering_btn_row7_c_disable,
		R.drawable.engineering_btn_row7_d_disable,
		R.drawable.engineering_btn_row7_e2_disable,
		R.drawable.engineering_btn_row7_f_disable};

	/**
	 * Operator stack of makeToPostfixString, rebuilt by initCharStack on each conversion;
	 * charStackTop is -1 when empty, and multi-character names sit reversed under a length digit.
	 */
	int 	charStackCapacity;
	int 	charStackTop;
	char 	charStack[];

	/**
	 * Operand stacks of calculateFromPostfix, doubles for base 10 and longs otherwise; both share
	 * numberStackTop and are reallocated together by initNumberStack.
	 */
	long 	longStack[];
	double 	numberStack[];
	
	int 	numberStackCapacity;
	int 	numberStackTop;
	
	final short opIdx0 = (short)0x0000;
	final short opIdx1 = (short)0x0001;
	final short opIdx2 = (short)0x0002;
	final short opIdx3 = (short)0x0003;
	final short opIdx4 = (short)0x0001;
	final short opIdx5 = (short)0x0002;
	final short opIdx6 = (short)0x0003;
	final short opIdx7 = (short)0x0004;
	final short opIdx8 = (short)0x0005;
	final short opIdx9 = (short)0x0006;
	final short opIdx10 = (short)0x0007;
	final short opIdx11 = (short)0x0008;
	final short opIdx12 = (short)0x0009;
	final short opIdx13 = (short)0x000A;
	final short opIdx14 = (short)0x000B;
	final short opIdx15 = (short)0x000C;
	final short opIdx16 = (short)0x000D;
	final short opIdx17 = (short)0x000E;
	final short opIdx18 = (short)0x000F;
	final short opIdx19 = (short)0x0010;
	final short opIdx20 = (short)0x0011;
	final short opIdx21 = (short)0x0012;
	final short opIdx22 = (short)0x0013;
	final short opIdx23 = (short)0x0014;
	final short opIdx24 = (short)0x0015;
	final short opIdx25 = (short)0x0016;
	final short opIdx26 = (short)0x0017;
	final short opIdx27 = (short)0x0018;
	final short opIdx28 = (short)0x0019;
	final short opIdx29 = (short)0x001A;
	final short opIdx30 = (short)0x001B;
	final short opIdx31 = (short)0x001C;
	final short opIdx32 = (short)0x001D;
	final short opIdx33 = (short)0x001E;
	final short opIdx34 = (short)0x001F;
	final short opIdx35 = (short)0x0020;
	final short opIdx36 = (short)0x0021;
	
	// Entry: operator string, kind (0 binary, 1 unary function, 2 constant, 3 postfix), operator code
	EngineerNamedEntry operatorTable[] = {
		new EngineerNamedEntry(this, "*", (short)0, (short)1),			// Multiply
		new EngineerNamedEntry(this, "+", (short)0, (short)2),			// Add
		new EngineerNamedEntry(this, "-", (short)0, (short)3),			// Subtract
		new EngineerNamedEntry(this, "/", (short)0, (short)4),			// Divide
		new EngineerNamedEntry(this, "^", (short)0, (short)5),			// power x to (y)
		new EngineerNamedEntry(this, "!", (short)3, (short)31),			// factorial (x)
		new EngineerNamedEntry(this, "acos", (short)1, (short)6),		// Inverse Cosine (x)
		new EngineerNamedEntry(this, "and", (short)0, (short)7),		// Bitwise AND
		new EngineerNamedEntry(this, "asin", (short)1, (short)8),		// Inverse Sine (x)
		new EngineerNamedEntry(this, "atan", (short)1, (short)9),		// Inverse Tangent (x)
		new EngineerNamedEntry(this, "C", (short)0, (short)29),			// Combination
		new EngineerNamedEntry(this, "cos", (short)1, (short)10),		// Cosine (x)
		new EngineerNamedEntry(this, "e", (short)2, (short)11),			// e (Natural expansion)
		new EngineerNamedEntry(this, "E", (short)0, (short)32),			// exponent
		new EngineerNamedEntry(this, "hcos", (short)1, (short)12),		// Hyperbolic cosine (x)
		new EngineerNamedEntry(this, "hsin", (short)1, (short)13),		// Hyperbolic sine (x)
		new EngineerNamedEntry(this, "htan", (short)1, (short)14),		// Hyperbolic tangent (x)
		new EngineerNamedEntry(this, "ln", (short)1, (short)15),		// Natural logarithm (x)
		new EngineerNamedEntry(this, "log", (short)1, (short)16),		// Logarithm (x)
		new EngineerNamedEntry(this, "<", (short)0, (short)17),			// Bitwise left shift (x)(y)
		new EngineerNamedEntry(this, "mod", (short)0, (short)18),		// modulus
		new EngineerNamedEntry(this, "not", (short)1, (short)19),		// Bitwise not
		new EngineerNamedEntry(this, "or", (short)0, (short)20),		// Bitwise or
		new EngineerNamedEntry(this, "O", (short)3, (short)21),			// inverse
		new EngineerNamedEntry(this, "P", (short)0, (short)30),			// permutation
		new EngineerNamedEntry(this, "pI", (short)2, (short)22),		// pi (Ratio)
		new EngineerNamedEntry(this, "RT", (short)1, (short)25),		// root
		new EngineerNamedEntry(this, ">", (short)0, (short)23),			// Bitwise right shift (x) (y)
		new EngineerNamedEntry(this, "sin", (short)1, (short)24),		// Sine (x)
		new EngineerNamedEntry(this, "tan", (short)1, (short)26),		// Tangent
		new EngineerNamedEntry(this, "M", (short)1, (short)27),			// Change Sign
		new EngineerNamedEntry(this, "xor", (short)0, (short)28),		// Bitwise xor
		new EngineerNamedEntry(this, "XT", (short)0, (short)33),		// x-th root
		};

	/**
	 * Number of table entries; isOperator takes the first entry, in table order, whose name
	 * prefixes the text, and matching is case-sensitive, so 'C', 'E', 'M', 'O' and 'P' differ from
	 * lowercase names.
	 */
	final int operatorCount = operatorTable.length;

	
	/**
	 * Base setters mask calcFlags with 0x3FFF, keeping the size, inverse, hyperbolic and angle
	 * bits, then set the two base bits.
	 */
	void setBase10Flag() {
		calcFlags = (short)((calcFlags & 0x3FFF) | flagBase10);
	}
	
	void setBaseOctFlag() {
		calcFlags = (short)((calcFlags & 0x3FFF) | flagBase8);
	}
	
	void setBaseBinaryFlag() {
		calcFlags = (short)((calcFlags & 0x3FFF) | flagBase2);
	}
	
	void setBase16Flag() {
		calcFlags = (short)((calcFlags & 0x3FFF) | flagBase16);
	}
	
	/**
	 * calcFlags is sign-extended, so base 10 (top bits 10) and base 16 (11) read as negative, as
	 * flagBase10 and flagBase16 do.
	 */
	boolean isBase10() {
		return (calcFlags & ~0x3FFF) == flagBase10;
	}

	boolean isBase16() {
		return (calcFlags & ~0x3FFF) == flagBase16;
	}
	
	boolean isBase8() {
		return (calcFlags & ~0x3FFF) == flagBase8;
	}
	
	boolean isBase2() {
		return (calcFlags & ~0x3FFF) == flagBase2;
	}
	
	/**
	 * Size setters clear bits 12-13 with flagSizeMask and set the chosen pattern; the base and
	 * other bits are kept.
	 */
	void setSizeDword() {
		calcFlags = (short)((calcFlags & ~flagSizeMask) | flagSizeDword);
	}
	
	/**
	 * Takes the flag word as a parameter, and every caller here passes calcFlags.
	 */
	boolean isSizeDword(short flag) {
		return (flag & flagSizeMask) == flagSizeDword;
	}

	void setSizeWord() {
		calcFlags = (short)((calcFlags & ~flagSizeMask) | flagSizeWord);
	}
	
	boolean isSizeWord(short flag) {
		return (flag & flagSizeMask) == flagSizeWord;
	}

	void setSizeByte() {
		calcFlags = (short)((calcFlags & ~flagSizeMask) | flagSizeByte);
	}
	
	boolean isInverse() {
		return (calcFlags & flagInverse) != 0;
	}
					
	void setInverse() {
		calcFlags |= flagInverse;
	}

	void clearInverse() {
		calcFlags &= ~flagInverse;
	}
	
	boolean isHyperbolic() {
		return (calcFlags & flagHyperbolic) != 0;
	}
	
	void setHyperbolic() {
		calcFlags |= flagHyperbolic;
	}
	
	void clearHyperbolic() {
		calcFlags &= ~flagHyperbolic;
	}
	
	/**
	 * Degree is the zero pattern, so it is also the value left after setAngleDegree clears the
	 * mask.
	 */
	boolean isAngleDegree() {
		return (calcFlags & flagAngleMask) == 0;
	}

	boolean isAngleRadian() {
		return (calcFlags & flagAngleMask) == flagAngleRadian;
	}
	
	boolean isAngleGrad() {
		return (calcFlags & flagAngleMask) == flagAngleGrad;
	}
	
	void setAngleDegree() {
		Log.d("SET_ANGLE_DEGREE", "before g_wCalcFlag = " + calcFlags);
		calcFlags &= ~flagAngleMask;
		Log.d("SET_ANGLE_DEGREE", "after g_wCalcFlag = " + calcFlags);
	}

	void setAngleRadian() {
		calcFlags = (short)((calcFlags & ~flagAngleMask) | flagAngleRadian);
	}
	
	void setAngleGrad() {
		calcFlags = (short)((calcFlags & ~flagAngleMask) | flagAngleGrad);
	}

	/**
	 * Returns the value for a constant's operator code: 22 (pI) gives piValue, 11 (e) gives
	 * eValue, and any other code 0.0.
	 */
	double constantValue(short code) {
		double lOpnd;
		
		if (code == 22) { // pi
			lOpnd = piValue;
		}
		else if (code == 11) { // e
			lOpnd = eValue;
		}
		else lOpnd = 0.0;
		return lOpnd;
	}
	
	/**
	 * Applies a unary function or postfix operator by pushing its result on numberStack instead of
	 * returning it; the return value is always 0 and callers ignore it. A rejected operand sets
	 * divByZeroFlag and pushes 0.0, so the stack depth matches a successful call and evaluation
	 * runs on until calculateString reports the error.
	 */
	double applyUnaryDouble(int code, double lOpnd) {
		// Only sin, cos and tan take an angle, so only their input is converted: in degree mode
		// sin 30 becomes sin(0.5236) = 0.5. Inverse functions convert their output instead, and
		// hyperbolic ones use the value as given.
		if (isTrigOp(code)) {
			lOpnd = toRadians(lOpnd);
		}
		
		// Inverse results come back in radians and are turned into the current unit: acos 0.5 is
		// 1.0472 rad, shown as 60 in degree mode.
		if (code == 6)
			pushNumber(toDegrees(Math.acos(lOpnd)));
		else if (code == 8)
			pushNumber(toDegrees(Math.asin(lOpnd)));
		else if (code == 9)
			pushNumber(toDegrees(Math.atan(lOpnd)));
		else if (code == 10)
			pushNumber(Math.cos(lOpnd));
		else if (code == 12)
			pushNumber(Math.cosh(lOpnd));
		else if (code == 13)
			pushNumber(Math.sinh(lOpnd));
		else if (code == 14)
			pushNumber(Math.tanh(lOpnd));
		else if (code == 15) {
			// Only negatives are rejected; ln 0 gives negative infinity, which doAdvEqual reports
			// as a wrong value.
			if (lOpnd < 0.0) {// except negative value
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			pushNumber(Math.log(lOpnd));
		}
		else if (code == 16) {
			// Same guard as ln: log 0 passes through as negative infinity.
			if (lOpnd < 0.0) {// except negative value
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			pushNumber(Math.log10(lOpnd));
		}
		else if (code == 19) {
			// not truncates to long and pushes the one's complement back as a double: not 5 gives
			// -6.
			pushNumber(~(long)lOpnd);
		}
		else if (code == 21) { // inverse
			// The reciprocal of zero is rejected; any other value gives 1/x, so 4 gives 0.25.
			if (lOpnd == 0.0) {
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			pushNumber(1.0 / lOpnd);
		}
		else if (code == 24)
			pushNumber(Math.sin(lOpnd));
		else if (code == 25) { // square root
			// The square root of a negative is rejected; root 2.25 gives 1.5.
			if (lOpnd < 0.0) {// except negative value
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			pushNumber(Math.sqrt(lOpnd));
		}
		else if (code == 26)
			pushNumber(Math.tan(lOpnd));
		else if (code == 27) {
			pushNumber(-lOpnd);
		}
		else if (code == 31) { // factorial
			// Negative factorials are rejected; other values go through the loop below.
			if (lOpnd < 0.0) {// except negative value
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			// The loop count is the truncated value but the factors keep the fraction: 5 gives
			// 5*4*3*2*1 = 120, 3.5 gives 3.5*2.5*1.5 = 13.125, and 0 gives 1.
			int tempbse = (int)lOpnd;
			double tempfact;
			int l;
			
			tempfact = 1;
			for (l=0; l < tempbse; l++) {
				tempfact *= lOpnd;
				lOpnd--;
			}
			pushNumber(tempfact);
		}
		return 0;
	}
	
	/**
	 * Integer-base counterpart of applyUnaryDouble, pushing on longStack: only not (19) and sign
	 * change (27) are handled, and any other code pushes nothing. Word and byte branches cast the
	 * operand to the narrower type first; the result is cut to the data size only when
	 * makeResultString formats it.
	 */
	long applyUnaryLong(int code, long lOpnd) {
		if (isSizeDword(calcFlags)) {
			if (code == 19) { // one's complement
				pushLong(~(lOpnd));
			}
			else if (code == 27) {
				pushLong(-(lOpnd));
			}
		}
		else if (isSizeWord(calcFlags)) {
			if (code == 19) {
				pushLong(~(lOpnd));
			}
			else if (code == 27) {
				pushLong(-(short)lOpnd);
			}
		}
		else {
			if (code == 19) {
				// Byte not works on the low 8 bits sign-extended: 0xFF becomes -1, whose
				// complement is 0, and 0x0F gives -16, shown as F0.
				pushLong(~(byte)lOpnd);
			}
			else if (code == 27) {
				pushLong(-(char)(byte)lOpnd);
			}
		}
		return 0;
	}

	/**
	 * Binary counterpart of applyUnaryDouble with the same protocol: the result is pushed on
	 * numberStack, the return value is always 0, and a rejected operand sets divByZeroFlag and
	 * pushes 0.0. lOpnd1 is the left operand, which calculateFromPostfix pops second.
	 */
	double applyBinaryDouble(double lOpnd1, int code, double rOpnd2) {
		Log.d("CWCalculatorEngineerCal::DoNormalOpCalc", "enter");
		if (code == 1) { // Multiplication
			pushNumber(lOpnd1 * rOpnd2);
		}
		else if (code == 2) {
			pushNumber(lOpnd1 + rOpnd2);
		}
		else if (code == 3)
			pushNumber(lOpnd1 - rOpnd2);
		else if (code == 4) {
			// Only an exact zero divisor is rejected; 7 / 2 gives 3.5.
			if (rOpnd2 == 0.0) {
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			pushNumber(lOpnd1 / rOpnd2);
		}
		else if (code == 5)
			pushNumber(Math.pow(lOpnd1, rOpnd2));
		else if (code == 7) {
			// Bitwise operators truncate both operands to long and push the result back as a
			// double: 6.9 and 3 gives 6 & 3 = 2.
			pushNumber((long)lOpnd1 & (long)rOpnd2);
		}
		else if (code == 17) {
			// The long shift uses the count modulo 64, so 1 < 3 gives 8 and 1 < 64 gives 1.
			pushNumber((long)lOpnd1 << (long)rOpnd2);
		}
		else if (code == 18)
			pushNumber(lOpnd1 % rOpnd2);
		else if (code == 20)
			pushNumber((long)lOpnd1 | (long)rOpnd2);
		else if (code == 23) {
			pushNumber((long)lOpnd1 >> (long)rOpnd2);
		}
		else if (code == 28) {
			pushNumber((long)lOpnd1 ^ (long)rOpnd2);
		}
		else if (code == 29) { // combination
			// nCr needs 0 < r <= n; r = 0 is rejected along with r > n and negative operands.
			if (rOpnd2 == 0.0 || lOpnd1 < rOpnd2 || lOpnd1 < 0.0 || rOpnd2 < 0.0) {
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			int n1;
			int nCount;
			double tempfact = 1;

			// Multiplies r falling factors of n, then divides by r, r-1, ..., 1: 5C2 gives 5*4 =
			// 20, then 20/2/1 = 10. The loop count truncates r, but the divisors keep any
			// fraction.
			nCount = (int)rOpnd2;
			for (n1 = 0; n1 < nCount; n1++) {
				tempfact *= lOpnd1;
				lOpnd1--;
			}
			nCount = (int)rOpnd2;
			for (n1 = 0; n1 < nCount; n1++) {
				tempfact /= rOpnd2;
				rOpnd2--;
			}
			pushNumber(tempfact);
		}
		else if (code == 30) { // permutation
			if (rOpnd2 == 0.0 || lOpnd1 < rOpnd2 || lOpnd1 < 0.0 || rOpnd2 < 0.0) {
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0;
			}
			int tempbse;
			int l;
			double tempfact;
			
			// nPr is the product of the first r falling factors of n: 5P2 gives 5*4 = 20 and 4P4
			// gives 24.
			tempbse = (int)rOpnd2;
			tempfact = 1;
			for (l=0; l < tempbse; l++) {
				tempfact *= lOpnd1;
				lOpnd1--;
			}
			pushNumber(tempfact);
		}
		else if (code == 32) { // R*(10^n)
			// Mantissa times a power of ten: 1.5E3 gives 10^3 * 1.5 = 1500, and 4E0 gives 4.
			pushNumber(Math.pow(10.0, rOpnd2) * lOpnd1);
		}
		else if (code == 33) {// x-th root
			// XT takes the index on the left and the radicand on the right: 3XT8 gives 8^(1/3) =
			// 2. A negative radicand or a zero index is rejected.
			if (rOpnd2 < 0.0 || lOpnd1 == 0.0){
				divByZeroFlag = true;
				pushNumber(0.0);
				return 0; 
			}
			pushNumber(Math.pow(rOpnd2, 1.0 / lOpnd1));
		}
		return 0;
	}

	/**
	 * Integer-base binary operators on longStack. The three size branches perform the same long
	 * arithmetic with no narrowing; the value is cut to the data size only when makeResultString
	 * formats it. Codes not listed, such as '^' or 'E', push nothing.
	 */
	long applyBinaryLong(long lOpnd1, int code, long rOpnd2) {
		if (isSizeDword(calcFlags)) {
			if (code == 1)
				pushLong(lOpnd1 * rOpnd2);
			else if (code == 4) {
				// A zero divisor is rejected because long division by zero throws
				// ArithmeticException; otherwise division truncates toward zero, so 7/2 gives 3
				// and -7/2 gives -3.
				if (rOpnd2 == 0) {
					divByZeroFlag = true;
					pushLong(0);
					return 0;
				}
				pushLong(lOpnd1 / rOpnd2);
			}
			else if (code == 2)
				pushLong(lOpnd1 + rOpnd2);
			else if (code == 3)
				pushLong(lOpnd1 - rOpnd2);
			else if (code == 17)
				pushLong(lOpnd1 << rOpnd2);
			else if (code == 18) {
				// A zero modulus is rejected for the same reason as division; -7 mod 2 gives -1.
				if (rOpnd2 == 0) {
					divByZeroFlag = true;
					pushLong(0);
					return 0;
				}
				pushLong(lOpnd1 % rOpnd2);
			}
			else if (code == 20)
				pushLong(lOpnd1 | rOpnd2);
			else if (code == 23)
				pushLong(lOpnd1 >> rOpnd2);
			else if (code == 7)
				pushLong(lOpnd1 & rOpnd2);
			else if (code == 28)
				pushLong(lOpnd1 ^ rOpnd2);
		}
		else if (isSizeWord(calcFlags)) {
			if (code == 1)
				pushLong(lOpnd1 * rOpnd2);
			else if (code == 4) {
				if (rOpnd2 == 0) {
					divByZeroFlag = true;
					pushLong(0);
					return 0;
				}
				pushLong(lOpnd1 / rOpnd2);
			}
			else if (code == 2)
				pushLong(lOpnd1 + rOpnd2);
			else if (code == 3)
				pushLong(lOpnd1 - rOpnd2);
			else if (code == 17)
				pushLong(lOpnd1 << rOpnd2);
			else if (code == 18) {
				if (rOpnd2 == 0) {
					divByZeroFlag = true;
					pushLong(0);
					return 0;
				}
				pushLong(lOpnd1 % rOpnd2);
			}
			else if (code == 20)
				pushLong(lOpnd1 | rOpnd2);
			else if (code == 23)
				pushLong(lOpnd1 >> rOpnd2);
			else if (code == 7)
				pushLong(lOpnd1 & rOpnd2);
			else if (code == 28)
				pushLong(lOpnd1 ^ rOpnd2); 
		}
		else {
			if (code == 1)
				pushLong(lOpnd1 * rOpnd2);
			else if (code == 4) {
				if (rOpnd2 == 0) {
					divByZeroFlag = true;
					pushLong(0);
					return 0;
				}
				pushLong(lOpnd1 / rOpnd2);
			}
			else if (code == 2)
				pushLong(lOpnd1 + rOpnd2);
			else if (code == 3)
				pushLong(lOpnd1 - rOpnd2);
			else if (code == 17)
				pushLong(lOpnd1 << rOpnd2);
			else if (code == 18) {
				if (rOpnd2 == 0) {
					divByZeroFlag = true;
					pushLong(0);
					return 0;
				}
				pushLong(lOpnd1 % rOpnd2);
			}
			else if (code == 20)
				pushLong(lOpnd1 | rOpnd2);
			else if (code == 23)
				pushLong(lOpnd1 >> rOpnd2);
			else if (code == 7)
				pushLong(lOpnd1 & rOpnd2);
			else if (code == 28)
				pushLong(lOpnd1 ^ rOpnd2);
		}
		return 0;
	}

	public CWCalculatorEngineerCal() {
	}
	
	/**
	 * Builds the screen, sets degree before the base setup so setTo10BaseMode checks the matching
	 * unit button, then selects decimal. storedResults is allocated after setDefaultBaseMode,
	 * which does not reach the memory code.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.calculator_engineer);
		display = (CWCalculatorEngineerDisplay) findViewById(R.id.id_engineer_layout_lcd);
		setAngleDegree();
		if (isAngleDegree()) {
			Log.d("CWCalculatorEngineerCal", "IS_ANGLE_DEGREE() is true");
		} else {
			Log.d("CWCalculatorEngineerCal", "IS_ANGLE_DEGREE() is false");
		}
		// With an empty expression baseModeChange skips evaluation, and lastResult is 0.0, so
		// makeResultString reports zero and clearAll leaves "0" as the input.
		setDefaultBaseMode();
		storedResults = new double[6];
	}

	/**
	 * Adds two items with ids 2 and 3, matched by onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("CWCalculatorEngineerCal::onCreateOptionsMenu", "enter");
		super.onCreateOptionsMenu(menu);
		menu.add(0, 2, 0, R.string.menu_string1).setIcon(R.drawable.normal_menu_icon_normal);
		menu.add(0, 3, 0, R.string.menu_string2).setIcon(R.drawable.normal_menu_icon_engineering);
		return true;
	}

	/**
	 * Both items store the mode index, 0 for general and 1 for engineering, under the same key
	 * through CWCalculator.putPreferenceInt, finish this activity and start the chosen one;
	 * choosing engineering therefore starts a fresh instance of this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("CWCalculatorEngineerCal::onOptionsItemSelected", "enter");
		switch (item.getItemId()) {
		case 2: // general calculator
			CWCalculator.putPreferenceInt(this, "com.gardenor.calculator.index_lastest_mode", 0);
			finish();
			startActivity(new Intent(this, CWCalculatorGeneralCal.class));
			break;
		case 3: // engineering calculator
			CWCalculator.putPreferenceInt(this, "com.gardenor.calculator.index_lastest_mode", 1);
			finish();
			startActivity(new Intent(this, CWCalculatorEngineerCal.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i("CWCalculatorEngineerCal::onPrepareOptionsMenu", "enter");
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Decimal is set through the same path as the dec button, so flags, button states and the
	 * input are initialised together.
	 */
	void setDefaultBaseMode() {
		baseModeChange(R.id.id_engineer_button_dec);
	}
	
	/**
	 * Evaluates the whole current expression and, on success, writes the value to slot nPos and
	 * returns true; an evaluation error shows its message and returns false. Positions of 6 or
	 * more are refused without evaluating.
	 */
	boolean storeToVariable(int nPos) {
		double Result = 0;
		EngineerIntValue nError = new EngineerIntValue(this, 0);
		
		Log.d("StoreToVariable", "start");
		Log.d("StoreToVariable", "g_StoredResult.length = " + storedResults);
		Log.d("StoreToVariable", "nPos= " + nPos);
		boolean bRet = true;
		if (nPos < 6) {
			Result = calculateString(expression, nError);
			if(nError.value == 0) {
				storedResults[nPos] = Result;
				hasResult = true;
				bRet = true;
			} else {
				showError();
				bRet = false;
			}
		} else {
			Log.d("StoreToVariable", "end");
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Formats slot nPos in the current base with makeRecallString and inserts it at the cursor;
	 * positions of 6 or more do nothing.
	 */
	void recallFromVariable(int nPos) {
		
		Log.d("CWCalculatorEngineerCal::RecallFromVariable", "start");
		double dResultStored;
		StringBuilder szStrBuilder = new StringBuilder("");

		if (nPos < 6) {
			dResultStored = storedResults[nPos];
			Log.d("CWCalculatorEngineerCal::RecallFromVariable", "g_StoredResult[nPos] = " + storedResults[nPos]);
			makeRecallString(szStrBuilder, dResultStored);
			insertAdvString(szStrBuilder.toString());
		}
		Log.d("CWCalculatorEngineerCal::RecallFromVariable", "end");
	}	
	
	// func to replace specific String

	String replaceHyperbolic(String str) {
		// Only the displayed copy is renamed; the expression keeps 'hsin', 'htan' and 'hcos'
		// because those are the names isOperator matches.
		str = str.replace("hsin", "sinh");
		str = str.replace("htan", "tanh");
		str = str.replace("hcos", "cosh");
		Log.d("CWCalculatorEngineerCal", "pStr = " + str);
		return str;
	}

	void clearResultText() {
		resultText = "";
	}
	
	/**
	 * Every message goes through here, so errors also appear after '= '.
	 */
	void setResultText(String text) {
		resultText = String.format("= %s", text);
	}

	/**
	 * Moves the cursor one token left or right. Outside editing mode it only shows the caret,
	 * reloading lastExpression if the input is empty. A right move skips the whole token under the
	 * cursor, while a left move steps one character and then snaps to the start of any operator it
	 * lands inside.
	 */
	void doCursorMove(boolean bRight) {
		Log.d("CWCalculatorEngineerCal::DoCursorMove", "enter");
		int nStringLen = 0;
		Log.d("CWCalculatorEngineerCal::DoCursorMove", "g_bEditingMode = " + editingMode);
		if (!editingMode) {
			redisplayPrevious(false);
			Log.d("CWCalculatorEngineerCal::DoCursorMove", "exit");
			return;
		}
		
		// Refreshes cursorWordSize for the token now under the cursor so the right step skips all
		// of it.
		checkOperatorPos(false);
		nStringLen = expression.length();
		if (bRight) {
			cursorAtStart = false;
			// The cursor never moves past the last token: with "12+3" and the cursor on '+', one
			// step reaches '3' and further right moves leave it there.
			if (cursorPos < nStringLen - cursorWordSize) {
				cursorPos += cursorWordSize;
				Log.d("CWCalculatorEngineerCal::DoCursorMove", "g_nIndexCurrentCursor = " + cursorPos);
				// Slides the visible window so the cursor stays within the first 254 shown
				// positions; this matters only for text over 255 characters.
				while (cursorPos - visibleStartPos >= maxInputLength - 1) {
					visibleStartPos++;
				}
				if (checkOperatorPos(false)) {
					// When a multi-character name is under the cursor, the window shifts further
					// so the whole name stays visible.
					if (cursorPos + cursorWordSize - (visibleStartPos - 1) > maxInputLength - 1) {
						visibleStartPos += cursorWordSize - 1;
					}
				}
			}
		}
		else if (cursorPos > 0) {
			cursorPos--;
			Log.d("CWCalculatorEngineerCal::DoCursorMove", "g_nIndexCurrentCursor = " + cursorPos);
			// Stepping left into a name snaps back to its start: in "12+sin30" a left move from
			// index 6 lands on 5 and ends at 3 with word size 3.
			checkOperatorPos(true);
			while (cursorPos < visibleStartPos) {
				visibleStartPos--;
			}
		} else if (cursorPos == 0) {
			// At index 0 a further left move marks the caret as before the text, so the next
			// insertion prepends.
			cursorAtStart = true;
		}

		showPositionCaret(true);
		showCurrentAdvInputString();
		Log.d("CWCalculatorEngineerCal::DoCursorMove", "after operation g_nVisibleStartPos = " + visibleStartPos);
		Log.d("CWCalculatorEngineerCal::DoCursorMove", "exit");
	}
	
	// State machine validating the order of operands, operators and parentheses.
	// Input 1: operand, 2: binary operator, 3: unary function, 4: postfix operator,
	// 5: '(', 6: ')'. Returns true on a sequence error.
	boolean transitionState(int input) {
		int output;

		// '(' saves the current state and restarts the group in stateStart.
		if (input == stateParenOpen) {
			pushByteStack(stateIndex);
			output = stateStart;
		} else if (input == stateParenClose) {
			// ')' is refused after a trailing operator or function, as in "(2+)", unless
			// inputPending is still set.
			if (!inputPending && stateIndex != stateStart && stateIndex != stateOperand) {
				stateIndex = stateError;
				return true;
			}
			output = popByteStack();
			// A closed group counts as an operand, so a saved start, binary-operator or
			// unary-function state becomes 1; that is what lets "sin(30)" or "2*(3)" be followed
			// by a binary operator.
			if (output == stateStart || output == stateOperator || output == stateFunction) {
				output = stateOperand;
			}
		} else {
			switch (stateIndex) {
			case stateStart:
				// A binary operator cannot begin a group, so "*2" and "(*2)" fail.
				if (input == stateOperator) {
					stateIndex = stateError;
					return true;
				}
				if (input == statePostfix) {
					if (lastOpPrecedence != 1) {
						stateIndex = stateError;
						return true;
					}
					output = stateOperand;
				} else {
					output = input;
				}
				if (output == stateOperand) {
					inputPending = true;
				}
				break;
			case stateOperand:
				// An operand may be followed only by a binary or postfix operator; a postfix
				// operator leaves the state at operand, so "3!+1" is accepted.
				if (input != stateOperator && input != statePostfix) {
					stateIndex = stateError;
					return true;
				}
				inputPending = false;
				if (input == statePostfix) {
					output = stateOperand;
				} else {
					output = input;
				}
				break;
			case stateOperator:
			case stateFunction:
				if (input != stateOperand && input != stateFunction) {
					stateIndex = stateError;
					return true;
				}
				inputPending = false;
				output = input;
				break;
			case statePostfix:
			// Once stateError is set, every later token fails, so one error ends the conversion.
			case stateError:
				stateIndex = stateError;
				return true;
			default:
				output = input;
			}
		}
		stateIndex = output;
		
		if (input == stateOperand) {
			lastOpPrecedence = 1;
		} else {
			lastOpPrecedence = 7;
		}		
		return false;
	}

	void releasePostfixState() {
	}

	void releaseCalcState() {
	}

	void resetByteStackTop() {
		byteStackTop = 0;
	}
	
	void pushByteStack(int value) {
		// Keeps the last slot unused, so at most 9 states are saved; a push beyond that is
		// ignored.
		if (byteStackTop + 1 < byteStackCapacity) {
			byteStack[byteStackTop++] = (byte) value; 
		}
	}
	
	int popByteStack() {
		if (byteStackTop > 0) {
			return byteStack[--byteStackTop]; 
		}
		// An empty stack returns slot 0 without moving the top.
		return byteStack[0]; 
	}
	
	/*******************************************
	 * 한가지만 선택할수 있을때
	 * @param start : 첫아이템 index
	 * @param end : 마지막아이템 index
	 * @param checkIndex : 체크될 아이템 index
	 */
	void checkOneOfThem(int start, int end, int checkIndex) {
		// Only checkIndex is range-checked; an index of -1, which setToDataSize passes for an
		// unknown size, leaves every flag unchanged.
		if (!(checkIndex >= 0 && checkIndex < buttonCount))
			return;
		int i = start;
		
		// Sets the checked bit on checkIndex and clears it on every other index from start to end
		// inclusive.
		for (; i<=end; i++) {
			if (i == checkIndex) {
				Log.d("CWCalculatorEngineerCalCheckOneOfThem", "call SET_CHECKED nCheckIndex = " + checkIndex);
				setCheckedFlag(i);
			}
			else {
				Log.d("CWCalculatorEngineerCalCheckOneOfThem", "call CLEAR_CHECKED nCheckIndex = " + checkIndex);
				clearCheckedFlag(i);
			}
		}
	}
	
	/**
	 * Updates the disabled bit and swaps the image; an enabled button gets its current upImageIds
	 * entry, which may be the pressed image of the active base.
	 */
	void setButtonEnabled(int id, boolean bEnabled) {
		if (bEnabled) {
			enableButtonFlag(id);
			ImageButton pBtn = (ImageButton) findViewById(buttonIds[id]);
			pBtn.setImageResource(upImageIds[id]);
		}
		else {
			disableButtonFlag(id);
			ImageButton pBtn = (ImageButton) findViewById(buttonIds[id]);
			pBtn.setImageResource(disabledImageIds[id]);
		}
	}
	
	/**
	 * true disables every button, then enables only A-F and C, so the next press picks a memory
	 * slot or clears. false rebuilds the buttons for the current base by re-running its setup
	 * without clearing the input.
	 */
	void disableForStoreMode(boolean bStore) {

		Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "enter");
		if (bStore) {
			enableAllAdvButtons(false);
			enableHexDigitButtons();
			setButtonEnabled(btnIdxC, true);
		} else {
			String strTemp = String.format("g_wCalcFlag = %x", calcFlags);
			Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "strDebug = " + strTemp);
			Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "g_wCalcFlag = " + calcFlags);

			if (isBase10()) {
				Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "call SetTo10BaseMode(false)");
				setTo10BaseMode(false);
			} else if (isBase16()) {
				Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "call SetToBinaryMode(16)");
				setToBinaryMode(16);
			} else if (isBase8()) {
				Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "call SetToBinaryMode(8)");
				setToBinaryMode(8);
			} else if (isBase2()) {
				Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "call SetToBinaryMode(2)");
				setToBinaryMode(2);
			}
		}
		Log.d("CWCalculatorEngineerCal::DisableForStoreMode", "exit");

	}

	/**
	 * Only forward sin, cos and tan take an angle argument; applyUnaryDouble converts their input
	 * with toRadians.
	 */
	boolean isTrigOp(int opcode) {
		boolean bTrigOp;
	
		switch (opcode) {
		case 10: // Cosine
		case 24: // Sine
		case 26: // Tangent
			bTrigOp = true;
			break;
		default:
			bTrigOp = false;
		}
		return bTrigOp;
	}
	
	// Delete (+) after (E) i.e "1.23E+20" --> "1.23E20"
	void removeExpPlusSign(StringBuilder pStr) {

		int pos;
		Log.d("CWCalculatorEngineerCalRemoveExpPlusSign", "pStr = " + pStr.toString());
		// Only the first 'E' is examined. prepareOperand relies on this because a '+' right after
		// the exponent operator would fail the operator-order check when the text is evaluated
		// again.
		pos = pStr.indexOf("E");
		Log.d("CWCalculatorEngineerCalRemoveExpPlusSign", "pos = " + pos);
		if (pos != -1) {
			if (pStr.charAt(pos + 1) == '+') {
				pStr.delete(pos+1, pos+2);
			} 
		}
		Log.d("CWCalculatorEngineerCalRemoveExpPlusSign", "pStr = " + pStr.toString());
	
	}
	
	/**
	 * Converts an angle in the current unit to radians: degree 180 gives pi, grad 100 gives pi/2,
	 * and radian mode passes the value through.
	 */
	double toRadians(double value) {
		double angle = value;
	
		if (isAngleDegree()) {
			angle = value * piValue / 180.0;
		} else if (isAngleGrad()) {
			angle = value * piValue / 200.0;
		}
		return angle;
	}
	
	
	/**
	 * Converts a radian result to the current unit: 1.5708 gives about 90 in degree mode and 100
	 * in grad mode.
	 */
	double toDegrees(double handle_val) {
		double dValueInDegree = handle_val;
	
		if (isAngleDegree()) {
			dValueInDegree = 180.0 * handle_val / piValue;
		} else if (isAngleGrad()) {
			dValueInDegree = 200.0 * handle_val / piValue;
		}
	
		return dValueInDegree;
	}
	
	/**
	 * Inserts pStr at the cursor and leaves cursorWordSize at the length of the multi-character
	 * operator under the cursor, else 1. Input that would reach 256 characters from the cursor is
	 * dropped entirely.
	 */
	void insertAdvString(String pStr) {
		String buftemp = "";
		Log.d("CWCalculatorEngineerCal::InsertAdvString", "enter");
		Log.d("CWCalculatorEngineerCal::InsertAdvString", "input argument pStr = " + pStr);
		// The first insertion after clearAll replaces the placeholder text instead of joining it.
		if (resetOnInput) {
			clearAdvString();
			resetOnInput = false;
		}
		
		if (cursorPos + pStr.length() < maxInputLength) {
		// Inserting inside the text places pStr after the token under the cursor: with "sin3" and
		// the cursor on 'sin', typing 3 gives "sin33".
		if (expression.length() != 0 && expression.length() > cursorPos && expression.length() > cursorPos + 1) {
			if (cursorAtStart) {
				// With the caret before the text, pStr is prepended and the flag is cleared.
				expression = pStr + expression;
				cursorAtStart = false;
			} else {
				buftemp = expression.substring(0, cursorPos + cursorWordSize) + pStr;
				expression = buftemp + expression.substring(cursorPos + cursorWordSize, expression.length());
				cursorPos += cursorWordSize;
				Log.d("CWCalculatorEngineerCal::InsertAdvString", "4. g_nIndexCurrentCursor = " + cursorPos);
			}
		} else {
			Log.d("CWCalculatorEngineerCal::InsertAdvString", "g_szAdvCalcInputString.length() = " + expression.length());
			if (expression.length() > 0) {
				Log.d("CWCalculatorEngineerCal::InsertAdvString", "IS_BASE_10(g_wCalcFlag) = " + isBase10());
				Log.d("CWCalculatorEngineerCal::InsertAdvString", "g_szAdvCalcInputString.charAt(0) = " + expression.charAt(0));
				Log.d("CWCalculatorEngineerCal::InsertAdvString", "1. g_nIndexCurrentCursor = " + cursorPos);
				Log.d("CWCalculatorEngineerCal::InsertAdvString", "pStr = " + pStr);
				// A leading 0 with the cursor at index 1 is replaced by the new digit or name, so
				// typing 5 after 0 gives "5", while a dot keeps the zero and gives "0.".
				if (isBase10()
					&& (expression.charAt(0) == '0') 
					&& cursorPos == 1 && pStr != ".") {
					expression = pStr;
					cursorPos = 0;
					Log.d("CWCalculatorEngineerCal::InsertAdvString", "2. g_nIndexCurrentCursor = " + cursorPos);
				} else {
					expression += pStr;
				}
			}
			else {
				expression += pStr;
			}
			Log.d("CWCalculatorEngineerCal::InsertAdvString", "g_nCursorWordSize = " + cursorWordSize);
			// Appending advances the cursor by the previous token's width.
			cursorPos += cursorWordSize;
			Log.d("CWCalculatorEngineerCal::InsertAdvString", "3. g_nIndexCurrentCursor = " + cursorPos);
		}

		// The new word size is the inserted length; adding it minus one moves the cursor on by the
		// rest of pStr, and checkOperatorPos below snaps it back to the start when pStr is an
		// operator name.
		cursorWordSize = pStr.length();
		Log.d("CWCalculatorEngineerCal::InsertAdvString", "g_nCursorWordSize =" + cursorWordSize);
		cursorPos += cursorWordSize - 1;
		Log.d("CWCalculatorEngineerCal::InsertAdvString", "5. g_nIndexCurrentCursor = " + cursorPos);

		// Widens the window by the inserted length when the text is over 255 characters, else
		// resets it to the start.
		recalcVisibleStartPos(cursorWordSize);
		// A single character, or a name the cursor no longer covers, leaves the word size at 1.
		if (!checkOperatorPos(true))
			cursorWordSize = 1;
		if (editingMode) 
			showPositionCaret(true);
			
		Log.d("CWCalculatorEngineerCal::InsertAdvString", "final this func, g_nIndexCurrentCursor = " + cursorPos);
		Log.i("CWCalculatorEngineerCal::InsertAdvString", "end - g_szAdvCalcInputString = " + expression);
		}
	}

	/**
	 * Empties the input and resets cursor state; visibleStartPos is left for the next
	 * recalcVisibleStartPos, which resets it to 0 for short text, and cursorAtStart is left as it
	 * is.
	 */
	void clearAdvString() {

		Log.d("CWCalculatorEngineerCal::ClearAdvString", "before clear g_szAdvCalcInputString = " + expression);
		expression = "";
		cursorPos = 0;
		cursorWordSize = 1;
		Log.d("ClearAdvString", "g_nCursorWordSize =" + cursorWordSize);
		editingMode = false;
		resetOnInput = false;
	}
	
	/**
	 * Re-evaluates the input after a data-size change and replaces it with the value formatted for
	 * the new size. Hex text is first cut to its last 8 characters and octal to its last 16; hex
	 * "1FF" switched to byte evaluates to 511 and is shown as "FF".
	 */
	void reformatForSizeChange() {
		EngineerIntValue tempErr = new EngineerIntValue(this, 1);
		double dResult = 0.0;
		StringBuilder szStrBuilder;

		Log.d("CWCalculatorEngineerCal::DoAdvTempCalcForDataSizeChange" ,"enter");
		// Back after a size change shows "0" rather than the text before it.
		lastExpression = "0";

		if (isBase16()) {
			if (expression.length() > 8) {
				expression = expression.substring(expression.length() - 8, expression.length());
			}
		}
		else if (isBase8()) {
			if (expression.length() > 16) {
				expression = expression.substring(expression.length() - 16, expression.length());
			}
		}
	
		// An expression with operators is evaluated too, so "2+3" becomes its result in the new
		// size.
		dResult = calculateString(expression, tempErr);
	
		Log.d("CWCalculatorEngineerCal::DoAdvTempCalcForDataSizeChange", "g_szAdvCalcInputString = " + expression);
	
		if (tempErr.value == 0) {
			szStrBuilder = new StringBuilder("");
			makeResultString(szStrBuilder, dResult);
			expression = szStrBuilder.toString();
			hasResult = false;

			Log.d("CWCalculatorEngineerCal::DoAdvTempCalcForDataSizeChange", "updated g_szAdvCalcInputString =" + expression);
		} else {
			expression = "0";
			// The error is dropped here, not shown, so its flag must not fail the next evaluation.
			divByZeroFlag = false;
			Log.d("CWCalculatorEngineerCal::DoAdvTempCalcForDataSizeChange", "updated g_szAdvCalcInputString =" + expression);
		}
		// The cursor moves to the end of the new text.
		cursorPos = expression.length();
		cursorWordSize = 1;
	}

	/**
	 * Evaluates the input and records the outcome. lastExpression is saved before evaluation so
	 * back can restore the text even on error. With bDoRecalc false, as baseModeChange calls it,
	 * the result is only recorded, not shown, and hasResult stays false.
	 */
	void doAdvEqual(boolean bDoRecalc) {
		String szTemp;
		double dResult;
		EngineerIntValue pError = new EngineerIntValue(this, 1);

		editingMode = false;
		cursorAtStart = false;
		lastExpression = expression;
		dResult = calculateString(expression, pError);
		Log.d("CWCalculatorEngineerCalDoAdvEqualAction", "dResult = " + dResult);

		if (pError.value == 0) {
			StringBuilder szStrBuilder = new StringBuilder("");

			makeResultString(szStrBuilder, dResult);
			szTemp = szStrBuilder.toString();

			Log.d("CWCalculatorEngineerCalDoAdvEqualAction", "result of MakeResultString szTemp = " + szTemp);
			lastResult = dResult;
			lastLongResult = (long)dResult;

			// Marks whether lastResult came from a decimal evaluation; baseModeChange and
			// prepareOperand read it.
			isDecimalMode = isBase10();

			if (bDoRecalc) {
				// A value that formats but is NaN or infinite, as from ln 0 or 5 mod 0, shows a
				// wrong-value message instead of its text.
				if (szTemp.indexOf("#IND") != -1 || Double.isNaN(dResult) || Double.isInfinite(dResult)) {
					setResultText("Error! Wrong Value. Press 'C'");
				}
				else {
					setResultText(szTemp);
				}
				hasResult = true;
			}
			else {
				hasResult = false;	
			}
		} else {
			showError();
		} 
	}

	/**
	 * Builds the caret row in resultText: '<' when the caret is before the text, '^' marks filling
	 * the first cursorWordSize positions, then spaces until the row spans the characters from the
	 * cursor to the end of the visible text. "12+34" with the cursor on '+' gives '^' and two
	 * spaces. Showing it sets editingMode, which lets the cursor keys act; false only leaves
	 * editing.
	 */
	void showPositionCaret(boolean bShow) {

		char[] charArrayResult = new char[255];
		int nLen = 0, i;
	
		Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "start");
		Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "g_nIndexCurrentCursor = " + cursorPos + " g_nVisibleStartPos = " + visibleStartPos);
	
		Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "charArrayResult.length = " + charArrayResult.length);
		Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "bShow = " + bShow);
	
		if (bShow) {
			nLen = expression.length();
			// Caps the row at 255 characters to fit the 255-slot array.
			if (nLen > maxInputLength - 1) 
				nLen = maxInputLength - 1;
			i = 0;
			if(cursorAtStart) {
				charArrayResult[i] = '<';
				i++;
			}
			Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "g_nCursorWordSize =" + cursorWordSize);
			for (; i < cursorWordSize; i++) {
				charArrayResult[i] = '^';
			}
			for (; i < nLen - (cursorPos - visibleStartPos); i++) {
				charArrayResult[i] = charSpace;
			}

			editingMode = true;
			Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "g_bEditingMode = true;");
		} else {
			editingMode = false;
		}
	
		resultText = String.valueOf(charArrayResult);
		Log.d("CWCalculatorEngineerCal::ShowPositionCaret", "end");
	}
	
	/**
	 * Leaves store mode, rebuilds the buttons for the base, empties the input and both saved
	 * results, and shows "0"; resetOnInput is set again after the insertion so the next key
	 * replaces that zero.
	 */
	void clearAll() {
		storeMode = enumSTORE_MODE.STORE_MODE_NONE;
		disableForStoreMode(false);
		showPositionCaret(false);
		clearAdvString();

		lastResult = 0.0;
		lastLongResult = 0L;
		
		insertAdvString("0");
		resetOnInput = true;
		cursorAtStart =false;
	}
	
	/**
	 * Reports whether pStr starts with an operator name and, if so, writes its length, kind and
	 * code into the holder objects. The first-character test skips most entries cheaply, then the
	 * full name must prefix pStr: "sin30" gives length 3, kind 1 and code 24.
	 */
	boolean isOperator(String pStr, EngineerIntValue nLen, EngineerShortValue wOpType, EngineerShortValue wOpCode) {
		int i;
		Log.d("CWCalculatorEngineerCal::IsOperator", "enter");
		Log.d("CWCalculatorEngineerCal::IsOperator", "pStr =" + pStr);

		for (i = 0; i < operatorCount; i++) {
			// Check the first character
			if ((operatorTable[i].name).charAt(0) == pStr.charAt(0)) {
				int nOpLen = (operatorTable[i].name).length();
				// Compare strings here
				if (pStr.length() >= nOpLen
					&& pStr.substring(0, nOpLen).compareTo(operatorTable[i].name) == 0) {
					Log.d("CWCalculatorEngineerCal::IsOperator", "operator = " + operatorTable[i].name);
					nLen.value = nOpLen;
					wOpType.shortValue = operatorTable[i].opType;
					wOpCode.shortValue = operatorTable[i].opCode;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reverse lookup from operator code to the name inserted into the expression; an unknown code
	 * gives "Err".
	 */
	String operatorName(int nIndex) {
		String szOpName = "Err";
		int i;
	
		for (i = 0; i < operatorCount; i++) {
			if (operatorTable[i].opCode == nIndex) {
				szOpName = operatorTable[i].name;
				break;
			}
		}
		return szOpName;
	}
	
	/**
	 * Only disables: callers enable every button first, then this turns off the digits the base
	 * cannot use, A-F below 16, also 8 and 9 below 10, and also 2-7 below 8.
	 */
	void disableUnusedDigits(int nBase) {
		Log.i("CWCalculatorEngineerCal::DisableNotAcceptedNumber", "enter");
		Log.i("CWCalculatorEngineerCal::DisableNotAcceptedNumber", "nBase = " + nBase);

		if (nBase < 16) {
			setButtonEnabled(btnIdxNumE, false);
			setButtonEnabled(btnIdxNumF, false);
		
			setButtonEnabled(btnIdxNumC, false);
			setButtonEnabled(btnIdxNumD, false);
		
			setButtonEnabled(btnIdxNumA, false);
			setButtonEnabled(btnIdxNumB, false);
			if (nBase < 10) {
				setButtonEnabled(btnIdxNum8, false);
				setButtonEnabled(btnIdxNum9, false);
				if ( nBase < 8 ) {
					setButtonEnabled(btnIdxNum2, false);
					setButtonEnabled(btnIdxNum3, false);
					setButtonEnabled(btnIdxNum5, false);
					setButtonEnabled(btnIdxNum6, false);
					setButtonEnabled(btnIdxNum4, false);
					setButtonEnabled(btnIdxNum7, false);				
				}
			}
		}
	}

	/**
	 * Draws the input from visibleStartPos, with hyperbolic names shown as sinh, cosh and tanh and
	 * an empty input shown as 0, plus the result row. Outside editing the result row is cleared
	 * after drawing, so a message appears once.
	 */
	void showCurrentAdvInputString() {
		Log.d("CWCalculatorEngineerCal::ShowCurrentAdvInputString", "enter");
		String szTemp = replaceHyperbolic(expression.substring(visibleStartPos));
		if (szTemp.length() == 0) {
			szTemp = "0";
		}
		Log.d("CWCalculatorEngineerCal::ShowCurrentAdvInputString", "szTemp = " +szTemp);

		display.setInputString(szTemp);
		Log.d("CWCalculatorEngineerCal::ShowCurrentAdvInputString", "g_szAdvCalcResultString = " + resultText);

		display.setResultString(resultText);
		display.invalidate();
		
		if (!editingMode) {
			clearResultText();
		}

		Log.d("CWCalculatorEngineerCal::ShowCurrentAdvInputString", "exit");
	}
	
	// Converts the infix expression into a postfix string; operators longer than one
	// character are stacked reversed followed by their length digit.
	boolean makeToPostfixString(StringBuilder szPostString, String szExpStr) { 
		int nExpStrLen;
		int expStrPos,postStrPos;
		char ch;
		
		EngineerIntValue nOpLen = new EngineerIntValue(this,0);
		EngineerShortValue wOpType = new EngineerShortValue(this, (short)0);
		EngineerShortValue wOpCode = new EngineerShortValue(this, (short)0);
		boolean sequenceError = false;
		Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "enter");
		
		// Each conversion starts the state machine and both stacks afresh.
		stateIndex = stateStart;
		inputPending = false;

		expStrPos = postStrPos = 0;
		
		resetByteStackTop();
		initCharStack(maxInputLength);

		nExpStrLen = szExpStr.length();

		Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "szExpStr = " + szExpStr);
		Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "szPostString = " + szPostString);
		
		while(expStrPos < nExpStrLen) {
			Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "expStrPos = " + expStrPos);
			// Digits are tested before operator names, so in hex 'C' and 'E' are read as digits,
			// not combination or exponent.
			if( isValidDigit(szExpStr.charAt(expStrPos)) ) {
				Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "check1");
				sequenceError = transitionState(stateOperand);
				if (!sequenceError) {
					Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "check3"); 
					// Copies the whole number, including '.' and an 'N' sign marker, then a space
					// that separates it from the next number: "12+3" becomes "12 3 +".
					while (expStrPos < nExpStrLen && isValidDigit(szExpStr.charAt(expStrPos))) {
						szPostString.append(szExpStr.charAt(expStrPos));
						Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "expStrPos = " + expStrPos + " postStrPos = " + postStrPos);
						expStrPos++; postStrPos++;
					}
					szPostString.append(' ');
					postStrPos++;
					Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "1.szPostString = " + szPostString);
				}
				else {
					Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "check2"); 
					break;
				}
			}
			else if (isOperator(szExpStr.substring(expStrPos),nOpLen,wOpType, wOpCode)) {
				// Maps the table kind to a state-machine input: a constant counts as an operand,
				// kind 1 as a function, kind 3 as postfix and kind 0 as a binary operator.
				sequenceError = transitionState(wOpType.shortValue == 2 ? stateOperand :
					(wOpType.shortValue == 1 ? stateFunction : 
					(wOpType.shortValue == 3 ? statePostfix : stateOperator)));
				if (sequenceError) {
					break;
				}
					// A constant needs no separator after it because calculateFromPostfix
					// recognises its name: "2*pI" becomes "2 pI*".
					if (wOpType.shortValue == 2) {
					// Constants are copied to the output as they are
						while (nOpLen.value-- != 0) {
							szPostString.append(szExpStr.charAt(expStrPos));
							expStrPos++; postStrPos++;
						}
						continue;
					}
					else if (wOpType.shortValue != 1) {
					// Loop for precedence sort
						Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "g_charStack.length = " + charStack.length);
						Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "g_charStackTop = " + charStackTop);
						// The priority test reads the char stack from its top, anew for each pop;
						// for a multi-character operator the top slot holds its length digit,
						// which operatorPriority scores with the default 6.
						while ((charStackTop != -1)
							&& (operatorPriority(String.valueOf(charStack, charStackTop, 3))
							>= operatorPriority(szExpStr.substring(expStrPos)))) {
							// A popped length digit is followed by that many characters in reading
							// order, because names were pushed reversed: 'sin' sits as n, i, s, 3
							// and pops as "sin". For "sin30+1" the '+' pops the stacked sin,
							// giving "30 sin1 +".
							ch = popChar();
		
							if('2' <= ch && ch <= '9') { // length marker of a multi-character operator
								for (int i = 0; i < (ch - '0'); i++ ) {
									szPostString.append(popChar());
									postStrPos++;
									Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "2.szPostString = " + szPostString);

								}
							}
							else {
								szPostString.append(ch);
								postStrPos++;
								Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "3.szPostString = " + szPostString);
								}
							}
						}
						// Pushes the name last character first so it pops in reading order, then a
						// length digit for names of two or more characters; a one-character
						// operator is pushed bare.
						for (int i = 0; i < nOpLen.value; i++) {
							Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "(1).PushToCharStack call");
							pushChar(szExpStr.charAt(nOpLen.value + expStrPos - i - 1));
						}
						if (nOpLen.value > 1) {
							Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "(2).PushToCharStack call");
							pushChar((char)('0' + nOpLen.value));
						}
						expStrPos += nOpLen.value;
					}
			else if (szExpStr.charAt(expStrPos) == '(') {
				sequenceError = transitionState(stateParenOpen);
				if (sequenceError) {
					break;
				} else {
					// The '(' itself goes on the char stack, where its priority 0 stops the
					// popping loop above.
					pushChar(szExpStr.charAt(expStrPos));
					expStrPos++;
				}
			}
			else if (szExpStr.charAt(expStrPos) == ')') {
				sequenceError = transitionState(stateParenClose);
				if (sequenceError) {
					break;
				}
				else {
					// Pops everything back to the matching '(', which is discarded;
					// calculateString has already checked that brackets balance.
					while ( (ch = popChar()) != '(') {
						if('2' <= ch && ch <= '9') {
							for (int i = 0; i < (ch - '0'); i++) {
								szPostString.append(popChar());
								postStrPos++;

							}
						}
						else {
							szPostString.append(ch);
							postStrPos++;
						}
					}
					expStrPos++;
				}
			} else
				expStrPos++;
		}
		Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "check(1)");
		Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "g_charStackTop = " + charStackTop);
		
		// Drains the remaining operators, last pushed first.
		while (charStackTop != -1) {
			Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "check(2)");
			ch = popChar();
			if('2' <= ch && ch <= '9') {
				for (int i = 0; i < (ch - '0'); i++) {
					szPostString.append(popChar());
					postStrPos++;
					Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "4.szPostString = " + szPostString);

				}
			}
			else {
				szPostString.append(ch);
				postStrPos++;
				Log.d("CWCalculatorEngineerCal::MakeToPostfixString", "5.szPostString = " + szPostString);

			}
		}
		releasePostfixState();
		// Input ending after a binary operator or function, such as "2+" or "sin", is refused even
		// when no token failed.
		if (!inputPending && stateIndex != stateStart && stateIndex != stateOperand) {
			return false;
		}
		else {
			return !sequenceError;
		}
	}
	
	/**
	 * A new array is allocated on each call; charStackTop = -1 marks it empty.
	 */
	boolean initCharStack(int nCharStackCapacity ) {
		charStackCapacity = nCharStackCapacity ;
		charStackTop = -1;
		charStack = new char[charStackCapacity];
		return true;
	}
	
	/**
	 * Scores the operator at the start of pStr: '(' 0 so popping stops at a group, '+', '-' and or
	 * 1, '*', '/' and mod 2, sign change 4, 'E' and '^' 7, everything else 6. Equal scores pop, so
	 * one level is taken left to right: 2^3^2 gives (2^3)^2 = 64.
	 */
	int operatorPriority(String pStr) {
		char op  = pStr.charAt(0);
		switch(op) {
			case '(':
				return 0;
			case '*':
			case '/':
				return 2;
			case '+':
			case '-':
				return 1;
			case 'E':
				return 7;
			case 'M':
				return 4;
			case '^':
				return 7;
			case 'm':
				if (pStr.charAt(1) == 'o' && pStr.charAt(2) == 'd') {
					return 2;
				}
				break;
			case 'o':
				if (pStr.charAt(1) == 'r') {
					return 1;
				}
				break;
			default:
				break;
		}
		return 6;
	}
	
	/**
	 * Checks that the whole input is one plain number in the current base, with no operators,
	 * brackets or sign marker; an empty input returns false. baseModeChange evaluates before
	 * switching only when this holds.
	 */
	boolean isInputValidForBase() {
		String pStr = expression;
		int nLen;
		int i;
		char ch;
	
		nLen = pStr.length();
		if (nLen <= 0) {
			return false;
		} else {
			for (i = 0; i < nLen; i++) {
				ch = pStr.charAt(i);
				if (isBase16()) {
					if (!((ch >= '0' && ch <= '9')
							|| (ch >= 'A' && ch <= 'F'))) {
						return false;
					}
				} else if (isBase10()) {
					if (!(ch >= '0' && ch <= '9' || ch == '.')) {
						return false;
					}
				} else if (isBase8()) {
					if (!(ch >= '0' && ch <= '7')) {
						return false;
					}
				} else if (isBase2()) {
					if (!(ch >= '0' && ch <= '1')) {
						return false;
					}
				}
			}
		}
		return true;
	}

	
	/**
	 * For text over 255 characters, shifts the window by nCursorWordSize, which deleteCurrentText
	 * passes negative to shift back; shorter text resets the window to 0. The result is clamped to
	 * 0..255, and the return value tells whether the window was touched.
	 */
	boolean recalcVisibleStartPos(int nCursorWordSize) {
		boolean bUpdate = false;
		Log.d("CWCalculatorEngineerCal::RecalcVisibleStartPos", "start");
		if (expression.length() > maxInputLength - 1) {
			if (cursorPos - visibleStartPos > maxInputLength - 1) {
				bUpdate = true;
				visibleStartPos += nCursorWordSize;
			}
			else if (visibleStartPos >= 0) {
				bUpdate = true;
				visibleStartPos += nCursorWordSize;
			}
		}
		else {
			if (visibleStartPos == 0) {
				bUpdate = false;
			}
			else {
				bUpdate = true;
				visibleStartPos = 0;
			}
		}
		if (visibleStartPos < 0)
			visibleStartPos = 0;
		if (visibleStartPos > maxInputLength - 1) {
			visibleStartPos = maxInputLength - 1;
		}
		Log.d("CWCalculatorEngineerCal::RecalcVisibleStartPos", "end");
		return bUpdate;
	}
	
	// Sets the cursor word size to the operator under the cursor; returns true for a multi-character operator
	boolean checkOperatorPos(boolean bUpdateCursorPos)
	{
		EngineerIntValue nOptStrLen = new EngineerIntValue(this, 0);
		EngineerShortValue wOpType = new EngineerShortValue(this, (short)0);
		EngineerShortValue wOpCode = new EngineerShortValue(this, (short)0);

		int nStrLen = 0, i;
		boolean bOperatorFound = false;

		Log.d("CWCalculatorEngineerCal::CheckOperatorPos", "enter");
		nStrLen = expression.length();
		// Scans from the start token by token until reaching the one under the cursor.
		for (i = 0; i < nStrLen; i++) {
			if (!isOperator(expression.substring(i), nOptStrLen, wOpType, wOpCode)) {
				// A non-operator character at the cursor, such as a digit, makes the word size 1.
				if (cursorPos == i) {
					cursorWordSize = 1;
					Log.d("CWCalculatorEngineerCal::CheckOperatorPos", "g_nCursorWordSize =" + cursorWordSize);
					break;
				}
				continue;
			}
			// Operators not covering the cursor are skipped whole, except a multi-character name
			// ending the text, which is taken wherever the cursor is: with "2+sin" and the cursor
			// at 5, just past the end, the scan stops at index 2 with size 3.
			if ((nOptStrLen.value == 1 || nStrLen != i + nOptStrLen.value)
				&& (cursorPos < i || cursorPos >= nOptStrLen.value + i)) {
				// Skip over the whole operator
				i += (nOptStrLen.value - 1);
				continue;
			}
			// When asked, the cursor moves to the start of the matched operator.
			if (bUpdateCursorPos) {
				cursorPos = i;
				Log.d("CWCalculatorEngineerCal::CheckOperatorPos", "g_nIndexCurrentCursor =" + cursorPos);
			}
			
			cursorWordSize = nOptStrLen.value;
			Log.d("CWCalculatorEngineerCal::CheckOperatorPos", "g_nCursorWordSize =" + cursorWordSize);
			
			if(cursorWordSize > 1) {
				bOperatorFound = true;
			}
			break;
		}
		Log.d("CWCalculatorEngineerCal::CheckOperatorPos", "exit");
		return bOperatorFound;
	}

	void buildIndexString(String szOrgStr) {
		
		int nOrgLen = 0;
		int i = 0;
		String szTempBuilder = "";
		
		nOrgLen = szOrgStr.length();
		for(i = 0; i < nOrgLen; i++) {
			if( szOrgStr.indexOf(i) != ' ') {
				szTempBuilder += szOrgStr.indexOf(i);
			}
		}
	}
	
	/**
	 * Sets or clears the disabled bit on all 66 buttons and shows the matching normal or disabled
	 * image.
	 */
	void enableAllAdvButtons(boolean bEnable) {

		int i;
	
		Log.i("CWCalculatorEngineerCal::EnableAllAdvBtn", "enter");
		if (bEnable) {
			for (i = 0; i < buttonCount; i++) {
				enableButtonFlag(i);
				ImageButton pBtn = (ImageButton) findViewById(buttonIds[i]);
				pBtn.setImageResource(upImageIds[i]);
			}
		}
		else {
			for (i = 0; i < buttonCount; i++) {
				disableButtonFlag(i);
				ImageButton pBtn = (ImageButton) findViewById(buttonIds[i]);
				pBtn.setImageResource(disabledImageIds[i]);
			}
		}
		Log.i("CWCalculatorEngineerCal::EnableAllAdvBtn", "exit");
	}
	
	/**
	 * Sets up decimal mode: every button enabled, dec checked among the base buttons, A-F
	 * disabled, and the size buttons relabelled and checked as degree, radian or grad to match
	 * calcFlags. The base bits change only after the button work; bClear also empties the input.
	 */
	void setTo10BaseMode(boolean bClear) {
		Log.i("CWCalculatorEngineerCal::SetTo10BaseMode", "enter");
		enableAllAdvButtons(true);
		// Indices btnIdxHex to btnIdxBin cover the four base buttons.
		checkOneOfThem(btnIdxHex, btnIdxBin, btnIdxDec);
		disableUnusedDigits(10);
		setLabelImages(10);

		Log.d("CWCalculatorEngineerCal::SetTo10BaseMode", "call CheckOneOfThem");
		checkOneOfThem(btnIdxDword, btnIdxByte, 
			(isAngleDegree() ? btnIdxDword
			:(isAngleRadian() ? btnIdxWord : btnIdxByte)));
	
		if (isAngleDegree()) {
			Log.d("CWCalculatorEngineerCal::SetTo10BaseMode", "IS_ANGLE_DEGREE is true");
		} else if (isAngleRadian()) {
			Log.d("CWCalculatorEngineerCal::SetTo10BaseMode", "IS_ANGLE_RADIAN true");
		} else if (isAngleGrad()) {
			Log.d("CWCalculatorEngineerCal::SetTo10BaseMode", "IS_ANGLE_GRAD is true");
		} else {
			Log.d("CWCalculatorEngineerCal::SetTo10BaseMode", "serious error angle mode");
		}
		
		updateAngleButtons();

		String strTemp = String.format("g_wCalcFlag = %x", calcFlags);
		Log.i("CWCalculatorEngineerCal::SetTo10BaseMode", "g_wCalcFlag = " + calcFlags);
		Log.i("CWCalculatorEngineerCal::SetTo10BaseMode", "strDebug = " + strTemp);
		setBase10Flag();
		Log.i("CWCalculatorEngineerCal::SetTo10BaseMode", "g_wCalcFlag = " + calcFlags);
		strTemp = String.format("g_wCalcFlag = %x", calcFlags);
		Log.i("CWCalculatorEngineerCal::SetTo10BaseMode", "strDebug = " + strTemp);

		if (bClear) {
			clearAdvString();
		} 
	
		Log.i("CWCalculatorEngineerCal::SetTo10BaseMode", "exit");
	}
	
	/**
	 * Sets up hex, octal or binary: all buttons enabled, then the digits the base cannot use,
	 * every decimal-only function, the dot, sign change and memory keys disabled, then the base
	 * bits set. The size buttons get dword, word and byte labels, and updateAngleButtons redraws
	 * whichever of them is checked.
	 */
	void setToBinaryMode(int nBase) {

		Log.d("CWCalculatorEngineerCal::SetToBinaryMode", "enter");
		enableAllAdvButtons(true);
		setLabelImages(16);
		disableUnusedDigits(nBase);
		setButtonEnabled(btnIdxInv, false);
		setButtonEnabled(btnIdxHyp, false);
		setButtonEnabled(btnIdxDot, false);
		setButtonEnabled(btnIdxPmchange, false);
		setButtonEnabled(btnIdxXy, false);
		setButtonEnabled(btnIdxX3, false);
		setButtonEnabled(btnIdxX2, false);
		setButtonEnabled(btnIdxFact, false);
		setButtonEnabled(btnIdxX1, false);
		setButtonEnabled(btnIdxSin, false);
		setButtonEnabled(btnIdxCos, false);
		setButtonEnabled(btnIdxTan, false);
		setButtonEnabled(btnIdxExp, false);
		setButtonEnabled(btnIdxLn, false);
		setButtonEnabled(btnIdxLog, false);
		setButtonEnabled(btnIdxPi, false);
		setButtonEnabled(btnIdxRoot, false);
		setButtonEnabled(btnIdxXroot, false);
		setButtonEnabled(btnIdxCombination, false);
		setButtonEnabled(btnIdxPermutation, false);
		setButtonEnabled(btnIdx10squarex, false);
		setButtonEnabled(btnIdxEsquarex, false);
		setButtonEnabled(btnIdxStore, false);
		setButtonEnabled(btnIdxRestore, false);
			
		// A base other than 2, 8 or 16 leaves the base bits unchanged.
		switch (nBase) {
		case 2:
			setBaseBinaryFlag();
			break;
		case 8:
			setBaseOctFlag();
			break;
		case 16:
			setBase16Flag();
			break;
		}
		updateAngleButtons();
		Log.d("CWCalculatorEngineerCal::SetToBinaryMode", "exit");
	}
	
	/**
	 * Redraws the dword, word and byte group from the checked bits: the first checked button in
	 * that order gets the focus background and pressed image, the other two their normal ones.
	 * Nothing changes when none is checked.
	 */
	void updateAngleButtons() {
		int nCheckIndex, prev1, prev2;
		nCheckIndex = prev1 = prev2 = -1;
		
		if (isCheckedFlag(btnIdxDword)) {
			nCheckIndex = btnIdxDword;
			prev1 = btnIdxWord;
			prev2 = btnIdxByte;
		} else if (isCheckedFlag(btnIdxWord)) {
			nCheckIndex = btnIdxWord;
			prev1 = btnIdxByte;
			prev2 = btnIdxDword;
		} else if (isCheckedFlag(btnIdxByte)) {
			nCheckIndex = btnIdxByte;
			prev1 = btnIdxDword;
			prev2 = btnIdxWord;
		}
		
		if (nCheckIndex != -1) {
			
			ImageButton btnObj = (ImageButton) findViewById(buttonIds[nCheckIndex]);
			btnObj.setBackgroundResource(R.drawable.engineering_btn_bg01_focus);
			btnObj.setImageResource(downImageIds[nCheckIndex]);
			
			btnObj = (ImageButton) findViewById(buttonIds[prev1]);
			btnObj.setBackgroundResource(R.drawable.engineering_btn_selector3);
			btnObj.setImageResource(upImageIds[prev1]);
			
			btnObj = (ImageButton) findViewById(buttonIds[prev2]);
			btnObj.setBackgroundResource(R.drawable.engineering_btn_selector3);
			btnObj.setImageResource(upImageIds[prev2]);
		}
	}
	
	/**
	 * 0, 1 and 2 select degree, radian and grad and check the dword, word or byte button that
	 * labels them in decimal; other values do nothing.
	 */
	void setAngleMode(int nCalcAngle) {
		int nCheckIndex;

		nCheckIndex = -1;

		switch (nCalcAngle) {
		case 0: // degree
		case 1: // radian
		case 2: // grad
			switch (nCalcAngle) {
			case 0:
				setAngleDegree();
				nCheckIndex = btnIdxDword;
				break;
			case 1:
				setAngleRadian();
				nCheckIndex = btnIdxWord;
				break;
			case 2:
				setAngleGrad();
				nCheckIndex = btnIdxByte;
				break;
			}
			if (!(nCheckIndex == -1)) {
				Log.d("CWCalculatorEngineerCal::SetAngleMode", "call CheckOneOfThem");
				checkOneOfThem(btnIdxDword, btnIdxByte, nCheckIndex);
				updateAngleButtons();
			}
			break;
		}
	}
	
	/**
	 * Sets the integer data size from a byte count of 4, 2 or 1, checks the matching button, then
	 * reformats the input for the new width. Another count leaves the size bits and checks
	 * unchanged but still reformats.
	 */
	void setToDataSize(int size) {
		Log.d("CWCalculatorEngineerCal::SetToDataSize", "enter");
		int nCheckIndex;
		nCheckIndex = -1;
		switch (size) {
		case 4:
			setSizeDword();
			nCheckIndex = btnIdxDword;
			break;
		case 2:
			setSizeWord();
			nCheckIndex = btnIdxWord; 
			break; 
		case 1: 
			setSizeByte();
			nCheckIndex = btnIdxByte; 
			break;
		}

		Log.d("CWCalculatorEngineerCal::SetToDataSize", "before call CheckOneOfThem");
		checkOneOfThem(btnIdxDword, btnIdxByte, nCheckIndex);
		Log.d("CWCalculatorEngineerCal::SetToDataSize", "after call CheckOneOfThem");	
		updateAngleButtons();
		
		// An empty input is first filled with the last result so the reformat has a value to
		// convert.
		prepareOperand();
		reformatForSizeChange();
		
		Log.d("CWCalculatorEngineerCal::SetToDataSize", "exit");
	}

	/**
	 * Relabels the dword, word and byte buttons for the base, degree, radian and grad in decimal
	 * and the sizes otherwise, and rewrites their up and down entries so later redraws keep the
	 * labels.
	 */
	void setLabelImages(int nBase) {	
		if (nBase == 10) {
			ImageButton pBtn = (ImageButton) findViewById(R.id.id_engineer_button_dword);
			ImageButton pBtn1 = (ImageButton) findViewById(R.id.id_engineer_button_word);
			ImageButton pBtn2 = (ImageButton) findViewById(R.id.id_engineer_button_byte);
			pBtn.setImageResource(R.drawable.engineering_btn_row1_degree_selector); 
			pBtn1.setImageResource(R.drawable.engineering_btn_row1_radian_selector); 
			pBtn2.setImageResource(R.drawable.engineering_btn_row1_gradian_selector); 

			downImageIds[btnIdxDword] = R.drawable.engineering_btn_row1_degree_down;
			downImageIds[btnIdxWord] = R.drawable.engineering_btn_row1_radian_down;
			downImageIds[btnIdxByte] = R.drawable.engineering_btn_row1_gradian_down;			
			upImageIds[btnIdxDword] = R.drawable.engineering_btn_row1_degree_selector;
			upImageIds[btnIdxWord] = R.drawable.engineering_btn_row1_radian_selector;
			upImageIds[btnIdxByte] = R.drawable.engineering_btn_row1_gradian_selector;
		} else {
			ImageButton pBtn = (ImageButton) findViewById(R.id.id_engineer_button_dword);
			ImageButton pBtn1 = (ImageButton) findViewById(R.id.id_engineer_button_word);
			ImageButton pBtn2 = (ImageButton) findViewById(R.id.id_engineer_button_byte);
			pBtn.setImageResource(R.drawable.engineering_btn_row1_dword_selector); 
			pBtn1.setImageResource(R.drawable.engineering_btn_row1_word_selector); 
			pBtn2.setImageResource(R.drawable.engineering_btn_row1_byte_selector); 

			downImageIds[btnIdxDword] = R.drawable.engineering_btn_row1_dword_down;
			downImageIds[btnIdxWord] = R.drawable.engineering_btn_row1_word_down;
			downImageIds[btnIdxByte] = R.drawable.engineering_btn_row1_byte_down;			
			upImageIds[btnIdxDword] = R.drawable.engineering_btn_row1_dword_selector;
			upImageIds[btnIdxWord] = R.drawable.engineering_btn_row1_word_selector;
			upImageIds[btnIdxByte] = R.drawable.engineering_btn_row1_byte_selector;
		}
	}
	
	/**
	 * Handles button presses by view id, then redraws. Most digit and function cases check the
	 * disabled bit first, so a press on a disabled button does nothing. Binary operators call
	 * prepareOperand first so an empty input starts from the last result.
	 */
	public void clickHandler(View target) {
		Log.i("CWCalculatorEngineerCal::clickHandler", "enter");
		boolean stored;
		
		// After a shown result, any press except store, outside editing and store mode, starts a
		// new input: after "2+3" and equals, pressing + clears the text, then prepareOperand
		// inserts the result before the '+'.
		if(!editingMode && target.getId() != R.id.id_engineer_button_store 
			&& storeMode != enumSTORE_MODE.STORE_MODE_STORE 
			&& hasResult) {
			hasResult = false;
			clearAdvString();
		}
		switch (target.getId()) { 
				case R.id.id_engineer_button_hex: 
				case R.id.id_engineer_button_dec:
				case R.id.id_engineer_button_oct: 
				case R.id.id_engineer_button_bin:
					baseModeChange(target.getId());
					break; 

				case R.id.id_engineer_button_dword: 
					// In decimal these three buttons choose the angle unit; in the other bases
					// they choose the data size in bytes.
					if (isBase10()) {
						setAngleMode(0);
					} else {
						setToDataSize(4);
					}
					break;
				case R.id.id_engineer_button_word: 
					if (isBase10()) {
						setAngleMode(1);
					} else {
						setToDataSize(2);
					}
					break; 
				case R.id.id_engineer_button_byte:
					
					if (isBase10()) {
						setAngleMode(2);
					} else {
						setToDataSize(1);
					}
					break; 

				case R.id.id_engineer_button_inv: 
					toggleInverse();
					break; 
				case R.id.id_engineer_button_hyp: 
					toggleHyperbolic();
					break;

				// Store and recall only arm the next A-F press and limit the buttons to A-F and C.
				case R.id.id_engineer_button_store: 
					storeMode = enumSTORE_MODE.STORE_MODE_STORE;
					disableForStoreMode(true);
					break;
				case R.id.id_engineer_button_restore: 
					storeMode = enumSTORE_MODE.STORE_MODE_RECALL;
					disableForStoreMode(true);
					break; 
					
				case R.id.id_engineer_button_cursor_left: 
					doCursorMove(false);
					break; 
				case R.id.id_engineer_button_cursor_right: 
					doCursorMove(true);
					break; 
	
				case R.id.id_engineer_button_del: 
					deleteCurrentText();
					break; 
				case R.id.id_engineer_button_back: 
					redisplayPrevious(true);
					break; 
				case R.id.id_engineer_button_c: 
					clearAll();
					break; 

				case R.id.id_engineer_button_root: 
					if (!isButtonDisabled(btnIdxRoot)) {
						insertAdvString(operatorName(25)); // 'RT'
					}
					break; 
				case R.id.id_engineer_button_pi: 
					if (!isButtonDisabled(btnIdxPi)) {
						insertAdvString(operatorName(22)); // 'pI'
					}
					break; 
				case R.id.id_engineer_button_lbrace: 
					insertAdvString("(");
					break; 
				case R.id.id_engineer_button_rbrace: 
					insertAdvString(")");
					break; 
				case R.id.id_engineer_button_num7: 
					if (!isButtonDisabled(btnIdxNum7)) {
						insertAdvString("7");
					}
					break; 
				case R.id.id_engineer_button_num8: 
					if (!isButtonDisabled(btnIdxNum8)) {
						insertAdvString("8");
					}
					break; 
				case R.id.id_engineer_button_num9: 
					if (!isButtonDisabled(btnIdxNum9)) {
						insertAdvString("9");
					}
					break; 
				case R.id.id_engineer_button_div: 
					prepareOperand();
					insertAdvString(operatorName(4)); // '/'
					break; 
				case R.id.id_engineer_button_and: 
					prepareOperand();
					insertAdvString(operatorName(7)); // 'and'
					break; 
				case R.id.id_engineer_button_not: 
					insertAdvString(operatorName(19)); // 'not'
					break; 
				case R.id.id_engineer_button_xroot: 
					if (!isButtonDisabled(btnIdxXroot)) {
						insertAdvString(operatorName(33)); // 'XT'
					}
					break; 
				case R.id.id_engineer_button_sin: 
							
					if (!isButtonDisabled(btnIdxSin)) {
						// Inverse is tested before hyperbolic, and the toggles keep at most one of
						// them on.
						if (isInverse()) {
							insertAdvString(operatorName(8)); // 'asin'
						} else if (isHyperbolic()) {
							insertAdvString(operatorName(13)); // 'hsin'
						} else {
							insertAdvString(operatorName(24)); // 'sin'
						}
					}
					break; 
				case R.id.id_engineer_button_x1: 
					if (!isButtonDisabled(btnIdxX1)) {
						prepareOperand();
						insertAdvString(operatorName(21)); // 'O'
					}
					break; 
				case R.id.id_engineer_button_log: 			
					if (!isButtonDisabled(btnIdxLog)) {
						insertAdvString(operatorName(16)); // 'log'
					}
					break; 
				case R.id.id_engineer_button_num4: 
					if (!isButtonDisabled(btnIdxNum4)) {
						insertAdvString("4");
					}
					break; 
				case R.id.id_engineer_button_num5: 
					if (!isButtonDisabled(btnIdxNum5)) {
						insertAdvString("5");
					}
					break; 
				case R.id.id_engineer_button_num6: 
					if (!isButtonDisabled(btnIdxNum6)) {
						insertAdvString("6");
					}
					break; 
				case R.id.id_engineer_button_multi: 
					prepareOperand();
					insertAdvString(operatorName(1)); // '*'
					break; 
				case R.id.id_engineer_button_or: 
					prepareOperand();
					insertAdvString(operatorName(20)); // 'or'
					break; 
				case R.id.id_engineer_button_xor: 
					prepareOperand();
					insertAdvString(operatorName(28)); // 'xor'
					break; 
				case R.id.id_engineer_button_fact: 
					if (!isButtonDisabled(btnIdxFact)) {					
						insertAdvString(operatorName(31)); // '!'
					}
					break; 
				case R.id.id_engineer_button_cos: 
					
					if (!isButtonDisabled(btnIdxCos)) {
						if (isInverse()) {
							insertAdvString(operatorName(6)); // 'acos'
						} else if (isHyperbolic()) {
							insertAdvString(operatorName(12)); // 'hcos'
						} else {
							insertAdvString(operatorName(10)); // 'cos'
						}
					}
					break; 
				case R.id.id_engineer_button_x2: 
					if (!isButtonDisabled(btnIdxX2)) {
						prepareOperand();
						insertAdvString(operatorName(5)); // '^'
						// Squares and cubes are entered as '^' followed by the exponent digit.
						insertAdvString("2");
					}
					break; 
				
				case R.id.id_engineer_button_ln: 
					if (!isButtonDisabled(btnIdxLn)) {
						insertAdvString(operatorName(15)); // 'ln'
					}
					break; 
				case R.id.id_engineer_button_num1: 
					if (!isButtonDisabled(btnIdxNum1)) {
						insertAdvString("1");

					}
					break; 
				case R.id.id_engineer_button_num2: 
					if (!isButtonDisabled(btnIdxNum2)) {
						insertAdvString("2");
					}
					break; 
				case R.id.id_engineer_button_num3: 
					if (!isButtonDisabled(btnIdxNum3)) {
						insertAdvString("3");
					}
					break; 
				case R.id.id_engineer_button_minus: 
					prepareOperand();
					insertAdvString(operatorName(3)); // '-'
					break; 
				case R.id.id_engineer_button_lshift: 
					prepareOperand();
					insertAdvString(operatorName(17)); // '<'
					break; 
				case R.id.id_engineer_button_rshift: 
					prepareOperand();
					insertAdvString(operatorName(23)); // '>'
					break;
				case R.id.id_engineer_button_combination: 
					if (!isButtonDisabled(btnIdxCombination)) {
						insertAdvString(operatorName(29)); // 'C'
					}
					break; 
				case R.id.id_engineer_button_tan: 
					if (!isButtonDisabled(btnIdxTan)) {
						if (isInverse()) {
							insertAdvString(operatorName(9)); // 'atan'
						} else if (isHyperbolic()) {
							insertAdvString(operatorName(14)); // 'htan'
						} else {
							insertAdvString(operatorName(26)); // 'tan'
						}
					}
					break; 
				case R.id.id_engineer_button_x3: 
					if (!isButtonDisabled(btnIdxX3)) {
						prepareOperand();
						insertAdvString(operatorName(5)); // '^'
						insertAdvString("3");
					}
					break; 
				case R.id.id_engineer_button_10squarex: 
					if (!isButtonDisabled(btnIdx10squarex)) {
						// 10^x inserts "10^" and leaves the exponent to be typed.
						insertAdvString("1");
						insertAdvString("0");
						insertAdvString(operatorName(5)); // '^'
					}
					break; 
				case R.id.id_engineer_button_num0: 
					if (!isButtonDisabled(btnIdxNum0)) {
						insertAdvString("0");
					}
					break; 
				case R.id.id_engineer_button_pmchange: 
					if (!isButtonDisabled(btnIdxPmchange)) {
						insertAdvString(operatorName(27)); // 'M'
					}
					break; 
				case R.id.id_engineer_button_dot: 
					insertAdvString(".");
					break; 
				case R.id.id_engineer_button_plus: 
					prepareOperand();
					insertAdvString(operatorName(2)); // '+'
					break; 
				case R.id.id_engineer_button_mod: 
					prepareOperand();
					insertAdvString(operatorName(18)); // 'mod'
					break; 
				case R.id.id_engineer_button_equal:
					doAdvEqual(true);
					break; 
				case R.id.id_engineer_button_permutation: 
					if (!isButtonDisabled(btnIdxPermutation)) {
						insertAdvString(operatorName(30)); // 'P'
					}
					break; 
				case R.id.id_engineer_button_exp: 
					if (!isButtonDisabled(btnIdxExp)) {
						prepareOperand();
						insertAdvString(operatorName(32)); // 'E'
					}
					break; 
				case R.id.id_engineer_button_xy: 
					if (!isButtonDisabled(btnIdxXy)) {
						prepareOperand();
						insertAdvString(operatorName(5)); // '^'
					}
					break; 
				case R.id.id_engineer_button_esquarex: 
					if (!isButtonDisabled(btnIdxEsquarex)) {
						// e^x inserts the e constant and '^', leaving the exponent to be typed.
						insertAdvString(operatorName(11)); // 'e'
						insertAdvString(operatorName(5)); // '^'
					}
					break; 
				case R.id.id_engineer_button_num_a: // 60
				case R.id.id_engineer_button_num_b: // 61
				case R.id.id_engineer_button_num_c: // 62
				case R.id.id_engineer_button_num_d: // 63
				case R.id.id_engineer_button_num_e: // 64
				case R.id.id_engineer_button_num_f: // 65

					// x becomes the letter's offset from A, 0 to 5, used as the digit choice or
					// the memory slot.
					int x = -1;
					if (target.getId() == R.id.id_engineer_button_num_a) {
						x = 0;
					} else if (target.getId() == R.id.id_engineer_button_num_b) {
						x = 1;
					} else if (target.getId() == R.id.id_engineer_button_num_c) {
						x = 2;
					} else if (target.getId() == R.id.id_engineer_button_num_d) {
						x = 3;
					} else if (target.getId() == R.id.id_engineer_button_num_e) {
						x = 4;
					} else if (target.getId() == R.id.id_engineer_button_num_f) {
						x = 5;
					}
					if (storeMode == enumSTORE_MODE.STORE_MODE_NONE) {
						if (x == 0) {
							insertAdvString("A");
						} else if (x == 1) {
							insertAdvString("B");
						} else if (x == 2) {
							insertAdvString("C");
						} else if (x == 3) {
							insertAdvString("D");
						} else if (x == 4) {
							insertAdvString("E");
						} else if (x == 5) {
							insertAdvString("F");
						}
					} else {
						if (storeMode == enumSTORE_MODE.STORE_MODE_STORE) {
							stored = storeToVariable(x);
							StringBuilder strCalcToTab = new StringBuilder();
							if (stored == true) {
								// Adding 65 turns the slot back into its letter, so slot 2 is
								// reported as C.
								char asciiTemp = (char)(x+65);
								strCalcToTab.append("Stored to");
								strCalcToTab.append(asciiTemp);
								setResultText(strCalcToTab.toString());
							}
						} else if (storeMode == enumSTORE_MODE.STORE_MODE_RECALL) {
							recallFromVariable(x);
						}
						// Any slot press ends store or recall mode and restores the base's
						// buttons, even when storing failed.
						storeMode = enumSTORE_MODE.STORE_MODE_NONE;
						disableForStoreMode(false);
					}
					break;
		}
		// Every press ends with a redraw of the input and result rows.
		display.invalidate();
		showCurrentAdvInputString();
	}
	
	/**
	 * flagChecked is bit 15; in the short array a checked flag reads as negative.
	 */
	void setCheckedFlag(int x) {
		buttonFlags[x] |= flagChecked; 
		
		Log.d("SET_CHECKED", "x = " + x);
		Log.d("SET_CHECKED", "mButtonFlagArray[x] = " + buttonFlags[x]);
	}
	
	void clearCheckedFlag(int x)	{
		buttonFlags[x] &= ~flagChecked;
		
		Log.d("CLEAR_CHECKED", "x = " + x);
		Log.d("CLEAR_CHECKED", "mButtonFlagArray[x] = " + buttonFlags[x]);
	}
	
	boolean isCheckedFlag(int x) { 
		return (buttonFlags[x] & flagChecked) != 0;
	}

	/**
	 * flagDisabled is bit 0.
	 */
	void enableButtonFlag(int x) { 
		buttonFlags[x] &= ~flagDisabled; 
	}
	
	void disableButtonFlag(int x) { 
		buttonFlags[x] |= flagDisabled; 
	}
	
	boolean isButtonDisabled(int x) { 
		return (buttonFlags[x] & flagDisabled) != 0;
	}
	
	void showError() {
		if(divByZeroFlag) {
			setResultText("Divided by 0! Press 'C'.");
			// divByZeroFlag is cleared here and where reformatForSizeChange drops an error.
			divByZeroFlag = false;
		} else {
			setResultText("Input Error! Press 'C'.");
		}
	}
	
	/**
	 * Re-enables A-F after enableAllAdvButtons(false) in store mode, so they can pick memory
	 * slots.
	 */
	void enableHexDigitButtons() { 
		setButtonEnabled(btnIdxNumA, true);
		setButtonEnabled(btnIdxNumB, true);
		setButtonEnabled(btnIdxNumC, true);
		setButtonEnabled(btnIdxNumD, true);
		setButtonEnabled(btnIdxNumE, true);
		setButtonEnabled(btnIdxNumF, true);
	}
	
	/**
	 * Shares numberStackTop with pushNumber; when the 256 slots are full the value is dropped and
	 * false is returned.
	 */
	boolean pushLong(long value) {
		if (numberStackTop < numberStackCapacity - 1) {
			numberStackTop++;
			longStack[numberStackTop] = value;
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * An empty stack yields -1 without moving the top, so a missing operand reads as -1.
	 */
	long popLong() {
		return (numberStackTop >= 0 ? longStack[numberStackTop--] : -1L);
	}

	/**
	 * Same stack discipline as pushLong, on the double array.
	 */
	boolean pushNumber(double value) {
		if (numberStackTop < numberStackCapacity - 1) {
			numberStackTop++;
			numberStack[numberStackTop] = value;
			return true;
		} 
		else {
			return false;
		}
	}	

	/**
	 * An empty stack yields -1.0 without moving the top.
	 */
	double popNumber() {
		return ( numberStackTop >= 0 ? (numberStack[numberStackTop--]) : -1.0 );
	}

	char popChar() {
		return ( charStackTop >= 0 ? (charStack[charStackTop--]) : '\uffff' );
	}

	/**
	 * Refuses a push once all capacity slots are used and returns false.
	 */
	boolean pushChar(char ch) {
		if (charStackTop < charStackCapacity - 1) {
			charStackTop++;
			charStack[charStackTop] = ch;
			return true;
		}
		return false;
	}
	
	/**
	 * Parses the number at the start of szNum up to the first space, which makeToPostfixString
	 * always writes after a number; a leading 'N' negates it, so "N2.5 3 +" yields -2.5.
	 */
	double stringToNumber(String szNum) {
		Log.d("CWCalculatorEngineerCal::StringToNumber", "szNum = " + szNum);
		String szTemp = null;
		double dResult = 0;

		if (szNum.charAt(0) == 'N') { // negative number flag
			szTemp = szNum.substring(1, szNum.indexOf(' '));			
			Log.d("CWCalculatorEngineerCal::StringToNumber", "strTemp = " + szTemp);
			dResult = Double.parseDouble(szTemp);
			dResult = - dResult;
		} else {
			szTemp = szNum.substring(0, szNum.indexOf(' '));
			Log.d("CWCalculatorEngineerCal::StringToNumber", "strTemp = " + szTemp);
			dResult = Double.parseDouble(szTemp);
		}
		return dResult;
	}
	
	/**
	 * Accumulates digits in the current integer base until a non-digit, normally the space after
	 * the number: hex "1F " gives 1*16 + 15 = 31 and binary "101 " gives 5. Base 10 is not handled
	 * here and yields 0; calculateFromPostfix uses stringToNumber for it.
	 */
	long parseNumber(String szNumBuff) {
		char ch = 0;
		int i;
		long dValue = 0;

		if (isBase16()) {
			ch = szNumBuff.charAt(0);
			for ( i = 0; ch != charNul && isValidDigit(ch); ch = szNumBuff.charAt(++i)) {
				int pos;
				pos = (ch >= '0' && ch <= '9' ? ch - '0'
					: (ch >= 'A' && ch <= 'F' ? ch - 'A' + 10
					: 0));
				dValue = 16 * dValue + pos;
			}
		} else if (isBase8()) {
			ch = szNumBuff.charAt(0);
			for ( i = 0; ch != charNul && isValidDigit(ch); ch = szNumBuff.charAt(++i)) {
				int pos;
				pos = (ch >= '0' && ch <= '7' ? ch -'0' : 0);
				dValue = 8 * dValue + pos;
			}
		} else if (isBase2()) {
			ch = szNumBuff.charAt(0);
			for ( i = 0; ch != charNul && isValidDigit(ch) ;  ch = szNumBuff.charAt(++i)) {
				int pos;
				pos = (ch >= '0' && ch <= '1' ? ch - '0' : 0);
				dValue = 2 * dValue + pos;
			}
		}
		
		return dValue;
	}
	
	/**
	 * Evaluates postfix text left to right: numbers go on the double or long stack by base,
	 * constants on the double stack, and each operator pops its operands and pushes its result
	 * through the apply methods. The final top is the result, widened to double in integer bases;
	 * an empty stack gives 0.0.
	 */
	double calculateFromPostfix(String pPostfixStr) {
		EngineerIntValue nOptStrLen = new EngineerIntValue(this, 0);
		EngineerShortValue wOpType = new EngineerShortValue(this, (short)0);
		EngineerShortValue wOpCode = new EngineerShortValue(this, (short)0);
		
		int len = pPostfixStr.length();
		double a2;
		long a3;
		double result = 0;
		int i;
		
		initNumberStack(256);
		
		Log.d("CWCalculatorEngineerCal::CalculateFromPostfixString", "enter");

		i = 0;
		while (i < len) {
			if (isValidDigit(pPostfixStr.charAt(i))) {
				if (isBase10()) {
					result = stringToNumber(pPostfixStr.substring(i));
					Log.d("CWCalculatorEngineerCal::CalculateFromPostfixString", "1.PushToNumberStack(" + result + ") is call");
					pushNumber(result);
				} else {
					pushLong(parseNumber(pPostfixStr.substring(i)));
				}

				// skip the digits of the number just pushed
				while (i < len && isValidDigit(pPostfixStr.charAt(i))) {
					i++;
				}
				continue;
			}
			if (isOperator(pPostfixStr.substring(i), nOptStrLen, wOpType, wOpCode)) {
				Log.d("CWCalculatorEngineerCal::CalculateFromPostfixString", "check1");
				if (wOpType.shortValue == 2) { 		// Constant push
					Log.d("CWCalculatorEngineerCal::CalculateFromPostfixString", "check2");
					double d = constantValue(wOpCode.shortValue);
					Log.d("CWCalculatorEngineerCal::CalculateFromPostfixString", "2.PushToNumberStack(" + d + ") is call");
					pushNumber(d);
				} else if (wOpType.shortValue == 0) {	// binary operator
					if (isBase10()) {
						// The right operand is on top, so it is popped first: "8 2 /" gives 8 / 2
						// = 4.
						a2 = popNumber();
						applyBinaryDouble(popNumber(), wOpCode.shortValue, a2);
					} else {
						a3 = popLong();
						applyBinaryLong(popLong(), wOpCode.shortValue, a3);
					}
				} else if (wOpType.shortValue == 1 || wOpType.shortValue == 3) { // unary operator
					if (isBase10() ) {
						a2 = popNumber();		
						applyUnaryDouble(wOpCode.shortValue, a2);
					} else {
						a3 = popLong();
						applyUnaryLong(wOpCode.shortValue, a3);			
					}
				}
				// Moves to the last character of the name so the i++ below steps past it.
				i = i + nOptStrLen.value - 1;
			}
			i++;
		}
		
		if (numberStackTop != -1) {
			if( isBase10() ) {
				result = popNumber();
			} else {
				result = popLong();
			}
		} else {
			result = 0.0;
		}
		
		releaseCalcState();
		return result;
	}

	/**
	 * Both stacks get the same capacity because they share one top index.
	 */
	boolean initNumberStack(int nNumberStackCapacity ) {
		numberStackCapacity = nNumberStackCapacity ;
		numberStackTop = -1;
		numberStack = new double[numberStackCapacity ];
		longStack = new long[numberStackCapacity];
		
		return true;
	}
	
	/**
	 * Plain 0-9 test, independent of the base; calculateString uses it for the dot and sign
	 * checks.
	 */
	boolean isDecimalDigit(char x ) {
		if(x >= '0' &&  x <= '9') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In base 10 '.' and 'N' count as number characters, so "N2.5" is read as one negative number.
	 */
	boolean isValidDigit(int ch) {
		
		if (isBase10()) {
			if (ch >= '0' && ch <= '9' || ch == '.' || ch == 'N') {
				return true;
			}
		} else if (isBase16()) { // hex
			if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F')) {
				return true;
			}
		} else if (isBase8()) { // oct
			if ((ch >= '0' && ch <= '7')) {
				return true;
			}		
		} else if (isBase2()) { // binary
			if ((ch >= '0' && ch <= '1')) {
				return true;
			}
		}
	
		return false;
	}

	/**
	 * Validates and evaluates an infix expression, writing 0 to pError on success and 1 otherwise.
	 * A leading '-' gets a "0" prefix, so "-5" is evaluated as 0-5. One pass counts brackets,
	 * checks decimal points and turns a sign change right before a number into 'N'; 99 in
	 * nOpenPuncNum marks a rejection found on the way.
	 */
	double calculateString(String szCalcStr, EngineerIntValue pError) {
		
		Log.d("CWCalculatorEngineerCal::CalculateString", "enter");
		Log.d("CWCalculatorEngineerCal::CalculateString", "szCalcStr = " + szCalcStr);
		String szPostString = "";
	
		int i, nOpenPuncNum;
		int j;
		int nDotNum;

		String szResult = null, szSrcString = null;
		StringBuilder szStrBuilder;
		boolean valid = true;
		double Result = 0;
	
		if (szCalcStr.length() > 0 && szCalcStr.charAt(0) == '-') {
			szSrcString = "0";
			szSrcString += szCalcStr;
		} else {
			szSrcString = szCalcStr;
		}
	
		nOpenPuncNum = 0;
		for (i = 0; i < szSrcString.length(); i++) {
		
			Log.d("CWCalculatorEngineerCal::CalculateString", "szSrcString.charAt("+ i + ") = " + szSrcString.charAt(i));
		
			if ( szSrcString.charAt(i) == '(') {	// left
			// Check if there is no number in the case of (')' right after '(' left)
				if ((i + 1 == szSrcString.length())
					|| (szSrcString.charAt(i + 1) == ')')) {
					// '(' at the end of the text or directly before ')' is refused, so "()" fails.
					nOpenPuncNum = 99;
					break;
				}			
				nOpenPuncNum++;
			}	

			if (szSrcString.charAt(i) == ')' ) { // right
				// A ')' with no open '(' is refused at once.
				if (nOpenPuncNum <= 0) {
					nOpenPuncNum = 99;	 // exception mark
					break; 
				}
				nOpenPuncNum--;
			}

			if ( szSrcString.charAt(i) == '.') {
				boolean bFront = false, bBack = false;
				// Determine if the '.' (dot) is in the middle of a number
				if ((i > 0) 
					&& isDecimalDigit(szSrcString.charAt(i-1))) {
					// A dot needs a digit on at least one side: ".5" and "5." pass, a bare "."
					// fails.
					bFront = true;
				}
				if ((i+1 < szSrcString.length() 
					&& isDecimalDigit(szSrcString.charAt(i+1)))) {
					bBack = true;
				}

				if ((bFront == false) && (bBack == false))
				{
					nOpenPuncNum = 99;
					break;
				}
				
				// Determine if there is no more than one '.' (dot) in the middle of a number
				if (bBack) {
					// A second dot in the same run of digits fails, so "1.2.3" is refused.
					nDotNum = 0;
					for (j = 1; ((i+j) < szSrcString.length()) 
						&& (isDecimalDigit(szSrcString.charAt(i+j)) 
						|| szSrcString.charAt(i+j)=='.'); j++) {
						if ( szSrcString.charAt(i+j) == '.') {
							nDotNum++;
						}
					}
					if (nDotNum != 0) {
						nOpenPuncNum = 99;
						break;
					}
				}	
			}

			if ((szSrcString.charAt(i) == 'M') 
				&& (i + 1 < szSrcString.length()) 
				&& (isDecimalDigit(szSrcString.charAt(i+1)) 
				|| szSrcString.charAt(i+1) == '.')) { // a sign change directly before a number marks it negative
			
				// Replacing one character keeps the length, so the loop index stays valid; "M5+3"
				// becomes "N5+3" and evaluates to -2. A sign change before '(' or a function stays
				// an operator.
				StringBuilder temp = new StringBuilder(szSrcString);
				temp.deleteCharAt(i);
				temp.insert(i, 'N');
			
				szSrcString = temp.toString();
			}
		}
		
		// Any open bracket left, or the 99 marker, makes the expression invalid.
		if (nOpenPuncNum != 0) {
			valid = false;
		} else {
			valid = true;
		}	

		Log.d("CWCalculatorEngineerCal::CalculateString", "check1");
		if(valid) {
			Log.d("CWCalculatorEngineerCal::CalculateString", "check2");
			Log.d("CWCalculatorEngineerCal::CalculateString", "before MakeToPostfixString, szPostString = " + szPostString);
			Log.d("CWCalculatorEngineerCal::CalculateString", "before MakeToPostfixString, szSrcString = " + szSrcString);
			szStrBuilder = new StringBuilder(szPostString);
			valid = makeToPostfixString(szStrBuilder, szSrcString);
			szResult = szStrBuilder.toString();
			Log.d("CWCalculatorEngineerCal::CalculateString", "after MakeToPostfixString, szPostString = " + szResult);
		
			if(valid)	{
				Log.d("CWCalculatorEngineerCal::CalculateString", "check3");
				Result = calculateFromPostfix(szResult);
				// divByZeroFlag is left set so showError can pick its message.
				if (divByZeroFlag) {
					valid = false;
				}
			} else {
				Result = 0.0;
			}
		}

		if (valid) {		
			pError.value = 0;
		} else {
			pError.value = 1;
		}
		return Result;
	}	
	
	/**
	 * Deletes the token under the cursor, stepping back one token first when the cursor is past
	 * the end, then puts the cursor on the preceding character. Deleting 'sin' from "12+sin"
	 * leaves "12+" with the cursor on '+'.
	 */
	void deleteCurrentText() {
		String szTemp = null;
	
		Log.d("CWCalculatorEngineerCal::DeleteCurrentText", "start");
		cursorAtStart = false;
		checkOperatorPos(false);
		if (expression.length() != 0) {
			// A cursor at the text length is past the end, so it steps back by one token to have
			// something to delete.
			if (expression.length() == cursorPos) {
				cursorPos -= cursorWordSize;
				Log.d("CWCalculatorEngineerCal::DeleteCurrentText", "g_nIndexCurrentCursor = " + cursorPos);
			}
			szTemp = expression.substring(cursorPos +cursorWordSize);
			Log.d("CWCalculatorEngineerCal::DeleteCurrentText", "g_nIndexCurrentCursor = " + cursorPos);

			expression = expression.substring(0, cursorPos);
			expression += szTemp;
			if(cursorPos > 0) {
				cursorPos --;
			}
			
			// A negative width shifts a long text's window back by the removed length.
			recalcVisibleStartPos(-cursorWordSize);
			
			if (checkOperatorPos(true) == false) {
				cursorWordSize = 1;
			}
			showPositionCaret(true);

			showCurrentAdvInputString();

		Log.d("CWCalculatorEngineerCal::DeleteCurrentText", "end");
		}
	}
	
	/**
	 * Formats dRes for the current base into szRes and returns whether the value, cut to the data
	 * size, is zero; baseModeChange clears instead of inserting when it is. Integer bases print
	 * the value masked to the size with leading zeros stripped: -1 in hex dword gives "FFFFFFFF"
	 * and 255 gives "FF".
	 */
	boolean makeResultString(StringBuilder szRes, double dRes) {
		Log.d("CWCalculatorEngineerCal::MakeResultString", "enter");
		Log.d("CWCalculatorEngineerCal::MakeResultString", "dRes = " + dRes);
		String szStr = szRes.toString();
		Log.d("CWCalculatorEngineerCal::MakeResultString", "szRes = " + szStr);
		if (!isBase10()) { 
			// Hexadecimal
			if (isBase16()) {
				Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_BASE_16()");
				if (isSizeDword(calcFlags)) {	
					Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_DATA_DW(g_wCalcFlag)");

					dRes = (int)(long)dRes & 0xFFFFFFFFL;
					Log.d("CWCalculatorEngineerCal::MakeResultString", "after bit = "
						+ String.format("%08X", (long)dRes)
					);
					szStr = String.format("%08X", (int)(long)dRes);
				} else if (isSizeWord(calcFlags)) {
					Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_DATA_W(g_wCalcFlag)");
					
					// Word keeps the low 16 bits, so 0x1FFFF prints as "FFFF".
					dRes = (long)dRes & 0xFFFFL;
					szStr = String.format("%04X", (short)(long)dRes);
				} else {
					Log.d("CWCalculatorEngineerCal::MakeResultString", "BYTE");

					dRes = (long)dRes & 0xFFL;
					szStr =  String.format("%02X", (byte)(long)dRes);
				}
			} // Octal
			else if (isBase8()) { 
				Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_BASE_8()");

				if (isSizeDword(calcFlags)) {	
					Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_DATA_DW(g_wCalcFlag)");
					// Octal pads to 16 digits before zeros are stripped, so 8 gives "10".
					szStr = String.format("%016o", (int)(long)dRes);
				} else if (isSizeWord(calcFlags)) {
					Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_DATA_W(g_wCalcFlag)");
					szStr = String.format("%08o", (short)(long)dRes);
				} else { 
					Log.d("CWCalculatorEngineerCal::MakeResultString", "BYTE");
					szStr = String.format("%04o", (byte)(long)dRes);
				}
			} else if (isBase2()) {
				Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_BASE_2()");
				StringBuilder szStrBuilder = new StringBuilder(szStr);
				makeBinaryString(szStrBuilder, (long) dRes, false);
				szStr = szStrBuilder.toString();
			}
			
			szRes.delete(0, szRes.length());
			szRes.append(szStr);

			int j= 0; // strip leading zeros
			// A value of all zeros keeps every zero, since j stays 0: zero in hex dword prints as
			// "00000000".
			for (int i = 0; i < szRes.length(); i++) {
				if (szRes.charAt(i) != '0') {
					j = i;
					break;
				}
			}
			szRes.delete(0, j);
			
			// The zero test uses the masked value in hex, so 256 in hex byte masks to 0 and
			// reports zero.
			if (isSizeDword(calcFlags)) { 
				return ((int)dRes == 0);
			} else if (isSizeWord(calcFlags)) {
				return ((short)dRes == 0);
			} else {
				return (dRes == 0.0);
			}
		}
		Log.d("CWCalculatorEngineerCal::MakeResultString", "IS_BASE_10()");
		// Base 10 uses 11 significant digits in a 12-wide field: 5.0 becomes "5.0000000000" and
		// 1e20 becomes "1.0000000000E+20".
		String szBase10 = String.format("%12.11G", dRes);
		Log.d("CWCalculatorEngineerCal::MakeResultString", "szRes = " + szBase10);
		// A minus becomes the sign marker 'N', so a chained negative result stays one number.
		char[] szstf = szBase10.toCharArray();
		// Any character other than a digit, '+', 'N', space or 'E' becomes '.', so a locale's
		// decimal comma turns into a dot; -2.5 ends as "N2.5000000000".
		for (int i = 0; i < szstf.length; i++) {
			if (szstf[i] == '-') {
				szstf[i] = 'N';
			}
			if ((szstf[i] < '0' || szstf[i] > '9') && szstf[i] != '+' && szstf[i] != 'N' && szstf[i] != ' ' && szstf[i] != 'E') {
				szstf[i] = '.';
			}
		}
		szRes.delete(0, szRes.length());
		szRes.append(szstf);
		return dRes == 0.0;
	}
	
	
	// Appends the bits of dwValue for the current data size
	void makeBinaryString(StringBuilder szStrBuilder, long dwValue, boolean wRes ) {
		// Writes nDataLen*8 bits, most significant first, for the current size; wRes adds a space
		// after each byte but the last. Byte 5 gives "00000101".
		Log.d("CWCalculatorEngineerCal::MakeBinaryString", "szStrBuilder.toString() = " + szStrBuilder.toString());
		Log.d("CWCalculatorEngineerCal::MakeBinaryString", "dwValue = " + dwValue);
		int nDataLen = 0;
		long dwShiftTemp;
		int i = 0;
	
		if (isSizeDword(calcFlags)) {  
			dwShiftTemp = 0x80000000; 
			nDataLen = 4;
		} else if (isSizeWord(calcFlags)) {  // short Data
			dwShiftTemp = 0x8000; 
			nDataLen = 2;
		} else {
			dwShiftTemp = 0x80; 
			nDataLen = 1;
		}

		for (i = 0; i < nDataLen * 8; i++) {
			Log.d("CWCalculatorEngineerCal::MakeBinaryString", "i = " + i + " dwValue = " + dwValue);
			if ((dwValue & dwShiftTemp) != 0) {
				szStrBuilder.append('1');
			} else {
				szStrBuilder.append('0');
			}
			
			// Each step drops the bits above bit 30 and shifts left, bringing the next lower bit
			// under the fixed mask.
			dwValue = (dwValue & 0x7FFFFFFF) << 1;			
			if (wRes) {
				if (((i + 1) % 8) == 0 && i + 1 != nDataLen * 8) {
					szStrBuilder.append(' ');
				}
			}
		}
	}	
	
	/**
	 * Formats a stored value for insertion in the current base: 11 significant digits in base 10,
	 * space-padded hex to 8 and octal to 16 places, or the full binary width. Unlike
	 * makeResultString it keeps a minus sign and does not mask or strip.
	 */
	void makeRecallString(StringBuilder szRes, double dRes) {
		Log.d("CWCalculatorEngineerCal::MakeReCallString", "start");
	
		String szStr = "";
		
		if (isBase10()) { 
			szStr = String.format("%.11G", dRes);
		} else if (isBase16() ) {
			szStr = String.format("%8X", (long) dRes);
		} else if (isBase8()) {
			szStr = String.format("%16o", (long) dRes);
		} else if (isBase2()) {
			StringBuilder szStrTemp = new StringBuilder("");
			makeBinaryString(szStrTemp, (long) dRes, false);
			szStr = szStrTemp.toString();
		}

		szRes.delete(0, szRes.length());
		
		szRes.append(szStr);
		
		Log.d("CWCalculatorEngineerCal::MakeReCallString", "final this func szRes = " + szStr);
		Log.d("CWCalculatorEngineerCal::MakeReCallString", "end");
	}

	// Inserts the last result when an operator is pressed on an empty input
	void prepareOperand() {
		if (expression.length() == 0) {
			if (isBase10()) {
				// In base 10 a result carried over from an integer base is taken in its long form.
				if (!isDecimalMode) {
					lastResult = lastLongResult;
				}
			}
			StringBuilder szStrBuilder = new StringBuilder("");
			makeResultString(szStrBuilder, lastResult);
			// "1.0000000000E+20" becomes "1.0000000000E20", which evaluates as the exponent
			// operator on 1.0000000000 and 20.
			removeExpPlusSign(szStrBuilder);
			insertAdvString(szStrBuilder.toString());
		}
	}
	
	/**
	 * Switches the number base. A plain number valid in the old base is first evaluated silently
	 * to update lastResult; the base buttons and flags are then set; finally lastResult is
	 * formatted in the new base and becomes the new input, or the calculator is cleared when it is
	 * zero. Decimal "255" switched to hex becomes "FF".
	 */
	public void baseModeChange(int nId) {
		Log.i("CWCalculatorEngineerCal::BaseModeChange", "enter");
		boolean bRet;
		String szTemp;
		StringBuilder szStrBuilder;
		// Expressions with operators are not evaluated, so the earlier result is the one
		// converted.
		if (isInputValidForBase()) {
			doAdvEqual(false);
		}
		
		switch (nId) {
		case R.id.id_engineer_button_hex:
			Log.i("CWCalculatorEngineerCal::BaseModeChange", "R.id.id_engineer_button_hex");
			if (isDecimalMode) {
				isDecimalMode = false;
			}
			((ImageButton) findViewById(nId)).setBackgroundResource(R.drawable.engineering_btn_bg01_focus);

			// The chosen base's normal image becomes its pressed image, so button refreshes keep
			// it highlighted; the other three get their normal images back.
			upImageIds[btnIdxHex] = downImageIds[btnIdxHex]; 
			
			((ImageButton) findViewById(R.id.id_engineer_button_dec)).setBackgroundResource(R.drawable.engineering_btn_selector1);
			((ImageButton) findViewById(R.id.id_engineer_button_oct)).setBackgroundResource(R.drawable.engineering_btn_selector1);
			((ImageButton) findViewById(R.id.id_engineer_button_bin)).setBackgroundResource(R.drawable.engineering_btn_selector1);
			
			upImageIds[btnIdxDec] = R.drawable.engineering_btn_row1_dec_selector;
			upImageIds[btnIdxOct] = R.drawable.engineering_btn_row1_oct_selector;
			upImageIds[btnIdxBin] = R.drawable.engineering_btn_row1_bin_selector;
			setToBinaryMode(16);
			break;
			
	case R.id.id_engineer_button_dec:
		Log.i("CWCalculatorEngineerCal::BaseModeChange", "R.id.id_engineer_button_dec");
		// Coming from an integer base, lastResult takes the truncated long value before
		// reformatting.
		if (!isDecimalMode) {
			lastResult = lastLongResult;
			isDecimalMode = true;
		}
		((ImageButton) findViewById(nId)).setBackgroundResource(R.drawable.engineering_btn_bg01_focus);
		
		((ImageButton) findViewById(R.id.id_engineer_button_hex)).setBackgroundResource(R.drawable.engineering_btn_selector1);
		((ImageButton) findViewById(R.id.id_engineer_button_oct)).setBackgroundResource(R.drawable.engineering_btn_selector1);
		((ImageButton) findViewById(R.id.id_engineer_button_bin)).setBackgroundResource(R.drawable.engineering_btn_selector1);
	
		upImageIds[btnIdxHex] = R.drawable.engineering_btn_row1_hex_selector;
		upImageIds[btnIdxDec] = downImageIds[btnIdxDec];
		upImageIds[btnIdxOct] = R.drawable.engineering_btn_row1_oct_selector;
		upImageIds[btnIdxBin] = R.drawable.engineering_btn_row1_bin_selector;
		setTo10BaseMode(false);

		break;
		
	case R.id.id_engineer_button_oct:
		Log.i("CWCalculatorEngineerCal::BaseModeChange", "R.id.id_engineer_button_oct");
		if (isDecimalMode) {
			isDecimalMode = false;
		}
		((ImageButton) findViewById(nId)).setBackgroundResource(R.drawable.engineering_btn_bg01_focus);
		((ImageButton) findViewById(R.id.id_engineer_button_hex)).setBackgroundResource(R.drawable.engineering_btn_selector1);
		((ImageButton) findViewById(R.id.id_engineer_button_dec)).setBackgroundResource(R.drawable.engineering_btn_selector1);			
		((ImageButton) findViewById(R.id.id_engineer_button_bin)).setBackgroundResource(R.drawable.engineering_btn_selector1);

		upImageIds[btnIdxHex] = R.drawable.engineering_btn_row1_hex_selector;
		upImageIds[btnIdxDec] = R.drawable.engineering_btn_row1_dec_selector;
		upImageIds[btnIdxOct] = downImageIds[btnIdxOct];
		upImageIds[btnIdxBin] = R.drawable.engineering_btn_row1_bin_selector;
		setToBinaryMode(8);

		break;
		
	case R.id.id_engineer_button_bin:
		Log.i("CWCalculatorEngineerCal::BaseModeChange", "R.id.id_engineer_button_bin");
		if (isDecimalMode) {
			isDecimalMode = false;
		}
		((ImageButton) findViewById(nId)).setBackgroundResource(R.drawable.engineering_btn_bg01_focus);
	
		((ImageButton) findViewById(R.id.id_engineer_button_hex)).setBackgroundResource(R.drawable.engineering_btn_selector1);
		((ImageButton) findViewById(R.id.id_engineer_button_dec)).setBackgroundResource(R.drawable.engineering_btn_selector1);
		((ImageButton) findViewById(R.id.id_engineer_button_oct)).setBackgroundResource(R.drawable.engineering_btn_selector1);

		upImageIds[btnIdxHex] = R.drawable.engineering_btn_row1_hex_selector;
		upImageIds[btnIdxDec] = R.drawable.engineering_btn_row1_dec_selector;
		upImageIds[btnIdxOct] = R.drawable.engineering_btn_row1_oct_selector;
		upImageIds[btnIdxBin] = downImageIds[btnIdxBin];
		setToBinaryMode(2);
		break;	
		}
		
		szStrBuilder = new StringBuilder("");
		bRet = makeResultString(szStrBuilder, lastResult);
		szTemp = szStrBuilder.toString();
		Log.d("CWCalculatorEngineerCal", "bRet = "+ bRet);
		Log.d("CWCalculatorEngineerCal", "szTemp = "+ szTemp);
		if ( bRet == false ) {
			
			clearAdvString();
			buildIndexString(szTemp);
			insertAdvString(szTemp);
			cursorWordSize = 1;
			Log.d("CWCalculatorEngineerCal::BaseModeChange", "g_nCursorWordSize =" + cursorWordSize);
		}
		else {
			clearAll();
		}
	}
	
	/**
	 * Toggles hyperbolic; turning it on also turns inverse off, so at most one modifier is active.
	 */
	void toggleHyperbolic() { 
		if (isHyperbolic()) {
			clearHyperbolic();
			clearCheckedFlag(btnIdxHyp);
			ImageButton pBtn = (ImageButton) findViewById(buttonIds[btnIdxHyp]);
			pBtn.setBackgroundResource(R.drawable.engineering_btn_selector1);
			pBtn.setImageResource(upImageIds[btnIdxHyp]);
		}
		else {
			setHyperbolic();
			setCheckedFlag(btnIdxHyp);
			ImageButton pBtn = (ImageButton) findViewById(buttonIds[btnIdxHyp]);

			pBtn.setBackgroundResource(R.drawable.engineering_btn_bg01_focus);
			pBtn.setImageResource(downImageIds[btnIdxHyp]);
		
			if (isInverse()) { 
				// Checks hyp and clears inv in one call over the two adjacent indices.
				checkOneOfThem(btnIdxInv, btnIdxHyp, btnIdxHyp);
				clearInverse();
				ImageButton pBtn1 = (ImageButton) findViewById(buttonIds[btnIdxInv]);
				pBtn1.setBackgroundResource(R.drawable.engineering_btn_selector1);
				pBtn1.setImageResource(upImageIds[btnIdxInv]);
			}
		}
	}

	/**
	 * Mirror of toggleHyperbolic: turning inverse on turns hyperbolic off.
	 */
	void toggleInverse() {
		if (isInverse()) {
			clearInverse();
			clearCheckedFlag(btnIdxInv);
			ImageButton pBtn = (ImageButton) findViewById(buttonIds[btnIdxInv]);
			pBtn.setBackgroundResource(R.drawable.engineering_btn_selector1);
			pBtn.setImageResource(upImageIds[btnIdxInv]);
		}
		else {
			setInverse();
			setCheckedFlag(btnIdxInv);
			ImageButton pBtn = (ImageButton) findViewById(buttonIds[btnIdxInv]);
			pBtn.setBackgroundResource(R.drawable.engineering_btn_bg01_focus);
			pBtn.setImageResource(downImageIds[btnIdxInv]);
		
			if (isHyperbolic()) { 
				checkOneOfThem(btnIdxInv, btnIdxHyp, btnIdxInv);
				clearHyperbolic();
				ImageButton pBtn1 = (ImageButton) findViewById(buttonIds[btnIdxHyp]);
				pBtn1.setBackgroundResource(R.drawable.engineering_btn_selector1);
				pBtn1.setImageResource(upImageIds[btnIdxHyp]);
			}
		}
	}

	/**
	 * Back (true) always reloads lastExpression; a cursor key outside editing (false) reloads it
	 * only when the input is empty and lastExpression is not. Either way the caret row is shown,
	 * which enters editing mode.
	 */
	void redisplayPrevious(boolean bCurrentString) {
		Log.d("CWCalculatorEngineerCal::RedisplayPreviousCalcString", "start");

		if (bCurrentString || (expression.length() == 0 && lastExpression.length() != 0)) {
			expression = lastExpression;
			Log.d("CWCalculatorEngineerCal::RedisplayPreviousCalcString", "g_szAdvCalcInputString = " + expression);

			resetOnInput = false;
			// The cursor position is kept and snapped to the start of any operator it falls in.
			checkOperatorPos(true);
		}
		showPositionCaret(true);
		Log.d("CWCalculatorEngineerCal::RedisplayPreviousCalcString", "end");
	}
	
}

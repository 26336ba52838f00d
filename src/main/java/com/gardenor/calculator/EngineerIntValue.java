/*
 * Holds an int value together with the engineering calculator passed to its constructor.
 */
package com.gardenor.calculator;

class EngineerIntValue {
    final CWCalculatorEngineerCal owner;
    
    int value;
    public EngineerIntValue(CWCalculatorEngineerCal calculator, int value) {
    	owner = calculator;
        this.value = value;
    }
}

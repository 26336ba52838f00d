/*
 * Holds a short value together with the engineering calculator passed to its constructor.
 */
package com.gardenor.calculator;

class EngineerShortValue {
    final CWCalculatorEngineerCal owner;
    
    short shortValue;
    public EngineerShortValue(CWCalculatorEngineerCal calculator, short shortValue) {
        owner = calculator;
        this.shortValue = shortValue;
    }
}

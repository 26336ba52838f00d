package com.gardenor.calculator;

/**
 * Pairs an operator name with its kind and code, tied to the engineering calculator passed at
 * construction.
 */
class EngineerNamedEntry {
    final CWCalculatorEngineerCal owner;
    
    String name;
    short opType;
    short opCode;
    
    public EngineerNamedEntry(CWCalculatorEngineerCal calculator, String name, short opType, short opCode) {
        owner = calculator;
        this.name = name;
        this.opType = opType;
        this.opCode = opCode;
    }
}

package com.gardenor.calculator;

/**
 * Pairs a name with two short values, tied to the engineering calculator passed at construction.
 */
class EngineerNamedEntry {
    final CWCalculatorEngineerCal owner;
    
    String name;
    short firstShort;
    short secondShort;
    
    public EngineerNamedEntry(CWCalculatorEngineerCal calculator, String name, short firstShort, short secondShort) {
        owner = calculator;
        this.name = name;
        this.firstShort = firstShort;
        this.secondShort = secondShort;
    }
}

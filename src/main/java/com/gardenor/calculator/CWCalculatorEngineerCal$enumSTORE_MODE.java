package com.gardenor.calculator;

/**
 * Memory state of the engineering calculator: none, storing or recalling.
 */
enum CWCalculatorEngineerCal$enumSTORE_MODE {
    STORE_MODE_NONE,
    STORE_MODE_STORE,
    STORE_MODE_RECALL
}

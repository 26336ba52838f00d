/*
 * Stand-in for the maker's device-certification library, which no registry serves. It is a
 * device/licence gate and stays in force: it always refuses, and nothing lets it pass.
 */
package com.gardenor.cwappcert;

public class CWAppCert {
    public static boolean isCertifiedDevice() {
        return false;
    }
}

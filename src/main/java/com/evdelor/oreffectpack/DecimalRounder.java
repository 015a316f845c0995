package com.evdelor.oreffectpack;

/**
 * Rounds a value to a given number of decimal places, with halves rounded away from zero.
 */
public final class DecimalRounder {

    public static double roundTo(double value, int decimals) {
        double tenpow = 1.0;
        for (int i = 0; i < decimals; i++) {
            tenpow *= 10.0;
        }
        double temp = value * tenpow;
        // The int cast truncates toward zero, so the fraction keeps the sign of the value. For
        // example, 1.25 at one decimal gives 12.5, which rounds to 13 and returns 1.3, while -1.25
        // returns -1.3.
        double tempceil = (int) temp;
        double tempfrac = temp - tempceil;
        if ((tempfrac >= 0.5d)) {
            tempceil += 1.0d;
        }
        if ((tempfrac <= -0.5d)) {
            tempceil -= 1.0d;
        }
        temp = tempceil / tenpow;
        return temp;
    }
}

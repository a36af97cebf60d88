// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registry):
// number formatting as the library writes marker values.
package com.github.mikephil.charting.utils;

public abstract class Utils {

    /**
     * Rounds number to digitCount decimals, written with ',' before the decimals and, when
     * separateThousands is set, '.' between groups of three digits (1234.5f, 1 -> "1.234,5").
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        long scaled = Math.round(Math.abs((double) number) * Math.pow(10, digitCount));
        StringBuilder digits = new StringBuilder(Long.toString(scaled));
        while (digits.length() <= digitCount) {
            digits.insert(0, '0');
        }
        String whole = digits.substring(0, digits.length() - digitCount);
        StringBuilder out = new StringBuilder(number < 0 && scaled != 0 ? "-" : "");
        for (int i = 0; i < whole.length(); i++) {
            if (separateThousands && i > 0 && (whole.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(whole.charAt(i));
        }
        if (digitCount > 0) {
            out.append(',').append(digits.substring(whole.length()));
        }
        return out.toString();
    }
}

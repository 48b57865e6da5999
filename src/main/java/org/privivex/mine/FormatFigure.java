/*
 * Formats numbers as text with DecimalFormat and a locale percent format, and computes a repeated
 * integer product.
 */
package org.privivex.mine;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatFigure {

    private FormatFigure() {
    }

    /**
     * digit 2 builds "#.00", so 3.14159 gives "3.14"; digit 0 or less builds "#".
     */
    public static String formatDouble(int digit, double number) {
        double unFormatedNumber = number;
        // digit places after the point, as "#.00" gives two
        StringBuilder pattern = new StringBuilder(digit > 0 ? "#." : "#");
        for (int i = 0; i < digit; i++) {
            pattern.append('0');
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        String formatedNumber = format.format(unFormatedNumber);
        return formatedNumber;
    }

    public static String formatFloat(int digit, String number) {
        String formatedNumber = formatDouble(digit, Double.parseDouble(number));
        return formatedNumber;
    }

    /**
     * Uses the default locale, where 1/8 gives 12.50% in English. A zero divisor yields infinity
     * or NaN rather than throwing.
     */
    public static String percent(double dividend, double divisor) {
        double percent = dividend / divisor;
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        String str = nf.format(percent);
        return str;
    }

    /**
     * Multiplies x by itself y times, so x=2, y=3 gives 16; a y of zero or less returns x.
     */
    public static double runningMultiply(int x, int y) {
        double result = (double) x;
        if (y > 0) {
            for (int i = 0; i < y; i++) {
                result *= (double) x;
            }
            return result;
        } else {
            return x;
        }
    }
}

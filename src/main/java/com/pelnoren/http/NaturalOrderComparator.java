package com.pelnoren.http;

import java.util.Comparator;

/**
 * Compares strings so that runs of digits compare by their number: "a=2" before "a=10".
 * Other characters compare by char value; strings equal in this order (e.g. "a01" and "a1")
 * fall back to String.compareTo.
 */
public class NaturalOrderComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int i = 0;
        int j = 0;
        final int lengthA = a.length();
        final int lengthB = b.length();
        while (i < lengthA && j < lengthB) {
            final char ca = a.charAt(i);
            final char cb = b.charAt(j);
            if (isDigit(ca) && isDigit(cb)) {
                // Skip leading zeros, then the longer run is the bigger number; same length
                // compares digit by digit.
                int startA = i;
                int startB = j;
                while (startA < lengthA && a.charAt(startA) == '0') startA++;
                while (startB < lengthB && b.charAt(startB) == '0') startB++;
                int endA = startA;
                int endB = startB;
                while (endA < lengthA && isDigit(a.charAt(endA))) endA++;
                while (endB < lengthB && isDigit(b.charAt(endB))) endB++;
                final int runA = endA - startA;
                final int runB = endB - startB;
                if (runA != runB) {
                    return runA < runB ? -1 : 1;
                }
                for (int k = 0; k < runA; k++) {
                    final char da = a.charAt(startA + k);
                    final char db = b.charAt(startB + k);
                    if (da != db) {
                        return da < db ? -1 : 1;
                    }
                }
                i = endA;
                j = endB;
            } else {
                if (ca != cb) {
                    return ca < cb ? -1 : 1;
                }
                i++;
                j++;
            }
        }
        if (i < lengthA || j < lengthB) {
            // The shorter remainder (a prefix of the other) comes first.
            return i < lengthA ? 1 : -1;
        }
        return a.compareTo(b);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}

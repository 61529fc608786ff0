/*
 * Orders SortModel entries by primalLetter, putting "#" after every other letter, and falls back
 * to the natural String order of data when letters match.
 */
package com.dalravex.assistance.commom.widget.sortlistview;

import java.util.Comparator;

/**
 * 按首字母排序("#" 在最后)，首字母相同按原文
 */
public class SortModelComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel a, SortModel b) {
        int c = compareLetters(a.getPrimalLetter(), b.getPrimalLetter());
        return c != 0 ? c : a.getData().compareTo(b.getData());
    }

    static int compareLetters(String a, String b) {
        // Both letters must be non-null, since equals is called on them; equal letters, "#"
        // included, return 0 so the data tie-break decides.
        if (a.equals(b)) {
            return 0;
        }
        // Example: compareLetters("#", "Z") returns 1 and compareLetters("Z", "#") returns -1, so
        // "#" sorts after "Z"; other pairs use String.compareTo.
        if (a.equals("#")) {
            return 1;
        }
        if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }
}

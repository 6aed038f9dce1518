package com.zalvorio.enwepoker.model;

import java.util.Comparator;

/**
 * Orders game records newest first: by their time text ("time" of the record list), descending.
 * Records without a time come last.
 */
public class ReverseNameComparator implements Comparator<PokerClubInfo> {

    @Override
    public int compare(PokerClubInfo lhs, PokerClubInfo rhs) {
        String left = lhs.getTimezone();
        String right = rhs.getTimezone();
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        return right.compareTo(left);
    }
}

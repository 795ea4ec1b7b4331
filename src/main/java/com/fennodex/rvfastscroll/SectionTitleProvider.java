package com.fennodex.rvfastscroll;

/**
 * Gives the fast scroller the section title shown for the row at a position.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}

package com.fensarel.pet.utils;

/**
 * Paging: the lists load PAGE_SIZE rows a page, pages counted from 1.
 */
public class PageUtil {
    private static final int PAGE_SIZE = 10;

    /**
     * The page to load next when size rows are already held: after a part page that is the page past
     * the end, which answers empty, so that no row is loaded twice.
     */
    public static int getPage(int size) {
        return (size + PAGE_SIZE - 1) / PAGE_SIZE + 1;
    }
}

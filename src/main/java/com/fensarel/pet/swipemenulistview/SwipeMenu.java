package com.fensarel.pet.swipemenulistview;

/**
 * The menu that a SwipeMenuCreator fills for a swiped list item.
 */
public class SwipeMenu {
}

package com.fensarel.pet.swipemenulistview;

/**
 * A Simple abstraction for generating a swipe menu.
 */
public interface SwipeMenuCreator {

	/**
	 * Creating the menu that displays when a list view
	 * item is swiped.
	 *
	 * @param menu the menu to fill
	 */
	void create(SwipeMenu menu);

}

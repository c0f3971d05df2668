package com.pelvano.palmwenzhou.sidemenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.pelvano.palmwenzhou.sidemenu.SlidingMenu;

/**
 * The base interface for implementing a SlidingMenu Activity
 */
public interface SlidingActivityBase {

	/**
	 * Set the SlidingMenu layout to a resource id. This is passed to the R.layout.menu_frame by
	 * default unless a SlidingActivityHelper was created and the layout has changed.
	 * 
	 * @param id
	 *            The fragment to set the SlidingMenu frame to
	 */
	public void setBehindContentView(int id);

	/**
	 * Set the SlidingMenu layout to a View. This is placed into the R.id.menu_frame by default
	 * unless a SlidingActivityHelper was created and the layout has changed.
	 * 
	 * @param view
	 *            The View to set the SlidingMenu frame to
	 * @param layoutParams
	 *            LayoutParams for the view
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Set the SlidingMenu layout to a View. This is placed into the R.id.menu_frame by default
	 * unless a SlidingActivityHelper was created and the layout has changed.
	 * 
	 * @param view
	 *            The View to set the SlidingMenu frame to. The LayoutParams are defaulted to
	 *            FILL_PARENT, FILL_PARENT
	 */
	public void setBehindContentView(View view);

	/**
	 * Gets a reference to the SlidingMenu object for this Activity
	 * 
	 * @return The SlidingMenu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Opens the menu and shows it
	 */
	public void showMenu();

	/**
	 * Opens the right (or bottom) menu and shows it. Will default to the regular menu if there is
	 * only one.
	 */
	public void showSecondaryMenu();

	/**
	 * Closes the SlidingMenu and returns the Activity
	 */
	public void showContent();

	/**
	 * Either opens or Closes the SlidingMenu depending on the current state
	 */
	public void toggle();

	/**
	 * Show the ActionBar specific for the SlidingMenu
	 * 
	 * @param enabled
	 *            true if the Actionbar should be shown
	 */
	public void setSlidingActionBarEnabled(boolean enabled);
}

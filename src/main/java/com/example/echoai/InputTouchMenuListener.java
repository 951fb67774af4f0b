/*
 * Turns a popup-menu item click into the start of one of four screens, chosen by comparing the
 * item id with fixed numbers, each started from MainActivity.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

class InputTouchMenuListener implements PopupMenu.OnMenuItemClickListener {
	final InputTouchListener outer;

	InputTouchMenuListener(final InputTouchListener outer) {
		super();
		this.outer = outer;
	}

	/**
	 * Same four-way routing as InputFocusMenuListener, but keyed on a different set of menu item ids.
	 */
	public boolean onMenuItemClick(final MenuItem item) {
		// The id is read once and tested against each literal in turn; the first match wins.
		final int itemId = item.getItemId();
		boolean handled = false;
		if(itemId == 2131230774) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, ProfileActivity.class));
			handled = true;
		}
		else if(itemId == 2131230775) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, DeepThinkActivity.class));
			handled = true;
		}
		else if(itemId == 2131230776) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, WebSearchActivity.class));
			handled = true;
		}
		else if(itemId == 2131230777) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, InfoActivity.class));
			handled = true;
		}
		// Any id outside the four gives false, leaving the click unconsumed so other menu handling
		// can still act on it.
		return handled;
	}
}

/*
 * Starts one of four activities when a popup menu item is clicked, each through an explicit Intent
 * built on the owner's activity. Item ids are compared against literal integers.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

class InputFocusMenuListener implements PopupMenu.OnMenuItemClickListener {
	final InputFocusListener outer;

	InputFocusMenuListener(final InputFocusListener outer) {
		super();
		this.outer = outer;
	}

	/**
	 * Maps four menu item ids to Profile, DeepThink, WebSearch and Info activities.
	 */
	public boolean onMenuItemClick(final MenuItem item) {
		final int itemId = item.getItemId();
		// The flag starts false, so only a matching id reports the click as consumed.
		boolean handled = false;
		// These literals must equal the menu's item ids exactly; an item whose id matches none of
		// them does nothing and is not consumed.
		if(itemId == 2131230768) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, ProfileActivity.class));
			handled = true;
		}
		else if(itemId == 2131230769) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, DeepThinkActivity.class));
			handled = true;
		}
		else if(itemId == 2131230770) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, WebSearchActivity.class));
			handled = true;
		}
		else if(itemId == 2131230771) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, InfoActivity.class));
			handled = true;
		}
		// Any other id returns false, so that item stays unconsumed.
		return handled;
	}
}

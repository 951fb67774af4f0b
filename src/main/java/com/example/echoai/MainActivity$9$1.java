package com.example.echoai;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

class MainActivity$9$1 implements PopupMenu.OnMenuItemClickListener {
	final MainActivity$9 outer;

	MainActivity$9$1(final MainActivity$9 outer) {
		super();
		this.outer = outer;
	}

	/**
	 * Same four-way routing as MainActivity$8$1, but keyed on a different set of menu item ids.
	 */
	public boolean onMenuItemClick(final MenuItem item) {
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
		// Unknown ids return false and the click is not consumed.
		return handled;
	}
}

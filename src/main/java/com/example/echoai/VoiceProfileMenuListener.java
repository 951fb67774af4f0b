/*
 * Popup-menu click handler that opens ProfileActivity from MainActivity when one fixed item id is
 * clicked.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

class VoiceProfileMenuListener implements PopupMenu.OnMenuItemClickListener {
	final VoiceClickListener outer;

	VoiceProfileMenuListener(final VoiceClickListener outer) {
		super();
		this.outer = outer;
	}

	public boolean onMenuItemClick(final MenuItem item) {
		boolean handled = false;
		// Any other id returns false, so the click stays unconsumed for other handling.
		if(item.getItemId() == 2131230764) {
			this.outer.activity.startActivity(new Intent(this.outer.activity, ProfileActivity.class));
			handled = true;
		}
		return handled;
	}
}

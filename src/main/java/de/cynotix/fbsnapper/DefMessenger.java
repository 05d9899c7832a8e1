/*
 * Messenger subclass whose static icon helper ignores both its context and photo arguments and
 * always returns the share drawable.
 */
package de.cynotix.fbsnapper;

import android.content.Context;

/**
 * The notification's default messenger: the share of Messenger.
 */
public class DefMessenger extends Messenger {

	/**
	 * The icon of the notification's default messenger action.
	 */
	public static int getDefaultIcon(Context context, String photoUri) {
		return R.drawable.fb_share;
	}
}

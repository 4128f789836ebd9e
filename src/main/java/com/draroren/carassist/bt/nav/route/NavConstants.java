/*
 * Holds one public integer constant, INTENT_NAV_TIP, shared by the navigation route code.
 */
package com.draroren.carassist.bt.nav.route;

public  class NavConstants {

	public static final int INTENT_NAV_TIP = 10001;
}

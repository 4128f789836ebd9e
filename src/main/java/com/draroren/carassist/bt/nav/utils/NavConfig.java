/*
 * Holds one compile-time switch, useCustomNavUI, fixed at true.
 */
package com.draroren.carassist.bt.nav.utils;

public class NavConfig {
    public static final boolean useCustomNavUI = true;
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.draroren.carassist.bt.company;

public class WakeupSettings_$$ExternalSynthetic0 {}

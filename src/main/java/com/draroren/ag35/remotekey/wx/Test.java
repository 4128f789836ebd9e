/*
 * Declares an empty public class with no fields or methods.
 */
package com.draroren.ag35.remotekey.wx;

public class Test {
}

/*
 * Declares one no-argument callback, goPage, for implementers to supply.
 */
package com.draroren.carassist.bt.common.util.net.devwiki.permission.jumpactivirty;

public interface JumpPermission {
    void goPage();
}

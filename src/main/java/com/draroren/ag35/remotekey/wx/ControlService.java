package com.draroren.ag35.remotekey.wx;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the WeChat control: the WeChat versions it is fitted to (version name to its note) and the contact
 * the user chose by number (1-3, or -1 for none).
 */
public class ControlService {

    /**
     * No version is known here, so every WeChat version counts as not fitted.
     */
    public static final Map<String, String> supportVersion = new HashMap<>();

    public static volatile int chooseIndex = -1;
}

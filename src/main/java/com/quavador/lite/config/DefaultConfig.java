/*
 * Adds no fields or overrides, so it behaves entirely as BaseConfig.
 */
package com.quavador.lite.config;

import com.quavador.lite.BaseConfig;

public final class DefaultConfig extends BaseConfig {
}

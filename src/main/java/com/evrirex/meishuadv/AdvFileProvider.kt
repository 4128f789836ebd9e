/*
 * Declares a FileProvider subclass under its own class name, adding no behaviour.
 */
package com.evrirex.meishuadv

import androidx.core.content.FileProvider

class AdvFileProvider : FileProvider()

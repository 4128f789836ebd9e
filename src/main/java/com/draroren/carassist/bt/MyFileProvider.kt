/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.draroren.carassist.bt

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()

package com.draroren.multimedia

object Utils {

    /**
     * A stable negative id for a track that has no id of its own (e.g. a voice search result),
     * made from its path, so it never clashes with the catalogue's positive ids: -1 to -2^31.
     */
    @JvmStatic
    fun makeNegativeIntegerId(value: String?): Int {
        return -((value ?: "").hashCode() and Int.MAX_VALUE) - 1
    }
}

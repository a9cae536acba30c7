/*
 * Keeps one process-wide, insertion-ordered set of integer positions that callers add, query and
 * clear.
 */
package com.pelnoren.audiobook.model

object FloatingWindowDataSing {
    private val mIds by lazy { LinkedHashSet<Int>() }
    fun add(position: Int) {
        mIds.add(position)
    }

    fun contains(position: Int) = mIds.contains(position)
    fun clearAll() {
        mIds.clear()
    }
}

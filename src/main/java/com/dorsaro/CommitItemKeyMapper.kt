/*
 * Maps a list index to key applied to the commit at that index in items.
 */
package com.dorsaro

import com.dorsaro.git.CommitInfo

class CommitItemKeyMapper(
    val key: (CommitInfo) -> Any, val items: List<CommitInfo>
) : Function1<Int, Any> by {key(items[it])} {}

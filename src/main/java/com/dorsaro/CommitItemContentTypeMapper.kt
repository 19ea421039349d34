/*
 * Maps a list index to contentType applied to the commit at that index in items.
 */
package com.dorsaro

import com.dorsaro.git.CommitInfo

class CommitItemContentTypeMapper(
    val contentType: (CommitInfo) -> Any?, val items: List<CommitInfo>
) : Function1<Int, Any?> by {contentType(items[it])} {}

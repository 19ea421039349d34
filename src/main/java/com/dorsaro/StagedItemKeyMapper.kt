/*
 * Maps a list index to key applied to the file status at that index in items.
 */
package com.dorsaro

import com.dorsaro.git.FileStatus

class StagedItemKeyMapper(
    val key: (FileStatus) -> Any, val items: List<FileStatus>
) : Function1<Int, Any> by {key(items[it])} {}

/*
 * Maps a list index to contentType applied to the file status at that index in items.
 */
package com.dorsaro

import com.dorsaro.git.FileStatus

class UnstagedItemContentTypeMapper(
    val contentType: (FileStatus) -> Any?, val items: List<FileStatus>
) : Function1<Int, Any?> by {contentType(items[it])} {}

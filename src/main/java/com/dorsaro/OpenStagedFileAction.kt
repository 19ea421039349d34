/*
 * Wraps openFile and a FileStatus as a no-argument callback passing its path.
 */
package com.dorsaro

import com.dorsaro.git.FileStatus

internal class OpenStagedFileAction(
    private val openFile: (String) -> Unit,
    private val file: FileStatus
) : Function0<Unit> {
    override fun invoke() { openFile(file.path) }
}

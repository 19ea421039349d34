/*
 * Binds a file's path to stageFile so it runs as a no-argument callback.
 */
package com.dorsaro

import com.dorsaro.git.FileStatus

internal class StageFileAction(
    private val stageFile: (String) -> Unit,
    private val file: FileStatus
) : Function0<Unit> {
    override fun invoke() { stageFile(file.path) }
}

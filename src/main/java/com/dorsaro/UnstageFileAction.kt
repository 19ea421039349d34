/*
 * Binds a file's path to unstageFile so it runs as a no-argument callback.
 */
package com.dorsaro

import com.dorsaro.git.FileStatus

internal class UnstageFileAction(
    private val unstageFile: (String) -> Unit,
    private val file: FileStatus
) : Function0<Unit> {
    override fun invoke() { unstageFile(file.path) }
}

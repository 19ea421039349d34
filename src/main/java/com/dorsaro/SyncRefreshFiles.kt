/*
 * Reads file statuses from the git manager into a Compose state list; on failure the list is
 * emptied only for a not-initialized message, while any other error leaves the old list in place
 * and shows a long toast.
 */
package com.dorsaro

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dorsaro.git.FileStatus
import com.dorsaro.git.GitManager

internal suspend fun refreshFiles(
    gitManager: GitManager,
    resStatusFailed: String,
    context: Context,
    files: MutableState<List<FileStatus>>
) {
    val result = gitManager.getFileStatuses()
    if (result.isSuccess) {
        files.value = result.getOrThrow()
    }
    else {
        val msg = result.exceptionOrNull()?.message
        // A repository that is not set up yet simply has no files to show
        if (msg?.contains("not initialized") == true) {
            files.value = emptyList()
        }
        else {
            // A null message still formats the template, with an empty string as the argument.
            val message = msg ?: ""
            Toast.makeText(
                context,
                resStatusFailed.format(message),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

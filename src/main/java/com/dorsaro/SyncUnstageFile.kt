/*
 * Unstages a single path via the git manager and shows a short toast built from the unstage-failed
 * template when it fails.
 */
package com.dorsaro

import android.content.Context
import android.widget.Toast
import com.dorsaro.git.GitManager

internal suspend fun unstageFile(
    gitManager: GitManager,
    path: String,
    context: Context,
    resUnstageFailed: String,
    refreshAll: () -> Unit
) {
    val result = gitManager.unstage(path)
    if (result.isFailure) {
        val message = result.exceptionOrNull()?.message ?: ""
        Toast.makeText(context, resUnstageFailed.format(message), Toast.LENGTH_SHORT).show()
    }
    // The refresh callback runs after the call regardless of its outcome.
    refreshAll()
}

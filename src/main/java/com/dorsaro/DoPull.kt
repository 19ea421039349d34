/*
 * Initialises the repository, then clones when GitManager reports no remote or pulls otherwise,
 * writing the result or error text into statusMessage. refreshAll runs only when no exception
 * escapes, and isPulling is cleared in finally on every path.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState

import com.dorsaro.git.GitManager

/**
 * Clone (if no remote) or pull from the configured remote URL.
 */
internal suspend fun doPull(
    gitManager: GitManager,
    resInitError: String,
    resCloneSuccess: String,
    resCloneFailed: String,
    resPullFailed: String,
    refreshAll: () -> Unit,
    statusMessage: MutableState<String>,
    repoUrl: MutableState<String>,
    gitToken: MutableState<String>,
    isPulling: MutableState<Boolean>
) {
    try {
        // Initialize the repository
        val initResult = gitManager.initRepo()
        // A failed init skips both clone and pull but still reaches refreshAll.
        if (initResult.isFailure) {
            val err = initResult.exceptionOrNull()?.message ?: ""
            statusMessage.value = String.format(resInitError, err)
        } else if (!gitManager.hasRemote()) {
            // Clone
            val cloneResult = gitManager.cloneRepo(repoUrl.value, gitToken.value)
            statusMessage.value =
                if (cloneResult.isSuccess) resCloneSuccess
                else String.format(resCloneFailed, cloneResult.exceptionOrNull()?.message ?: "")
        } else {
            // Pull
            val pullResult = gitManager.pull(repoUrl.value, gitToken.value)
            // The text a successful pull returns becomes the status; only a failure uses the
            // template.
            statusMessage.value =
                pullResult.getOrNull() ?: String.format(resPullFailed, pullResult.exceptionOrNull()?.message ?: "")
        }

        refreshAll()
    } catch (e: Exception) {
        // A thrown exception puts its message in the status and skips refreshAll.
        statusMessage.value = e.message ?: ""
    } finally {
        isPulling.value = false
    }
}

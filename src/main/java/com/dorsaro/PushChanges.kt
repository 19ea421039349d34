/*
 * Pushes through GitManager with the URL, token, username and email held in the states, then
 * writes either the success text or resPushFailed filled with the error message into statusMessage
 * and calls refreshAll.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState
import com.dorsaro.git.GitManager

internal suspend fun pushChanges(
    gitManager: GitManager,
    resPushFailed: String,
    refreshAll: () -> Unit,
    repoUrl: MutableState<String>,
    gitToken: MutableState<String>,
    gitUsername: MutableState<String>,
    gitEmail: MutableState<String>,
    statusMessage: MutableState<String>,
    isPushing: MutableState<Boolean>
) {
    // An exception thrown by push, fold or refreshAll puts its bare message in statusMessage, and
    // the finally block clears isPushing on every path.
    try {
        val result = gitManager.push(repoUrl.value, gitToken.value, gitUsername.value, gitEmail.value)
        result.fold(
            onSuccess = { statusMessage.value = it },
            onFailure = { e -> statusMessage.value = String.format(resPushFailed, e.message ?: "") }
        )
        refreshAll()
    } catch (e: Exception) {
        statusMessage.value = e.message ?: ""
    } finally { isPushing.value = false }
}

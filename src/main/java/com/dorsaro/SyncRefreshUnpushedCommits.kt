/*
 * Fills the unpushed-commit state from the git manager, using the current values of the URL and
 * token states.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState
import com.dorsaro.git.CommitInfo
import com.dorsaro.git.GitManager

internal suspend fun refreshUnpushedCommits(
    gitManager: GitManager,
    repoUrl: MutableState<String>,
    gitToken: MutableState<String>,
    unpushedCommits: MutableState<List<CommitInfo>>
) {
    if (repoUrl.value.isBlank()) {
        unpushedCommits.value = emptyList()
        return
    }
    val result = gitManager.getUnpushedCommits(
        repoUrl.value,
        gitToken.value
    )
    // A failed lookup is silent and reads as no unpushed commits.
    val unpushed = if (result.isSuccess) result.getOrThrow() else emptyList()
    unpushedCommits.value = unpushed
}

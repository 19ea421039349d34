package com.dorsaro

import androidx.compose.runtime.MutableState
import com.dorsaro.git.CommitInfo
import com.dorsaro.git.GitManager

internal suspend fun refreshUnpushedCommits(
    gitManager: GitManager,
    repoUrlDelegate: MutableState<String>,
    gitTokenDelegate: MutableState<String>,
    unpushedCommitsDelegate: MutableState<List<CommitInfo>>
) {
    // With no repository URL, the list is cleared without asking the git layer.
    if (readRepoUrl(repoUrlDelegate).isBlank()) {
        setUnpushedCommits(unpushedCommitsDelegate, emptyList())
        return
    }
    val result = gitManager.getUnpushedCommits(
        readRepoUrl(repoUrlDelegate),
        readGitToken(gitTokenDelegate)
    )
    // A failed lookup shows as no unpushed commits, with no error toast.
    val unpushed = if (result.isSuccess) result.getOrThrow() else emptyList()
    setUnpushedCommits(unpushedCommitsDelegate, unpushed)
}

private fun readRepoUrl(repoUrlDelegate: MutableState<String>): String = repoUrlDelegate.value

private fun readGitToken(gitTokenDelegate: MutableState<String>): String = gitTokenDelegate.value

private fun setUnpushedCommits(unpushedCommitsDelegate: MutableState<List<CommitInfo>>, commits: List<CommitInfo>) {
    unpushedCommitsDelegate.value = commits
}

/*
 * Commits through GitManager with the trimmed message and the stored name and email, then shows a
 * toast for the outcome. The finally block clears isCommitting and refreshes even if commit
 * throws, so the busy flag never stays set.
 */
package com.dorsaro

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.dorsaro.git.GitManager

/**
 * Commit the staged files with the entered commit message.
 */
internal suspend fun doCommit(
    gitManager: GitManager,
    context: Context,
    resCommitFailed: String,
    refreshAll: () -> Unit,
    isCommitting: MutableState<Boolean>,
    commitMessage: MutableState<String>,
    gitUsername: MutableState<String>,
    gitEmail: MutableState<String>
) {
    isCommitting.value = true
    try {
        // Only surrounding whitespace is trimmed for the commit; the field keeps its untrimmed
        // text unless the commit succeeds.
        val msgText = commitMessage.value.trim()
        val username = gitUsername.value
        val email = gitEmail.value
        val result = gitManager.commit(msgText, username, email)
        if (result.isSuccess) {
            // 提交成功后提示用户
            Toast.makeText(context, R.string.toast_commit_success, Toast.LENGTH_SHORT).show()
            commitMessage.value = ""
        } else {
            // A missing exception message becomes an empty string, so the checks and the template
            // below always get a string.
            val err = result.exceptionOrNull()?.message ?: ""
            // 如果是“没有已暂存的更改”的错误，用专门的提示；否则展示原始 Git 错误信息
            if (err.contains("No staged changes") || err.contains("没有已暂存的更改")) {
                Toast.makeText(context, R.string.toast_no_staged_changes, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, String.format(resCommitFailed, err), Toast.LENGTH_LONG).show()
            }
        }
    } finally {
        isCommitting.value = false
        refreshAll()
    }
}

package com.dorsaro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class GitUsernameCollector(
    private val gitUsernameDelegate: MutableState<String>
) : FlowCollector<String> {
    /**
     * Hands each emitted username, unchanged, to setGitUsername with the held state.
     */
    override suspend fun emit(value: String) {
        setGitUsername(gitUsernameDelegate, value)
    }
}

package com.dorsaro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class GitTokenCollector(private val gitTokenDelegate: MutableState<String>) :
    FlowCollector<String> {
    /**
     * Hands each emitted token, unchanged, to setGitToken with the held state.
     */
    override suspend fun emit(value: String) {
        setGitToken(gitTokenDelegate, value)
    }
}

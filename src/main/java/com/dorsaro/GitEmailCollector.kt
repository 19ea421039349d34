package com.dorsaro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class GitEmailCollector(private val gitEmailDelegate: MutableState<String>) :
    FlowCollector<String> {
    /**
     * Hands each emitted email, unchanged, to setGitEmail with the held state.
     */
    override suspend fun emit(value: String) {
        setGitEmail(gitEmailDelegate, value)
    }
}

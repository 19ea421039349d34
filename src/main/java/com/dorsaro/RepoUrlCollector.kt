package com.dorsaro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes every emitted repo URL, unchanged, into the held Compose state.
 */
internal class RepoUrlCollector(
    private val repoUrlDelegate: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        setRepoUrl(repoUrlDelegate, value)
    }
}

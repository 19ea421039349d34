/*
 * Writes every emitted URL into the repository URL state; in SyncScreen a changed value restarts
 * the repoUrl effect.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class RepoUrlCollector(
    private val repoUrl: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        repoUrl.value = value
    }
}

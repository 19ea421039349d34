/*
 * Writes every value the collected flow emits into the username state, replacing whatever was
 * there before.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class GitUsernameCollector(
    private val gitUsername: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        gitUsername.value = value
    }
}

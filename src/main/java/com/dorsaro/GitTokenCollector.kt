/*
 * Forwards each emitted string into the token state, so the screen holds the latest stored token.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class GitTokenCollector(
    private val gitToken: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        gitToken.value = value
    }
}

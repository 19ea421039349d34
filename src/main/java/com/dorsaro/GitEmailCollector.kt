/*
 * Forwards each emitted string into the email state, so collecting the flow keeps that field
 * current.
 */
package com.dorsaro

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class GitEmailCollector(
    private val gitEmail: MutableState<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        gitEmail.value = value
    }
}

/*
 * Wraps content in Material 3 with the default dark colour scheme and no custom colours, shapes or
 * type.
 */
package com.dorsaro.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** The app's dark Material 3 theme, matching the black screens. */
@Composable
fun dorsaRoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(), content = content)
}

/*
 * Stores edited settings through AppSettings and confirms with a toast. saveAllSettings trims each
 * field and turns failures other than cancellation into a toast; saveDecodedToken saves its text
 * unchanged.
 */
package com.dorsaro

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dorsaro.data.AppSettings
import kotlinx.coroutines.CancellationException

// Persists the edited fields and always clears the saving flag afterwards.
internal suspend fun saveAllSettings(
    settings: AppSettings,
    context: Context,
    app: MyApplication,
    repoUrlInput: MutableState<String>,
    gitUsernameInput: MutableState<String>,
    gitEmailInput: MutableState<String>,
    gitTokenInput: MutableState<String>,
    saving: MutableState<Boolean>
) {
    try {
        // The saves run one after another, so if one throws, the later ones are skipped while
        // earlier ones stay stored: a failing git-info save leaves the new URL saved and the token
        // unsaved.
        settings.saveRepoUrl(repoUrlInput.value.trim())
        settings.saveGitInfo(
            gitUsernameInput.value.trim(),
            gitEmailInput.value.trim()
        )
        settings.saveToken(gitTokenInput.value.trim())
        Toast.makeText(context, R.string.settings_saved, Toast.LENGTH_SHORT).show()
    } catch (e: CancellationException) {
        // A cancelled save, e.g. when the screen closes, is not a failure: it propagates.
        throw e
    } catch (e: Exception) {
        Toast.makeText(
            context,
            app.getString(R.string.settings_save_failed, e.message ?: ""),
            Toast.LENGTH_LONG
        ).show()
    } finally {
        saving.value = false
    }
}

internal suspend fun saveDecodedToken(
    settings: AppSettings,
    decodedText: String,
    context: Context
) {
    // There is no catch here, so a failing save skips the toast and propagates to the caller.
    settings.saveToken(decodedText)
    Toast.makeText(context, R.string.settings_token_recognized, Toast.LENGTH_SHORT).show()
}

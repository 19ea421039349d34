/*
 * Stores the repository URL, Git identity, token and a setup flag in one Preferences DataStore,
 * exposing each as a Flow that re-emits on any change and writing each through suspend edits.
 */
package com.dorsaro.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore for the file named "settings", which every AppSettings instance
 * shares.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class AppSettings(private val context: Context) {

    companion object {
        private val REPO_URL = stringPreferencesKey("repo_url")
        private val GIT_USERNAME = stringPreferencesKey("git_username")
        private val GIT_EMAIL = stringPreferencesKey("git_email")
        private val GIT_TOKEN = stringPreferencesKey("git_token")
        private val SETUP_COMPLETE = booleanPreferencesKey("setup_complete")
    }

    // Missing keys map to an empty string, so an unset value looks the same as a saved empty one.
    val repoUrl: Flow<String> = context.dataStore.data.map { it[REPO_URL] ?: "" }
    val gitUsername: Flow<String> = context.dataStore.data.map { it[GIT_USERNAME] ?: "" }
    val gitEmail: Flow<String> = context.dataStore.data.map { it[GIT_EMAIL] ?: "" }
    val gitToken: Flow<String> = context.dataStore.data.map { it[GIT_TOKEN] ?: "" }
    val setupComplete: Flow<Boolean> = context.dataStore.data.map { it[SETUP_COMPLETE] ?: false }

    suspend fun saveRepoUrl(url: String) {
        context.dataStore.edit { it[REPO_URL] = url }
    }

    // Both keys change in one edit transaction, so collectors never see a new username with an old
    // email.
    suspend fun saveGitInfo(username: String, email: String) {
        context.dataStore.edit {
            it[GIT_USERNAME] = username
            it[GIT_EMAIL] = email
        }
    }

    suspend fun saveToken(token: String) {
        context.dataStore.edit { it[GIT_TOKEN] = token }
    }

    // This class can only set the flag to true, never clear it.
    suspend fun markSetupComplete() {
        context.dataStore.edit { it[SETUP_COMPLETE] = true }
    }
}

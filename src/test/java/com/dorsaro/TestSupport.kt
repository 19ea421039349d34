/*
 * Shared test helpers: the application, string lookup and the notes folder, plus waiting that
 * pumps the main looper and Compose until a condition holds. They also build bare remotes on main
 * and commit to them from separate clones. openSync walks from the settings screen to the sync
 * screen the way a user would. It saves the URL and token, then catches the intent the sync button
 * fires and launches it as its own scenario.
 */
package com.dorsaro

import android.app.Activity
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.eclipse.jgit.api.Git
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * A getter, so each use reads the current test's application.
 */
val app: MyApplication get() = ApplicationProvider.getApplicationContext()

/**
 * Formats with args the way getString does, so str(id, 3) fills a %d with 3.
 */
fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

/**
 * Documents/mdNotes under the shadowed external storage; tests read and write notes here.
 */
val notesDir: File get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "mdNotes")

/** Runs the main looper and Compose until cond holds, or fails after ten seconds. */
fun ComposeTestRule.await(what: String, cond: () -> Boolean) {
    // The deadline is ten seconds; check throws IllegalStateException naming what was awaited.
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Each pass runs posted main-looper tasks (toasts, Main coroutines), lets Compose settle
        // and sleeps 10 ms so background threads can move on.
        shadowOf(Looper.getMainLooper()).idle()
        waitForIdle()
        Thread.sleep(10)
    }
}

/**
 * Substring matching, so "notes" also matches a longer text that contains it.
 */
fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.awaitText(text: String) = await("'$text' on screen") { shows(text) }

/**
 * Only the latest toast counts, so an earlier toast with the same text still satisfies this.
 */
fun ComposeTestRule.awaitToast(text: String) = await("toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

/** Every test starts with these settings, since the settings store outlives one test. */
fun saveSettings(url: String = "", token: String = "", name: String = "", email: String = "") = runBlocking {
    app.appSettings.saveRepoUrl(url)
    app.appSettings.saveGitInfo(name, email)
    app.appSettings.saveToken(token)
}

/** A bare repository on branch main with no commit yet, as a new repository on a host is. */
fun emptyRemote(): File {
    val bare = Files.createTempDirectory("remote").resolve("notes.git").toFile()
    // The initial branch is set to main so pushes with main:main match; the Git handle is closed,
    // and only the folder is returned.
    Git.init().setBare(true).setInitialBranch("main").setDirectory(bare).call().close()
    return bare
}

/** A bare repository on branch main whose first commit holds README.md. */
fun bareRemote(): File = emptyRemote().also { commitToRemote(it, "README.md", "# notes\n") }

/** Commits one file to the remote's main from a clone of its own, as another device would. */
fun commitToRemote(bare: File, path: String, text: String) {
    val work = Files.createTempDirectory("other").toFile()
    Git.cloneRepository().setURI(bare.toURI().toString()).setDirectory(work).call().use { git ->
        git.checkout().setName("main").setOrphan(git.repository.resolve("HEAD") == null).call()
        File(work, path).writeText(text)
        git.add().addFilepattern(path).call()
        git.commit().setMessage("add $path").setAuthor("other", "other@example.com")
            .setCommitter("other", "other@example.com").call()
        // main:main creates the remote branch or moves it forward, and a push that is not a
        // fast-forward is refused.
        git.push().setRefSpecs(org.eclipse.jgit.transport.RefSpec("main:main")).call()
    }
}

/**
 * Starts the app at its launcher, saves url and token on the settings screen and follows its sync
 * button, as a person would; returns the sync screen.
 */
fun ComposeTestRule.openSync(url: String, token: String = "token"): ActivityScenario<SyncActivity> {
    // The notes folder's FileProvider root is external storage, as on a device.
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
    // Empty settings first, so values left by an earlier test never show.
    saveSettings()
    val settings = ActivityScenario.launch(SettingsActivity::class.java)
    awaitText(str(R.string.settings_save))
    onNodeWithText(str(R.string.settings_repo_url_label)).performTextReplacement(url)
    onNodeWithText(str(R.string.settings_token_label)).performTextReplacement(token)
    onNodeWithText(str(R.string.settings_save)).performClick()
    awaitToast(str(R.string.settings_saved))
    onNodeWithText(str(R.string.main_sync)).performClick()
    var activity: Activity? = null
    settings.onActivity { activity = it }
    // The shadow recorded the sync intent without starting it; the settings screen is closed and
    // the intent is launched as its own scenario, which the caller gets to drive and close.
    val intent = shadowOf(activity).nextStartedActivity
    settings.close()
    return ActivityScenario.launch(intent)
}

/*
 * Drives the sync screen against bare repositories in temporary folders, always reaching it
 * through the settings screen with openSync. cloned, editNotes and commitAll build the shared
 * starting states: a fresh clone, three on-disk changes, and one staged and committed change. The
 * tests cover the title, the need for a token, cloning and pulling, staging, commits and their
 * checks, pushing and its failures, and opening changed files. Success texts appear as fixed
 * literals where no string resource is used.
 */
package com.dorsaro

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.eclipse.jgit.api.Git
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class SyncActivityTest {
    @get:Rule val rule = createEmptyComposeRule(Dispatchers.Main)

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * The row is the node with both the path text and a click action, not the bare text inside it.
     */
    private fun row(path: String) = rule.onNode(hasText(path) and hasClickAction())

    /**
     * The per-row stage and unstage icons reuse the stage-all and unstage-all strings as content
     * descriptions, so the parent's path text tells the rows apart.
     */
    private fun rowIcon(path: String, action: Int) =
        rule.onNode(hasContentDescription(str(action)) and hasParent(hasText(path))).performClick()

    /** Opens the sync screen on a fresh clone of a remote that holds README.md and old.md. */
    private fun cloned(token: String = "token"): File {
        val bare = bareRemote()
        commitToRemote(bare, "old.md", "old\n")
        rule.openSync(bare.path, token)
        // Pull on a folder with no clone clones the remote, and the clone toast confirms it.
        click(str(R.string.sync_pull))
        rule.awaitText(str(R.string.toast_clone_success))
        return bare
    }

    /** Changes the clone on disk: a new, a modified and a deleted file; a pull shows them. */
    private fun editNotes() {
        File(notesDir, "new.md").writeText("new\n")
        File(notesDir, "README.md").appendText("more\n")
        File(notesDir, "old.md").delete()
        // Pull refreshes the list; one new, one modified and one deleted file give a count of 3.
        click(str(R.string.sync_pull))
        rule.awaitText(str(R.string.sync_changes_count, 3))
    }

    /** Stages every change, commits it and waits for the commit to be listed as unpushed. */
    private fun commitAll(message: String) {
        click(str(R.string.sync_stage_all))
        // The commit message field is the only node that accepts text on this screen.
        rule.onNode(hasSetTextAction()).performTextReplacement(message)
        click(str(R.string.sync_commit))
        rule.awaitText(str(R.string.sync_unpushed_count, 1))
    }

    @Test fun titleNamesTheRepoAndBackFinishes() {
        // An empty URL and a URL whose last segment is just .git each show their own title; use
        // closes each scenario before the next.
        rule.openSync("").use { rule.awaitText(str(R.string.no_repo_configured)) }
        rule.openSync("https://example.com/.git").use { rule.awaitText(str(R.string.unknown_repo)) }
        var sync: Activity? = null
        rule.openSync("file:///srv/git/journal.git").onActivity { sync = it }
        rule.awaitText("journal")
        // A file URL to a path that doesn't exist leaves the screen disconnected.
        assertTrue(rule.shows(str(R.string.sync_disconnected)))
        // The back button is the clickable sibling of the title text.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("journal"))).performClick()
        rule.await("the activity to finish") { sync!!.isFinishing }
    }

    @Test fun pullClonesThenBringsRemoteCommits() {
        val bare = cloned()
        assertEquals("# notes\n", File(notesDir, "README.md").readText())
        // The test waits for the connection to end before it commits to the remote, so the next
        // pull sees the new commit.
        rule.await("the remote to connect") { !rule.shows(str(R.string.sync_disconnected)) }
        commitToRemote(bare, "todo.md", "- milk\n")
        click(str(R.string.sync_pull))
        rule.awaitText("拉取成功")
        assertEquals("- milk\n", File(notesDir, "todo.md").readText())
    }

    @Test fun pullAndPushNeedAToken() {
        rule.openSync(bareRemote().path, token = "")
        rule.awaitText("notes")
        click(str(R.string.sync_pull))
        rule.awaitToast(str(R.string.toast_config_repo_token_first))
        // The toast check reads only the latest toast, so the test clears it to tell the push
        // refusal from the pull refusal.
        ShadowToast.reset()
        click(str(R.string.sync_push))
        rule.awaitToast(str(R.string.toast_config_repo_token_first))
        // Neither refusal touched the folder: no .git was created.
        assertFalse(File(notesDir, ".git").exists())
    }

    @Test fun changesAreListedAndStagedOneByOneOrAll() {
        cloned()
        assertTrue(rule.shows(str(R.string.sync_no_changes)))
        editNotes()
        row("new.md").assert(hasText(str(R.string.status_untracked)))
        row("README.md").assert(hasText(str(R.string.status_modified)))
        row("old.md").assert(hasText(str(R.string.status_deleted)))
        rowIcon("new.md", R.string.sync_stage_all)
        rule.awaitText(str(R.string.sync_staged_count, 1))
        // Staging a new file turns it from untracked into added.
        row("new.md").assert(hasText(str(R.string.status_added)))
        rowIcon("new.md", R.string.sync_unstage_all)
        rule.awaitText(str(R.string.sync_changes_count, 3))
        // Unstaging returns the count to 3 and keeps new.md on disk.
        assertTrue(File(notesDir, "new.md").exists())
        click(str(R.string.sync_stage_all))
        rule.awaitText(str(R.string.sync_staged_count, 3))
        // A staged deletion still shows as deleted.
        row("old.md").assert(hasText(str(R.string.status_deleted)))
        click(str(R.string.sync_unstage_all))
        rule.awaitText(str(R.string.sync_changes_count, 3))
    }

    @Test fun commitChecksTheMessageAndStagedChangesThenPushes() {
        val bare = cloned()
        val message = rule.onNode(hasSetTextAction())
        click(str(R.string.sync_commit))
        rule.awaitToast(str(R.string.toast_enter_commit_message))
        // The clickable next to the message field that isn't the commit button fills in a default
        // message: a fixed prefix, then a date and time in yyyy-MM-dd HH:mm:ss.
        rule.onNode(hasClickAction() and hasAnySibling(hasSetTextAction()) and !hasText(str(R.string.sync_commit)))
            .performClick()
        rule.await("the default message") {
            Regex("更新笔记 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d").matches(
                message.fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text)
        }
        // A message alone isn't enough; nothing is staged yet, so commit toasts instead.
        click(str(R.string.sync_commit))
        rule.awaitToast(str(R.string.toast_no_staged_changes))
        editNotes()
        commitAll("first note")
        rule.awaitToast(str(R.string.toast_commit_success))
        val head = Git.open(notesDir).use { it.repository.resolve("HEAD").name }
        // The unpushed list shows the first seven characters of the new HEAD, and the message
        // field is cleared after the commit.
        rule.onNodeWithText(head.take(7)).assertExists()
        rule.onNodeWithText("first note").assertExists()
        message.assert(hasText(""))
        assertTrue(rule.shows(str(R.string.sync_no_changes)))
        click(str(R.string.sync_push))
        rule.awaitText("推送成功")
        rule.awaitText(str(R.string.sync_no_unpushed))
        // After the push, the remote's main points at the local HEAD.
        assertEquals(head, Git.open(bare).use { it.repository.resolve("refs/heads/main").name })
    }

    @Test fun pushToAMissingRemoteShowsTheFailure() {
        cloned().deleteRecursively()
        click(str(R.string.sync_push))
        // Formatting the failure text with "" leaves its fixed part; shows matches by substring,
        // so any error detail after it still passes.
        rule.awaitText(str(R.string.toast_push_failed, ""))
    }

    @Test fun aPushThatTheRemoteRejectsShowsTheFailureAndKeepsTheCommitUnpushed() {
        val bare = cloned()
        editNotes()
        commitAll("mine")
        // Another device's commit makes the local main non-fast-forward, so the remote rejects the
        // push.
        commitToRemote(bare, "todo.md", "- milk\n")
        click(str(R.string.sync_push))
        rule.awaitText(str(R.string.toast_push_failed, ""))
        // The rejected commit stays in the unpushed list.
        assertTrue(rule.shows(str(R.string.sync_unpushed_count, 1)))
    }

    @Test fun theFirstPushToAnEmptyRemoteCreatesItsMainBranch() {
        val bare = emptyRemote()
        rule.openSync(bare.path)
        click(str(R.string.sync_pull))
        // Cloning a remote with no commits still succeeds.
        rule.awaitText(str(R.string.toast_clone_success))
        File(notesDir, "first.md").writeText("first\n")
        click(str(R.string.sync_pull))
        rule.awaitText(str(R.string.sync_changes_count, 1))
        commitAll("first note")
        click(str(R.string.sync_push))
        rule.awaitText("推送成功")
        val head = Git.open(notesDir).use { it.repository.resolve("HEAD").name }
        // resolve gives null for a missing ref, so ?.name makes a missing main a failed
        // comparison, not an exception.
        assertEquals(head, Git.open(bare).use { it.repository.resolve("refs/heads/main")?.name })
    }

    @Test fun tappingAChangedFileOpensItOrToastsWhenItIsGone() {
        cloned()
        editNotes()
        row("README.md").performClick()
        // The intent is taken from the application's shadow, where the start was recorded rather
        // than carried out.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.dorsaro.fileprovider/notes/README.md", intent.data.toString())
        assertEquals("text/plain", intent.type)
        // The viewer gets a content Uri under the FileProvider's notes root, typed text/plain,
        // with a read grant.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        row("old.md").performClick()
        // A deleted file can't be opened, so the tap toasts instead.
        rule.awaitToast(str(R.string.toast_file_not_found))
    }
}

/*
 * Checks GitManager on the notes folder in order: folder checks and init, staging and unstaging,
 * committing, and listing unpushed commits. A last test checks the setup flag in AppSettings. Each
 * test runs under Robolectric and awaits the suspending calls in runBlocking.
 */
package com.dorsaro

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorsaro.git.FileState
import com.dorsaro.git.FileStatus
import com.dorsaro.git.GitManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GitManagerTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own GitManager.
     */
    private val git = GitManager(app)

    /**
     * The steps depend on each other: before the folder exists, status fails, and
     * ensureNotesDirectory must answer true both when it creates the folder and when the folder is
     * already there.
     */
    @Test fun notesFolderChecksAndInit() = runBlocking {
        assertFalse(git.notesDirectoryExists())
        assertTrue(git.isNotesDirEmptyExceptGit())
        assertTrue(git.getStatus().isFailure)
        assertTrue(git.ensureNotesDirectory())
        assertTrue(git.ensureNotesDirectory())
        assertTrue(git.notesDirectoryExists())
        assertTrue(git.initRepo().isSuccess)
        // A folder holding only .git still counts as empty, and one file makes it non-empty.
        assertTrue(git.isNotesDirEmptyExceptGit())
        File(notesDir, "a.md").writeText("a")
        assertFalse(git.isNotesDirEmptyExceptGit())
        assertEquals(setOf("a.md"), git.getStatus().getOrThrow().untracked)
    }

    @Test fun unstagingANewFileKeepsItOnDisk() = runBlocking {
        git.initRepo()
        File(notesDir, "a.md").writeText("a")
        git.stage("a.md")
        assertEquals(listOf(FileStatus("a.md", FileState.ADDED, true)), git.getFileStatuses().getOrThrow())
        // Unstaging a file that was never committed turns it back into untracked, and the file
        // stays on disk.
        assertTrue(git.unstage("a.md").isSuccess)
        assertEquals(listOf(FileStatus("a.md", FileState.UNTRACKED, false)), git.getFileStatuses().getOrThrow())
        assertTrue(File(notesDir, "a.md").exists())
    }

    @Test fun commitNeedsStagedChangesAndWithoutRemoteEveryCommitIsUnpushed() = runBlocking {
        git.initRepo()
        // An empty index fails with exactly this message.
        assertEquals("No staged changes", git.commit("empty", "Ann", "ann@example.com").exceptionOrNull()?.message)
        for (name in listOf("a.md", "b.md")) {
            File(notesDir, name).writeText(name)
            git.stageAll()
            // An empty e-mail is accepted, and each pass stages and commits one more file.
            assertEquals("提交成功", git.commit("add $name", "Ann", "").getOrThrow())
        }
        // The URL names no reachable repository, so every local commit counts as unpushed, newest
        // first: b before a.
        val unpushed = git.getUnpushedCommits("/srv/notes.git", "token").getOrThrow()
        assertEquals(listOf("add b.md", "add a.md"), unpushed.map { it.shortMessage })
        // The short hash is seven characters.
        assertEquals(7, unpushed[0].hash.length)
        assertEquals("Ann", unpushed[0].author)
    }

    @Test fun setupCompleteIsStored() = runBlocking {
        assertFalse(app.appSettings.setupComplete.first())
        app.appSettings.markSetupComplete()
        assertTrue(app.appSettings.setupComplete.first())
    }
}

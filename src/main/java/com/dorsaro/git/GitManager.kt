/*
 * Keeps a Git repository of notes in a fixed folder under the device's shared Documents directory,
 * using JGit for repository work and the GitHub REST API to learn a repository's default branch.
 * The suspend operations run on Dispatchers.IO and report their outcome as a Result instead of
 * throwing; those that work on an existing repository open it with Git.open and close it in a
 * finally block. Clone, pull, push and the unpushed-commit listing first resolve a branch name
 * through detectDefaultBranch. They attach token credentials only when both URL and token are
 * non-blank. initRepo or cloneRepo must have created the .git directory first, or the other
 * repository operations return a failure.
 */
package com.dorsaro.git

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.api.MergeResult
import org.eclipse.jgit.api.Status
import org.eclipse.jgit.lib.PersonIdent
import org.eclipse.jgit.transport.RefSpec
import org.eclipse.jgit.transport.RemoteRefUpdate
import org.eclipse.jgit.transport.URIish
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider
import org.json.JSONObject

class GitManager(private val context: Context) {
    
    companion object {
        private const val TAG = "GitManager"
        private const val NOTES_DIR = "mdNotes"
        private const val REMOTE_NAME = "origin"
        private const val DEFAULT_BRANCH_FALLBACK = "main"
        private const val GITHUB_API_BASE = "https://api.github.com/repos"
    }
    
    /**
     * A getter, not a stored field, so the public Documents directory is resolved again on every
     * access; the result is Documents/mdNotes.
     */
    private val notesDir: File
        get() {
            val documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            return File(documentsDir, NOTES_DIR)
        }
    
    private val gitDir: File
        get() = File(notesDir, ".git")
    
    private fun getCredentials(repoUrl: String, token: String): UsernamePasswordCredentialsProvider? {
        if (repoUrl.isBlank() || token.isBlank()) return null
        val uri = URIish(repoUrl)
        val username = uri.user ?: "token"
        return UsernamePasswordCredentialsProvider(username, token)
    }
    
    /**
     * Blank name or email become the same placeholder values that commit and push write into the
     * repository config.
     */
    private fun getPersonIdent(username: String, email: String): PersonIdent {
        return PersonIdent(
            username.ifBlank { "User" },
            email.ifBlank { "user@example.com" }
        )
    }
    
    /**
     * Runs on the IO dispatcher because the lookup blocks on a network request. Any null result
     * becomes "main", so each remote operation costs one HTTP request and silently uses "main" for
     * non-GitHub URLs.
     */
    private suspend fun detectDefaultBranch(repoUrl: String, token: String): String =
        withContext(Dispatchers.IO) {
            fetchGitHubDefaultBranch(repoUrl, token) ?: DEFAULT_BRANCH_FALLBACK
        }
    
    /**
     * Returns null when the URL is not a GitHub repository, the response is not 200, or anything
     * throws. The token is sent as a Bearer header only when it is non-blank.
     */
    private fun fetchGitHubDefaultBranch(repoUrl: String, token: String): String? {
        val (owner, repo) = parseGitHubRepo(repoUrl) ?: return null
        var connection: HttpURLConnection? = null
        return try {
            val apiUrl = URL("$GITHUB_API_BASE/$owner/$repo")
            connection = apiUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/vnd.github+json")
            connection.setRequestProperty("X-GitHub-Api-Version", "2022-11-28")
            if (token.isNotBlank()) {
                connection.setRequestProperty("Authorization", "Bearer $token")
            }
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // A non-200 code is logged and turned into null, which detectDefaultBranch replaces
            // with the fallback.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "GitHub API returned ${connection.responseCode}")
                return null
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            // optString yields the fallback when the field is absent, so a body without
            // "default_branch" gives "main"; takeIf turns a blank value into null.
            json.optString("default_branch", DEFAULT_BRANCH_FALLBACK).takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch GitHub default branch", e)
            null
        } finally {
            // Runs on every path, including the early return for a non-200 response.
            connection?.disconnect()
        }
    }
    
    private fun parseGitHubRepo(repoUrl: String): Pair<String, String>? {
        return try {
            val uri = URIish(repoUrl)
            val host = uri.host ?: return null
            if (!host.equals("github.com", ignoreCase = true)) return null
            val path = (uri.path ?: return null)
                .removePrefix("/")
                .removePrefix(":")
                .removeSuffix(".git")
            val parts = path.split("/").filter { it.isNotBlank() }
            if (parts.size >= 2) parts[0] to parts[1] else null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse GitHub repo URL", e)
            null
        }
    }
    
    /**
     * Only the presence of a .git directory is checked; its contents are not validated.
     */
    fun isRepoInitialized(): Boolean = gitDir.exists() && gitDir.isDirectory
    
    fun notesDirectoryExists(): Boolean = notesDir.exists() && notesDir.isDirectory
    
    /**
     * True when the folder is missing, cannot be listed (listFiles returns null), is empty, or
     * holds only .git; any other entry, hidden or not, makes it false.
     */
    fun isNotesDirEmptyExceptGit(): Boolean {
        if (!notesDir.exists()) return true
        val files = notesDir.listFiles() ?: return true
        return files.isEmpty() || (files.size == 1 && files[0].name == ".git")
    }
    
    fun ensureNotesDirectory(): Boolean {
        // mkdirs returns false when the folder already exists, so the exists() check lets an
        // existing folder count as success.
        return notesDir.mkdirs() || notesDir.exists()
    }
    
    suspend fun initRepo(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!ensureNotesDirectory()) {
                return@withContext Result.failure(Exception("Cannot create notes directory"))
            }
            
            if (!isRepoInitialized()) {
                // Creates .git inside the existing folder; files already there stay untracked.
                // close releases the repository handle.
                Git.init().setDirectory(notesDir).call().close()
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to init repo", e)
            Result.failure(e)
        }
    }
    
    suspend fun cloneRepo(repoUrl: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!ensureNotesDirectory()) {
                return@withContext Result.failure(Exception("Cannot create notes directory"))
            }
            
            // Only .git is deleted; the note files in notesDir stay where they are.
            if (isRepoInitialized()) {
                gitDir.deleteRecursively()
            }
            
            // The branch is resolved before cloning so setBranch checks out the remote's default
            // branch, or "main" for non-GitHub URLs.
            val branch = detectDefaultBranch(repoUrl, token)
            val credentials = getCredentials(repoUrl, token)
            val cloneCommand = Git.cloneRepository()
                .setURI(repoUrl)
                .setDirectory(notesDir)
                .setBranch(branch)
                .setRemote(REMOTE_NAME)
            
            credentials?.let { cloneCommand.setCredentialsProvider(it) }
            cloneCommand.call().close()
            
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clone repo", e)
            Result.failure(e)
        }
    }
    
    suspend fun getStatus(): Result<Status> = withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                val status = git.status().call()
                Result.success(status)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get status", e)
            Result.failure(e)
        }
    }
    
    /**
     * A path can appear twice. For example, a file staged and then edited again is in both changed
     * and modified, giving a staged and an unstaged MODIFIED entry. sortedBy is stable, so such
     * pairs end up adjacent with the staged entry first.
     */
    suspend fun getFileStatuses(): Result<List<FileStatus>> = withContext(Dispatchers.IO) {
        try {
            val statusResult = getStatus()
            if (statusResult.isFailure) {
                // exceptionOrNull is non-null whenever isFailure is true, so the original failure
                // is passed on unchanged.
                return@withContext Result.failure(statusResult.exceptionOrNull()!!)
            }
            
            val status = statusResult.getOrThrow()
            val files = mutableListOf<FileStatus>()
            
            // Staged files
            status.added.forEach { files.add(FileStatus(it, FileState.ADDED, true)) }
            status.changed.forEach { files.add(FileStatus(it, FileState.MODIFIED, true)) }
            status.removed.forEach { files.add(FileStatus(it, FileState.DELETED, true)) }
            
            // Unstaged files
            status.modified.forEach { files.add(FileStatus(it, FileState.MODIFIED, false)) }
            status.missing.forEach { files.add(FileStatus(it, FileState.DELETED, false)) }
            status.untracked.forEach { files.add(FileStatus(it, FileState.UNTRACKED, false)) }
            
            // Conflicts
            status.conflicting.forEach { files.add(FileStatus(it, FileState.CONFLICT, false)) }
            
            Result.success(files.sortedBy { it.path })
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get file statuses", e)
            Result.failure(e)
        }
    }
    
    suspend fun stage(path: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                // The path is relative to notesDir, and whether it exists in the working tree
                // decides the action. A deleted file is staged as a removal through rm; an
                // existing one is staged through add.
                val file = File(notesDir, path)
                if (file.exists()) {
                    git.add().addFilepattern(path).call()
                } else {
                    git.rm().addFilepattern(path).call()
                }
                Result.success(Unit)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stage $path", e)
            Result.failure(e)
        }
    }
    
    suspend fun stageAll(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                // add "." stages new/modified files; rm for deleted files
                git.add().addFilepattern(".").call()
                // Status is read after the add, so missing lists exactly the deleted paths that
                // add left unstaged. Each of them is removed with its own rm call.
                val status = git.status().call()
                status.missing.forEach { path ->
                    git.rm().addFilepattern(path).call()
                }
                Result.success(Unit)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stage all", e)
            Result.failure(e)
        }
    }
    
    suspend fun unstage(path: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                val status = git.status().call()
                
                // A newly added path has no HEAD version to reset to. It is dropped from the index
                // with the cached flag, which leaves the working file. Any other path has its
                // index entry reset to the HEAD version.
                if (status.added.contains(path)) {
                    git.rm().addFilepattern(path).setCached(true).call()
                } else {
                    git.reset().addPath(path).call()
                }
                
                Result.success(Unit)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unstage $path", e)
            Result.failure(e)
        }
    }
    
    suspend fun unstageAll(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                // A reset with no paths and no mode moves the index back to HEAD and leaves the
                // working tree untouched.
                git.reset().call()
                Result.success(Unit)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unstage all", e)
            Result.failure(e)
        }
    }
    
    suspend fun commit(message: String, username: String, email: String): Result<String> = 
        withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                val status = git.status().call()
                // Only index-side changes count; unstaged edits alone give "No staged changes".
                // The early return still passes through the finally that closes git.
                if (status.added.isEmpty() && status.changed.isEmpty() && status.removed.isEmpty()) {
                    return@withContext Result.failure(Exception("No staged changes"))
                }
                
                // Set user info
                git.repository.config.setString("user", null, "name", username.ifBlank { "User" })
                git.repository.config.setString("user", null, "email", email.ifBlank { "user@example.com" })
                val ident = getPersonIdent(username, email)
                
                git.commit()
                    .setAuthor(ident)
                    .setCommitter(ident)
                    .setMessage(message)
                    .call()
                
                Result.success("提交成功")
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to commit", e)
            Result.failure(e)
        }
    }
    
    suspend fun pull(repoUrl: String, token: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                // Pull uses the URL already configured for origin; repoUrl only feeds branch
                // detection and credentials.
                val branch = detectDefaultBranch(repoUrl, token)
                
                val credentials = getCredentials(repoUrl, token)
                val pull = git.pull()
                    .setRemote(REMOTE_NAME)
                    .setRemoteBranchName(branch)
                credentials?.let { pull.setCredentialsProvider(it) }
                
                val result = pull.call()
                
                // The suffix is added only when the merge status is ALREADY_UP_TO_DATE;
                // mergeResult is null when the pull rebased, and then no suffix is added. An
                // unsuccessful pull, such as a merge with conflicts, still returns Result.success
                // carrying the failure text.
                val message = if (result.isSuccessful) {
                    "拉取成功" + if (result.mergeResult?.mergeStatus == MergeResult.MergeStatus.ALREADY_UP_TO_DATE) "：已是最新" else ""
                } else {
                    "拉取失败"
                }
                Result.success(message)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to pull", e)
            Result.failure(e)
        }
    }
    
    suspend fun push(repoUrl: String, token: String, username: String, email: String): Result<String> =
        withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("仓库未初始化"))
            }
            if (repoUrl.isBlank()) {
                return@withContext Result.failure(Exception("请先在设置中配置仓库 URL"))
            }
            val git = Git.open(notesDir)
            try {
                // onFailure takes an inline lambda, so return@withContext ends the whole push, and
                // the finally block still closes git.
                ensureRemote(git, repoUrl).onFailure {
                    return@withContext Result.failure(it)
                }
                
                // Set user info for committer
                git.repository.config.setString("user", null, "name", username.ifBlank { "User" })
                git.repository.config.setString("user", null, "email", email.ifBlank { "user@example.com" })
                
                val branch = detectDefaultBranch(repoUrl, token)
                // Pushes the current local branch to the remote default branch. For example,
                // "master" and "main" give "refs/heads/master:refs/heads/main".
                val refSpec = RefSpec("${git.repository.fullBranch}:refs/heads/$branch")
                val credentials = getCredentials(repoUrl, token)
                val push = git.push()
                    .setRemote(REMOTE_NAME)
                    .setRefSpecs(refSpec)
                credentials?.let { push.setCredentialsProvider(it) }
                
                // A ref that the remote rejects is reported as a failure, not as success.
                val rejected = push.call().flatMap { it.remoteUpdates }
                    .filter { it.status != RemoteRefUpdate.Status.OK && it.status != RemoteRefUpdate.Status.UP_TO_DATE }
                if (rejected.isNotEmpty()) {
                    // Lists each rejected ref as "name: STATUS", joined with ", ", for example
                    // "refs/heads/main: REJECTED_NONFASTFORWARD".
                    return@withContext Result.failure(Exception(rejected.joinToString { "${it.remoteName}: ${it.status}" }))
                }
                Result.success("推送成功")
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to push", e)
            Result.failure(e)
        }
    }
    
    /**
     * If a remote named origin exists, it succeeds without comparing its URL to repoUrl; other
     * remote names are ignored. Errors are wrapped with a message prefix and keep the original as
     * cause.
     */
    private fun ensureRemote(git: Git, repoUrl: String): Result<Unit> {
        return try {
            val remotes = git.repository.config.getSubsections("remote")
            if (remotes.contains(REMOTE_NAME)) {
                return Result.success(Unit)
            }
            git.remoteAdd()
                .setName(REMOTE_NAME)
                .setUri(URIish(repoUrl))
                .call()
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to ensure remote", e)
            Result.failure(Exception("添加远程仓库失败：${e.message}", e))
        }
    }
    
    /**
     * Lists commits reachable from HEAD but not from the remote-tracking ref. That ref only moves
     * on clone, fetch or pull, so the answer reflects the last known remote state. If the ref is
     * missing, because nothing was fetched or the tracking branch has another name, the full
     * history is returned.
     */
    suspend fun getUnpushedCommits(repoUrl: String, token: String): Result<List<CommitInfo>> =
        withContext(Dispatchers.IO) {
        try {
            if (!isRepoInitialized()) {
                return@withContext Result.failure(Exception("Repo not initialized"))
            }
            val git = Git.open(notesDir)
            try {
                val branch = detectDefaultBranch(repoUrl, token)
                
                val remoteBranch = git.repository.findRef("refs/remotes/$REMOTE_NAME/$branch")
                val log = git.log()
                if (remoteBranch != null) {
                    log.not(remoteBranch.objectId)
                }
                
                val commits = log.call()
                    .map { commit ->
                        CommitInfo(
                            commit.name.take(7),
                            commit.shortMessage ?: "",
                            commit.authorIdent?.name ?: "",
                            commit.authorIdent?.`when` ?: Date()
                        )
                    }
                
                Result.success(commits)
            } finally {
                git.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get unpushed commits", e)
            Result.failure(e)
        }
    }
    
    suspend fun getRepoName(repoUrl: String): String = withContext(Dispatchers.IO) {
        repoUrl.trimEnd('/').substringAfterLast('/').removeSuffix(".git")
    }
    
    fun getFilePath(relativePath: String): File {
        // The path is not checked for existence or for staying inside notesDir.
        return File(notesDir, relativePath)
    }
    
    /**
     * True when the repository config has at least one remote section. Any failure, including a
     * missing repository, gives false. This runs on the caller's thread.
     */
    fun hasRemote(): Boolean {
        return try {
            val git = Git.open(notesDir)
            val remotes = try {
                git.repository.config.getSubsections("remote")
            } finally {
                git.close()
            }
            remotes.isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }
}

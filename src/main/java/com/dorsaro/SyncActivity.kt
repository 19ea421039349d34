/*
 * Builds the sync screen for a local Git working copy. Four flow collectors copy the stored
 * repository URL, name, email and token into Compose state; each change of repoUrl re-resolves the
 * title and calls refreshAll, which reloads the remote flag, the changed files and the unpushed
 * commits. User actions are local functions that check their preconditions, launch a coroutine on
 * the composition scope and hand the state holders to top-level helpers, passing ::refreshAll so
 * the lists can be reloaded afterwards. Pull and push raise their busy flags here before
 * launching, which disables their buttons until the flag is lowered.
 */
package com.dorsaro

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.dorsaro.git.CommitInfo
import com.dorsaro.git.FileState
import com.dorsaro.git.FileStatus
import com.dorsaro.git.GitManager
import com.dorsaro.ui.theme.dorsaRoTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Hosts SyncScreen under the app theme; the back action just finishes this activity.
 */
class SyncActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            dorsaRoTheme {
                SyncScreen(onBack = { finish() })
            }
        }
    }
}

/**
 * Everything the screen shows lives in remembered MutableState, so it survives recomposition but
 * not recreation of the activity, since remember is not rememberSaveable.
 */
@Composable
fun SyncScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The cast throws ClassCastException if the application object is not a MyApplication.
    val settings = (ctx.applicationContext as MyApplication).appSettings
    // Not wrapped in remember, so each recomposition constructs a fresh GitManager from the
    // context.
    val git = GitManager(ctx)

    // Localized strings (composable access)
    val sToastStatusFailed = stringResource(R.string.toast_status_failed)
    val sRepoUnknown = stringResource(R.string.unknown_repo)
    val sNoRepo = stringResource(R.string.no_repo_configured)
    val sCommitDefault = stringResource(R.string.sync_commit_message_default_prefix)
    val sToastStageFailed = stringResource(R.string.toast_stage_failed)
    val sToastUnstageFailed = stringResource(R.string.toast_unstage_failed)
    val sToastCommitFailed = stringResource(R.string.toast_commit_failed)
    val sToastInitError = stringResource(R.string.toast_init_error)
    val sToastCloneSuccess = stringResource(R.string.toast_clone_success)
    val sToastCloneFailed = stringResource(R.string.toast_clone_failed)
    val sToastPullFailed = stringResource(R.string.toast_pull_failed)
    val sToastPushFailed = stringResource(R.string.toast_push_failed)
    // Used later as a format string, with the exception message as its single argument.
    val sToastCannotOpenFile = stringResource(R.string.toast_cannot_open_file)

    // Each ...Delegate is kept as a MutableState object so it can be handed to collectors and
    // top-level helpers that write .value; the by-properties are shorthand over the same state.
    val repoUrlDelegate = remember { mutableStateOf("") }
    val repoUrl by repoUrlDelegate
    val gitUsernameDelegate = remember { mutableStateOf("") }
    val gitEmailDelegate = remember { mutableStateOf("") }
    val gitTokenDelegate = remember { mutableStateOf("") }
    val gitToken by gitTokenDelegate
    val filesDelegate = remember { mutableStateOf<List<FileStatus>>(emptyList()) }
    val files by filesDelegate
    val unpushedDelegate = remember { mutableStateOf<List<CommitInfo>>(emptyList()) }
    var unpushed by unpushedDelegate
    var repoName by remember { mutableStateOf("") }
    // Starts true so the disconnected label stays hidden until refreshAll has asked
    // git.hasRemote().
    var hasRemote by remember { mutableStateOf(true) }

    val commitMsgDelegate = remember { mutableStateOf("") }
    var commitMsg by commitMsgDelegate
    val isPullingDelegate = remember { mutableStateOf(false) }
    var isPulling by isPullingDelegate
    val isPushingDelegate = remember { mutableStateOf(false) }
    var isPushing by isPushingDelegate
    val isCommittingDelegate = remember { mutableStateOf(false) }
    val isCommitting by isCommittingDelegate
    val statusMsgDelegate = remember { mutableStateOf("") }
    var statusMsg by statusMsgDelegate

    // Load settings
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collection starts once and runs until the screen leaves
        // composition. collect only returns when its flow completes, so two collects in one effect
        // would stall the second behind the first; each flow gets its own effect.
        settings.repoUrl.collect(RepoUrlCollector(repoUrlDelegate))
    }
    LaunchedEffect(Unit) {
        settings.gitUsername.collect(GitUsernameCollector(gitUsernameDelegate))
    }
    LaunchedEffect(Unit) {
        settings.gitEmail.collect(GitEmailCollector(gitEmailDelegate))
    }
    LaunchedEffect(Unit) {
        settings.gitToken.collect(GitTokenCollector(gitTokenDelegate))
    }

    // The inner call has more arguments, so it resolves to the top-level suspend refreshFiles
    // rather than back to this local function.
    fun refreshFiles() {
        scope.launch { refreshFiles(git, sToastStatusFailed, ctx, filesDelegate) }
    }

    fun refreshUnpushed() {
        scope.launch {
            // repoUrl and gitToken are read when the coroutine runs; without both, the list is
            // cleared instead of queried. For example, after the token is removed, the unpushed
            // section shows its empty header.
            if (repoUrl.isNotBlank() && gitToken.isNotBlank()) {
                refreshUnpushedCommits(git, repoUrlDelegate, gitTokenDelegate, unpushedDelegate)
            } else {
                unpushed = emptyList()
            }
        }
    }

    // The two refreshes are separate coroutines, so they can finish in either order. A clone or
    // pull can add the remote, so hasRemote is read again too.
    fun refreshAll() { hasRemote = git.hasRemote(); refreshFiles(); refreshUnpushed() }

    // Resolve repo name
    LaunchedEffect(repoUrl) {
        // The effect restarts on every repoUrl change, cancelling a run still in progress. On
        // first composition repoUrl is still empty, so the title shows the no-repo text until the
        // stored URL arrives and the effect runs again.
        repoName = if (repoUrl.isNotBlank()) {
            val name = git.getRepoName(repoUrl)
            // A blank name from getRepoName falls back to the unknown-repo text rather than an
            // empty title.
            if (name.isBlank()) sRepoUnknown else name
        } else sNoRepo
        // Runs for both the empty and the configured URL, after the title is set, so the files and
        // the remote flag load on entering the screen.
        refreshAll()
    }

    fun insertDateStamp() {
        // Overwrites any text already typed with the default prefix followed by the current local
        // time in yyyy-MM-dd HH:mm:ss form.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()).format(Date())
        commitMsg = sCommitDefault + now
    }

    // The four stage and unstage wrappers differ only in the helper and the failure text. Each
    // passes ::refreshAll, a reference to the local function, so the helper can reload state after
    // the change.
    fun stageFile(path: String) {
        scope.launch {
            stageFile(git, path, ctx, sToastStageFailed, ::refreshAll)
        }
    }
    fun unstageFile(path: String) {
        scope.launch {
            unstageFile(git, path, ctx, sToastUnstageFailed, ::refreshAll)
        }
    }
    fun stageAll() {
        scope.launch {
            stageAll(git, ctx, sToastStageFailed, ::refreshAll)
        }
    }
    fun unstageAll() {
        scope.launch {
            unstageAll(git, ctx, sToastUnstageFailed, ::refreshAll)
        }
    }

    fun doCommit() {
        // A message of only spaces counts as blank, so it is rejected with a toast before any
        // coroutine starts.
        if (commitMsg.isBlank()) { Toast.makeText(ctx, R.string.toast_enter_commit_message, Toast.LENGTH_SHORT).show(); return }
        scope.launch {
            // isCommitting is never written in this screen; its delegate goes to the helper
            // together with commitMsg and the identity fields, so only the helper can change the
            // busy flag or the message.
            doCommit(git, ctx, sToastCommitFailed, ::refreshAll, isCommittingDelegate, commitMsgDelegate,
                gitUsernameDelegate, gitEmailDelegate)
        }
    }

    fun doPull() {
        // The Pull button only checks repoUrl, so a missing token is caught here and reported with
        // a long toast instead of launching.
        if (repoUrl.isBlank() || gitToken.isBlank()) {
            Toast.makeText(ctx, R.string.toast_config_repo_token_first, Toast.LENGTH_LONG).show(); return
        }
        // Raised before launching, so the button disables at once and a second tap cannot start
        // another pull; statusMsg is cleared so an old result is not shown. Nothing here lowers
        // isPulling; only the helper holding isPullingDelegate can.
        isPulling = true; statusMsg = ""
        scope.launch {
            // With no remote yet, the repository is initialised and cloned instead of pulled.
            doPull(git, sToastInitError, sToastCloneSuccess, sToastCloneFailed, sToastPullFailed, ::refreshAll,
                statusMsgDelegate, repoUrlDelegate, gitTokenDelegate, isPullingDelegate)
        }
    }

    fun doPush() {
        if (repoUrl.isBlank() || gitToken.isBlank()) {
            Toast.makeText(ctx, R.string.toast_config_repo_token_first, Toast.LENGTH_LONG).show(); return
        }
        // Same pattern as pull: the flag is raised here, and only pushChanges, which holds
        // isPushingDelegate, can lower it.
        isPushing = true; statusMsg = ""
        scope.launch {
            pushChanges(git, sToastPushFailed, ::refreshAll, repoUrlDelegate, gitTokenDelegate, gitUsernameDelegate,
                gitEmailDelegate, statusMsgDelegate, isPushingDelegate)
        }
    }

    fun openFile(relPath: String) {
        try {
            // If the returned file is missing, for example a deleted entry, only the not-found
            // toast is shown and no intent is built.
            val file = git.getFilePath(relPath)
            if (!file.exists()) {
                Toast.makeText(ctx, R.string.toast_file_not_found, Toast.LENGTH_SHORT).show()
                return
            }
            // getUriForFile needs a FileProvider declared with authority packageName plus
            // .fileprovider whose paths cover this file; otherwise it throws
            // IllegalArgumentException, which the catch turns into a toast.
            val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "text/markdown")
                // Grants the receiving app read access to the content URI, which it could not
                // otherwise open.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // When no app claims text/markdown, the type is switched to text/plain; if nothing
            // handles that either, startActivity throws and the catch reports it.
            if (intent.resolveActivity(ctx.packageManager) == null) {
                intent.setDataAndType(uri, "text/plain")
            }
            ctx.startActivity(intent)
        } catch (e: Exception) {
            // A null exception message becomes an empty string in the format argument.
            Toast.makeText(ctx, String.format(sToastCannotOpenFile, e.message ?: ""), Toast.LENGTH_SHORT).show()
        }
    }

    // Each entry lands in exactly one list by its staged flag, so hasNoChanges is true just when
    // files is empty.
    val stagedFiles = files.filter { it.staged }
    val unstagedFiles = files.filter { !it.staged }
    val hasNoChanges = stagedFiles.isEmpty() && unstagedFiles.isEmpty()

    Scaffold(
        topBar = { TopAppBar(
            title = { Text(repoName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) } },
            actions = {
                if (!hasRemote) Text(stringResource(R.string.sync_disconnected), color = Color.Gray, fontSize = 12.sp,
                    modifier = Modifier.padding(end = 8.dp))
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
        ) },
        bottomBar = {
            Surface(color = Color(0xFF1A1A1A), tonalElevation = 0.dp) {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Enabled whenever a URL is set and no pull is running; the token check is
                    // left to doPull so the user gets a message rather than a dead button.
                    Button(
                        onClick = { doPull() },
                        modifier = Modifier.weight(1f).height(52.dp),
                        enabled = !isPulling && repoUrl.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black,
                            disabledContainerColor = Color.DarkGray, disabledContentColor = Color.Gray),
                        shape = MaterialTheme.shapes.medium
                    ) {
                        // While busy, the spinner replaces the icon and label; the button width
                        // stays set by its weight.
                        if (isPulling) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp)
                        else { Icon(Icons.Default.Download, null, modifier = Modifier.size(20.dp)); Spacer(Modifier.width(6.dp)); Text(stringResource(R.string.sync_pull), fontWeight = FontWeight.Medium) }
                    }
                    Button(
                        onClick = { doPush() },
                        modifier = Modifier.weight(1f).height(52.dp),
                        enabled = !isPushing && repoUrl.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF90CAF9), contentColor = Color(0xFF003258),
                            disabledContainerColor = Color.DarkGray, disabledContentColor = Color.Gray),
                        shape = MaterialTheme.shapes.medium
                    ) {
                        if (isPushing) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF003258), strokeWidth = 2.dp)
                        else { Icon(Icons.Default.Upload, null, modifier = Modifier.size(20.dp)); Spacer(Modifier.width(6.dp)); Text(stringResource(R.string.sync_push), fontWeight = FontWeight.Medium) }
                    }
                }
            }
        },
        containerColor = Color.Black
    ) { p ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(p).background(Color.Black)
        ) {
            // The status line is added only for non-blank text, so clearing statusMsg removes the
            // item.
            if (statusMsg.isNotBlank()) {
                item {
                    // The colour is chosen from the text alone: the text counts as an error when
                    // it contains one of three markers, matched case-sensitively. For example,
                    // text containing only "ERROR" still shows green.
                    val isErr = statusMsg.contains("失败") || statusMsg.contains("Error") || statusMsg.contains("error")
                    Text(statusMsg, color = if (isErr) Color(0xFFEF5350) else Color(0xFF66BB6A),
                        fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
                }
            }

            item {
                Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = commitMsg, onValueChange = { commitMsg = it },
                            modifier = Modifier.weight(1f),
                            label = { Text(stringResource(R.string.sync_commit_message_hint)) },
                            minLines = 2,
                            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                                focusedBorderColor = Color(0xFF90CAF9), unfocusedBorderColor = Color.DarkGray, cursorColor = Color.White)
                        )
                        IconButton(onClick = { insertDateStamp() }, modifier = Modifier.size(48.dp).padding(top = 8.dp),
                            colors = IconButtonDefaults.iconButtonColors(containerColor = Color(0xFF2A2A2A), contentColor = Color.White)) {
                            Icon(Icons.Default.Add, null)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Only isCommitting disables this button; an empty message is still let
                    // through to doCommit, which answers with a toast.
                    Button(
                        onClick = { doCommit() },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        enabled = !isCommitting,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black,
                            disabledContainerColor = Color.DarkGray, disabledContentColor = Color.Gray),
                        shape = MaterialTheme.shapes.medium
                    ) {
                        if (isCommitting) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp)
                        else Text(stringResource(R.string.sync_commit), fontWeight = FontWeight.Medium)
                    }
                }
            }

            // Unpushed commits section
            item {
                // The empty action label hides the header's button, so this header is text only;
                // the count variant formats unpushed.size into the string.
                SectionHeader(
                    if (unpushed.isEmpty()) stringResource(R.string.sync_no_unpushed) else stringResource(R.string.sync_unpushed_count, unpushed.size),
                    "", {}
                )
            }
            // An empty list still gets a spacer item, so the sections below keep their gap.
            if (unpushed.isEmpty()) {
                item {
                    Spacer(Modifier.height(8.dp))
                }
            } else {
                // Keys carry a per-section prefix because LazyColumn rejects duplicate keys. A
                // path listed both staged and unstaged still gets two distinct keys, and a commit
                // hash cannot collide with a path.
                items(unpushed, key = { "unpushed_${it.hash}" }) { commit -> CommitRow(commit) }
            }

            // Working directory changes
            if (hasNoChanges) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(stringResource(R.string.sync_no_changes), color = Color.Gray, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                            Spacer(Modifier.height(8.dp))
                            // The hint depends on repoUrl: with no URL set, the user is pointed to
                            // configuration, otherwise to syncing.
                            Text(if (repoUrl.isBlank()) stringResource(R.string.sync_configure_hint)
                            else stringResource(R.string.sync_click_to_sync_hint), color = Color.DarkGray, fontSize = 14.sp)
                        }
                    }
                }
            }
            if (stagedFiles.isNotEmpty()) {
                // ::unstageAll refers to the local wrapper, which launches its own coroutine; the
                // non-blank label makes the header show its button.
                item { SectionHeader(stringResource(R.string.sync_staged_count, stagedFiles.size), stringResource(R.string.sync_unstage_all), ::unstageAll) }
                // Tapping the row opens the file, while the row's icon button unstages it.
                items(stagedFiles, key = { "staged_${it.path}" }) { f -> FileRow(f, { unstageFile(f.path) }, { openFile(f.path) }) }
            }
            if (unstagedFiles.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.sync_changes_count, unstagedFiles.size), stringResource(R.string.sync_stage_all), ::stageAll) }
                items(unstagedFiles, key = { "unstaged_${it.path}" }) { f -> FileRow(f, { stageFile(f.path) }, { openFile(f.path) }) }
            }
        }
    }
}

/**
 * Title on the left and, only when actionLabel is non-blank, a text button on the right that calls
 * onAction.
 */
@Composable
private fun SectionHeader(title: String, actionLabel: String, onAction: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color.Gray, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        if (actionLabel.isNotBlank()) TextButton(onAction, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) { Text(actionLabel, color = Color(0xFF90CAF9), fontSize = 12.sp) }
    }
}

/**
 * Shows the state letter in its state colour, then the path, then an icon button whose icon
 * follows staged: minus to unstage, plus to stage. Tapping elsewhere on the row calls onOpen.
 */
@Composable
internal fun FileRow(status: FileStatus, onAction: () -> Unit, onOpen: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen)
        .padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(22.dp), contentAlignment = Alignment.Center) {
            Text(stringResource(letterRes(status.state)), color = color(status.state), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(8.dp))
        Text(status.path, modifier = Modifier.weight(1f), color = Color.White, fontSize = 14.sp)
        IconButton(onClick = onAction, modifier = Modifier.size(32.dp)) {
            // The accessibility description reuses the section headers' stage-all and unstage-all
            // strings.
            Icon(if (status.staged) Icons.Default.Remove else Icons.Default.Add,
                if (status.staged) stringResource(R.string.sync_unstage_all) else stringResource(R.string.sync_stage_all),
                modifier = Modifier.size(18.dp), tint = Color.White)
        }
    }
}

/**
 * Two-part entry: the hash and a minute-precision time on top, then the short message cut to two
 * lines. The formatter uses the device locale and default time zone and is created anew on each
 * composition.
 */
@Composable
internal fun CommitRow(info: CommitInfo) {
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(info.hash, color = Color(0xFF90CAF9), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            Text(fmt.format(info.time), color = Color.Gray, fontSize = 11.sp)
        }
        Spacer(Modifier.height(2.dp))
        Text(info.shortMessage, color = Color.White, fontSize = 14.sp, maxLines = 2)
    }
}

/**
 * There is no else branch, so every FileState case must be listed; adding a case stops this
 * function and color from compiling until both map it.
 */
private fun letterRes(s: FileState): Int = when (s) {
    FileState.MODIFIED -> R.string.status_modified; FileState.ADDED -> R.string.status_added
    FileState.DELETED -> R.string.status_deleted; FileState.UNTRACKED -> R.string.status_untracked
    FileState.RENAMED -> R.string.status_renamed; FileState.CONFLICT -> R.string.status_conflict
}
/**
 * Untracked and added share green, and deleted and conflict share red, so only the letter from
 * letterRes tells them apart.
 */
private fun color(s: FileState): Color = when (s) {
    FileState.MODIFIED -> Color(0xFFFFB74D); FileState.ADDED -> Color(0xFF66BB6A)
    FileState.DELETED -> Color(0xFFEF5350); FileState.UNTRACKED -> Color(0xFF66BB6A)
    FileState.RENAMED -> Color(0xFF90CAF9); FileState.CONFLICT -> Color(0xFFEF5350)
}

package com.dorsaro.git

import java.util.Date

/** The kinds of change that the sync screen shows, each with its own letter and colour. */
enum class FileState { MODIFIED, ADDED, DELETED, UNTRACKED, RENAMED, CONFLICT }

/** One changed path in the notes folder; staged tells whether the change is in the index. */
data class FileStatus(val path: String, val state: FileState, val staged: Boolean)

/** A commit as the unpushed list shows it: hash is the short hash. */
data class CommitInfo(val hash: String, val shortMessage: String, val author: String, val time: Date)

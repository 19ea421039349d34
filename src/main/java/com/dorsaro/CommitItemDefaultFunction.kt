/*
 * Returns null for every CommitInfo, ignoring its argument.
 */
package com.dorsaro

import com.dorsaro.git.CommitInfo

object CommitItemDefaultFunction : Function1<CommitInfo, Nothing?> {
    override operator fun invoke(p1: CommitInfo): Nothing? = null
}

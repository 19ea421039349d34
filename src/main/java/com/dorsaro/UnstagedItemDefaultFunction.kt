/*
 * Returns null for every FileStatus, ignoring its argument.
 */
package com.dorsaro

import com.dorsaro.git.FileStatus

object UnstagedItemDefaultFunction : Function1<FileStatus, Nothing?> {
    override operator fun invoke(p1: FileStatus): Nothing? = null
}

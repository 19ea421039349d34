/*
 * Keeps one lazily built AppSettings for the whole process, so every screen shares it.
 */
package com.dorsaro

import android.app.Application
import com.dorsaro.data.AppSettings

/** Holds the one AppSettings that every screen reads and saves through. */
class MyApplication : Application() {
    val appSettings: AppSettings by lazy { AppSettings(this) }
}

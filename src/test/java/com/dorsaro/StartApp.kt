/*
 * Launches whatever activity the package names as its launcher, waits for the first Compose frame
 * and prints every non-blank text and text-field value on screen. It then draws the window's decor
 * view into a bitmap and writes it as a PNG. It runs as a test only so that Robolectric and the
 * Compose rule host it.
 */
package com.dorsaro

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command, not a test: does the Android host's part and no more. It launches
 * the app's launcher activity under Robolectric, prints the text that the screen shows and saves a
 * picture of it as target/start-screen.png.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule(Dispatchers.Main)

    @Test fun start() {
        // The launch intent is looked up from the package, and !! fails at once when none exists.
        val scenario = ActivityScenario.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        rule.await("the first frame") { rule.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty() }
        // An empty substring matches every node with text, and the unmerged tree keeps each text
        // separate instead of joined into its parent.
        rule.onAllNodesWithText("", substring = true, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            texts.filter { it.isNotBlank() }.forEach(::println)
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the laid-out decor view's size and the view draws itself onto it.
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            // The path is relative to the working directory, and the target folder must already
            // exist or the stream cannot be opened.
            File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Saved target/start-screen.png")
    }
}

/*
 * Drives the settings screen through real activity launches. The tests cover loading the saved
 * values, saving trimmed edits, opening the sync screen, and reading a token from a QR code in a
 * picked image. Each test first writes known settings, because the store outlives a test. pick
 * plays the system image picker: it answers the recorded GET_CONTENT request with a file Uri. png
 * draws the image that gets picked.
 */
package com.dorsaro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class SettingsActivityTest {
    /**
     * The empty rule owns no activity, since ActivityScenario starts them, and it runs Compose on
     * the main dispatcher that the looper idling drives.
     */
    @get:Rule val rule = createEmptyComposeRule(Dispatchers.Main)

    /**
     * Matches by visible text, so it finds a text field by its label and a button by its caption.
     */
    private fun field(label: Int) = rule.onNodeWithText(str(label))

    /**
     * Waits for the stored token "old" to appear, so the fields have loaded before the test picks
     * an image; only callers that saved that token can use it.
     */
    private fun launch() = ActivityScenario.launch(SettingsActivity::class.java).also { rule.awaitText("old") }

    @Test fun opensWithTheSavedSettings() {
        // The argument order is url, token, name, email.
        saveSettings("https://example.com/me/notes.git", "secret", "Ann", "ann@example.com")
        ActivityScenario.launch(SettingsActivity::class.java)
        // The token is the value the test waits for before it checks the other fields.
        rule.awaitText("secret")
        field(R.string.settings_repo_url_label).assert(hasText("https://example.com/me/notes.git"))
        field(R.string.settings_username_label).assert(hasText("Ann"))
        field(R.string.settings_email_label).assert(hasText("ann@example.com"))
    }

    @Test fun saveStoresTheEditedValuesTrimmed() {
        saveSettings()
        ActivityScenario.launch(SettingsActivity::class.java)
        // Every field is empty here, so the Save caption is the only sign that the screen is up.
        rule.awaitText(str(R.string.settings_save))
        field(R.string.settings_repo_url_label).performTextReplacement("  /srv/notes.git ")
        field(R.string.settings_username_label).performTextReplacement(" Ann ")
        field(R.string.settings_email_label).performTextReplacement("ann@example.com  ")
        field(R.string.settings_token_label).performTextReplacement("\ttok ")
        field(R.string.settings_save).performClick()
        // The saved toast comes only after the save finishes, so reading the store after it sees
        // the new values.
        rule.awaitToast(str(R.string.settings_saved))
        val settings = app.appSettings
        runBlocking {
            assertEquals("/srv/notes.git", settings.repoUrl.first())
            assertEquals("Ann", settings.gitUsername.first())
            assertEquals("ann@example.com", settings.gitEmail.first())
            assertEquals("tok", settings.gitToken.first())
        }
    }

    /**
     * The sync screen's title is the URL's last segment without .git, here "journal".
     */
    @Test fun syncButtonOpensTheSyncScreenNamedAfterTheRepo() {
        rule.openSync("https://example.com/me/journal.git")
        rule.awaitText("journal")
    }

    private fun pick(scenario: ActivityScenario<SettingsActivity>, file: File) {
        field(R.string.settings_scan_qr).performClick()
        scenario.onActivity {
            // The shadow records the picker request instead of starting it, and receiveResult
            // delivers the file Uri to the launcher's callback.
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun png(dark: (Int, Int) -> Boolean): File {
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // x is the column and y the row; dark pixels are black (0) and all others white
        // (0xFFFFFF).
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (dark(x, y)) 0 else 0xFFFFFF)
        return File.createTempFile("image", ".png").also { ImageIO.write(image, "png", it) }
    }

    @Test fun scannedQrCodeBecomesTheToken() {
        saveSettings(token = "old")
        // The matrix is made at 240 × 240 to match png, so code[x, y] marks a dark module at each
        // pixel.
        val code = QRCodeWriter().encode("ghp_scanned", BarcodeFormat.QR_CODE, 240, 240)
        pick(launch(), png { x, y -> code[x, y] })
        rule.awaitToast(str(R.string.settings_token_recognized))
        rule.awaitText("ghp_scanned")
        assertEquals("ghp_scanned", runBlocking { app.appSettings.gitToken.first() })
    }

    @Test fun imagesWithoutQrCodeOrUnreadableLeaveTheToken() {
        saveSettings(token = "old")
        val scenario = launch()
        // A left half black and a right half white has no finder patterns, so decoding gives null.
        pick(scenario, png { x, _ -> x < 120 })
        rule.awaitToast(str(R.string.settings_qr_not_recognized))
        // Text bytes are no image, so BitmapFactory yields null and the read-failed path runs.
        pick(scenario, File.createTempFile("broken", ".png").apply { writeText("not an image") })
        rule.awaitToast(str(R.string.settings_image_read_failed))
        assertEquals("old", runBlocking { app.appSettings.gitToken.first() })
    }
}

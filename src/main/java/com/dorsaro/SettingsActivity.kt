/*
 * Shows a form for the repository URL, Git user name, e-mail and token, with buttons to save it,
 * scan a token from an image and open the sync screen. Each field is a remembered MutableState
 * that the text box writes on every keystroke and that a collector on the matching AppSettings
 * flow refills. The scan button asks for an image and decodes any QR code in it, and the decoded
 * text goes to saveDecodedToken. Save hands every field state and the saving flag to
 * saveAllSettings in a coroutine of the composition's scope.
 */
package com.dorsaro

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorsaro.ui.theme.dorsaRoTheme
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.IOException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** The launcher: edits the saved Git settings and opens the sync screen. */
class SettingsActivity : ComponentActivity() {
    /**
     * The screen's only way out is the sync button, which starts SyncActivity with a plain Intent
     * and leaves this activity on the back stack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            dorsaRoTheme {
                SettingsScreen(onOpenSync = { startActivity(Intent(this, SyncActivity::class.java)) })
            }
        }
    }
}

@Composable
fun SettingsScreen(onOpenSync: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The cast throws ClassCastException unless the process runs with MyApplication as its
    // Application class.
    val app = ctx.applicationContext as MyApplication
    val settings = app.appSettings

    // These states start empty and show saved values only once the collectors below first emit;
    // remember keeps them across recompositions but not across a new activity instance.
    val repoUrlInput = remember { mutableStateOf("") }
    val gitUsernameInput = remember { mutableStateOf("") }
    val gitEmailInput = remember { mutableStateOf("") }
    val gitTokenInput = remember { mutableStateOf("") }
    // While true, the Save button is disabled.
    val saving = remember { mutableStateOf(false) }

    // The fields show the saved values, and the token again after a QR code was read. A flow
    // re-emits on any key's change, so each field takes only a change of its own value: a save in
    // progress doesn't overwrite the fields it hasn't stored yet.
    LaunchedEffect(Unit) { settings.repoUrl.distinctUntilChanged().collect(RepoUrlCollector(repoUrlInput)) }
    LaunchedEffect(Unit) { settings.gitUsername.distinctUntilChanged().collect(GitUsernameCollector(gitUsernameInput)) }
    LaunchedEffect(Unit) { settings.gitEmail.distinctUntilChanged().collect(GitEmailCollector(gitEmailInput)) }
    LaunchedEffect(Unit) { settings.gitToken.distinctUntilChanged().collect(GitTokenCollector(gitTokenInput)) }

    // GetContent hands back the picked item's Uri, or null when the picker is dismissed, which
    // leaves everything as it was.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Any exception, such as a missing file or bytes that are no image, ends in the
        // read-failed toast; an image with no QR code gives null and the not-recognized toast
        // instead.
        val text = try {
            decodeQrCode(ctx, uri)
        } catch (e: Exception) {
            Toast.makeText(ctx, R.string.settings_image_read_failed, Toast.LENGTH_SHORT).show()
            return@rememberLauncherForActivityResult
        }
        // The save runs in the composition's scope, so leaving the screen cancels it.
        if (text == null) Toast.makeText(ctx, R.string.settings_qr_not_recognized, Toast.LENGTH_SHORT).show()
        else scope.launch { saveDecodedToken(settings, text, ctx) }
    }

    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.settings_title)) }) }) { p ->
        Column(
            modifier = Modifier.fillMaxSize().padding(p).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsField(repoUrlInput, R.string.settings_repo_url_label)
            SettingsField(gitUsernameInput, R.string.settings_username_label)
            SettingsField(gitEmailInput, R.string.settings_email_label)
            SettingsField(gitTokenInput, R.string.settings_token_label)
            OutlinedButton(onClick = { pickImage.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.settings_scan_qr))
            }
            // The flag is set before the coroutine starts, so a second tap in the same frame finds
            // the button already disabled.
            Button(
                onClick = {
                    saving.value = true
                    scope.launch {
                        saveAllSettings(settings, ctx, app, repoUrlInput, gitUsernameInput, gitEmailInput, gitTokenInput, saving)
                    }
                },
                enabled = !saving.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.settings_save)) }
            OutlinedButton(onClick = onOpenSync, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.main_sync))
            }
        }
    }
}

/**
 * Writes each edit straight into the shared state, the same one the flow collector overwrites when
 * the stored value changes.
 */
@Composable
private fun SettingsField(value: MutableState<String>, label: Int) {
    OutlinedTextField(
        value = value.value, onValueChange = { value.value = it },
        label = { Text(stringResource(label)) }, singleLine = true, modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Returns the text of the QR code in the image at uri, or null when the image holds none. Throws
 * when the image can't be read.
 */
private fun decodeQrCode(context: Context, uri: Uri): String? {
    // Null from openInputStream or from decodeStream becomes an IOException; for example, a text
    // file named .png decodes to null and ends here.
    val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        ?: throw IOException("Cannot read $uri")
    // One ARGB int per pixel: a 240 × 240 image needs 57,600 entries, read row by row with the
    // width as stride.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    // The luminance source turns each ARGB pixel into one grey value, and HybridBinarizer
    // thresholds it in local blocks so uneven lighting still gives clean modules.
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return try {
        // Only ReaderException means "no readable code" and becomes null; other errors reach the
        // caller.
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: ReaderException) {
        null
    }
}

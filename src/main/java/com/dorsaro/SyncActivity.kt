package com.dorsaro

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dorsaro.ui.theme.dorsaRoTheme

class SyncActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            dorsaRoTheme {
                // Dismissing the sync screen finishes this activity instead of leaving it open.
                SyncScreen(onDismiss = { finish() })
            }
        }
    }
}

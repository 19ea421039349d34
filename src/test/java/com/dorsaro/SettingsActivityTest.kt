package com.dorsaro

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class SettingsActivityTest {
    @get:Rule val rule = createEmptyComposeRule(Dispatchers.Main)

    @Test fun opens() {
        ActivityScenario.launch(SettingsActivity::class.java)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        rule.waitForIdle()
        println(rule.onRoot().printToString())
        rule.onNodeWithText("设置").assertIsDisplayed()
        rule.onNodeWithText("保存").assertIsDisplayed()
    }
}

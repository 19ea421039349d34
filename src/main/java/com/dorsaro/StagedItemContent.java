/*
 * Draws one row of a list of FileStatus entries: the entry at the given index goes to
 * SyncActivityKt.FileRow with two no-argument callbacks, one passing the entry to stageFile and
 * one passing it to openFile. The untyped invoke unboxes its arguments and forwards them to the
 * typed one. Unless the changed mask and the composer allow a skip, the typed invoke opens a
 * replace group, remembers both callbacks in fixed order so later compositions find them in the
 * same slots, draws the row and closes the group.
 */
package com.dorsaro;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.dorsaro.git.FileStatus;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class StagedItemContent implements Function4 {
    final List items;
    final Function1 stageFile;
    final Function1 openFile;

    public StagedItemContent(List items, Function1 stageFile, Function1 openFile) {
        this.items = items;
        this.stageFile = stageFile;
        this.openFile = openFile;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // The casts fail if the arguments are not a LazyItemScope, a Number, a Composer and a
        // Number, in that order.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        // Mark which arguments changed since the last composition
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.changed(scope) ? 4 : 2;
        }
        if ((changed & 0x30) == 0) {
            // With changed = 128 and neither argument different, dirty ends at 146; a different
            // scope gives 148, which masks to 144, so the row is redrawn.
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // 0x93 is 1+2+16+128 and 146 is 2+16+128. The body is skipped only when scope and index
        // are unchanged, the caller set bit 128, bit 0 is clear and the composer is skipping.
        if ((dirty & 0x93) != 146 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // List.get throws IndexOutOfBoundsException for an index outside 0 until items.size(),
            // and the cast fails on an entry that is not a FileStatus.
            FileStatus status = (FileStatus) items.get(index);
            composer.startReplaceGroup(19381395);
            ComposerKt.sourceInformation(composer,
                    "CN(file)*609@24855L24,610@24914L23,607@24774L185:SyncActivity.kt#6jvovl");
            // Remembered callbacks, recreated when the callback or the file changes
            ComposerKt.sourceInformationMarkerStart(composer, 1940290287, "CC(remember):SyncActivity.kt#9igjgp");
            // A plain | runs both changed calls every time; with || a true first result would skip
            // the second, and its slot would fall out of step with later compositions.
            boolean actionInvalid = composer.changed(stageFile) | composer.changed(status);
            Object onAction = composer.rememberedValue();
            // Empty is what rememberedValue returns while nothing is stored in this slot yet, so
            // the lambda is built on the first composition.
            if (actionInvalid || onAction == Composer.Companion.getEmpty()) {
                onAction = (Function0<Unit>) () -> {
                    stageFile.invoke(status);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(onAction);
            }
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerStart(composer, 1940292174, "CC(remember):SyncActivity.kt#9igjgp");
            boolean openInvalid = composer.changed(openFile) | composer.changed(status);
            Object onOpen = composer.rememberedValue();
            if (openInvalid || onOpen == Composer.Companion.getEmpty()) {
                onOpen = (Function0<Unit>) () -> {
                    openFile.invoke(status);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(onOpen);
            }
            ComposerKt.sourceInformationMarkerEnd(composer);
            // The trailing 0 sets no changed bits, so FileRow compares its own arguments.
            SyncActivityKt.FileRow(status, (Function0) onAction, (Function0) onOpen, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping keeps the row and both callbacks from the last composition.
            composer.skipToGroupEnd();
        }
    }
}

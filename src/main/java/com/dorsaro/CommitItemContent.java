/*
 * Draws one commit row of a lazy list by casting the item at the given index of items to
 * CommitInfo and handing it to SyncActivityKt.CommitRow. The untyped invoke unboxes its four
 * arguments, forwards them to the typed one and answers Unit. The typed invoke works out whether
 * scope and index changed, then either draws the row inside a replace group or, when nothing
 * changed and the composer is skipping, jumps to the group's end.
 */
package com.dorsaro;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.dorsaro.git.CommitInfo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class CommitItemContent implements Function4 {
    final List items;

    public CommitItemContent(List items) {
        this.items = items;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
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
            // With changed = 128 and both arguments unchanged, dirty becomes 146 and the row may
            // be skipped; a changed index gives 162, which masks to 130, so the row is drawn
            // again.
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
            // and the cast fails on an entry that is not a CommitInfo.
            CommitInfo info = (CommitInfo) items.get(index);
            composer.startReplaceGroup(-140114993);
            ComposerKt.sourceInformation(composer, "CN(commit)*549@22338L26:SyncActivity.kt#6jvovl");
            // The trailing 0 sets no changed bits, so CommitRow judges its own argument.
            SyncActivityKt.CommitRow(info, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }
}

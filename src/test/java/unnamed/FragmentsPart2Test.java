package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.FrameLayout;

import androidx.work.impl.WorkDatabase;

import com.google.android.gms.internal.play_billing.zzco;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.CompletionOrderState;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.InputCompletionRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentsPart2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    // PruneWorkTask
    private static WorkContext work(List<String> log) {
        WorkContext c = new WorkContext();
        c.workDatabase = new WorkDatabase();
        c.workDatabase.workSpecDao().states.put("a", WorkDatabase.ENQUEUED);
        c.workDatabase.workSpecDao().states.put("b", WorkDatabase.RUNNING);
        c.workDatabase.workSpecDao().states.put("c", WorkDatabase.SUCCEEDED);
        c.workDatabase.workSpecDao().states.put("d", WorkDatabase.FAILED);
        // A failing scheduler: the cancellations must already be committed when scheduling starts.
        c.schedulers = Collections.singletonList(ids -> {
            log.add("scheduled " + ids);
            throw new IllegalStateException("scheduler");
        });
        return c;
    }

    @Test
    public void pruneWorkCancelsListedWorkThenSchedules() {
        List<String> log = new ArrayList<>();
        WorkContext all = work(log);
        assertThrows(IllegalStateException.class, () -> new PruneWorkTask(all, 0).run());
        assertEquals("{a=CANCELLED, b=CANCELLED, c=SUCCEEDED, d=FAILED}", all.workDatabase.workSpecDao().states.toString());
        assertEquals(Collections.singletonList("scheduled []"), log);

        WorkContext every = work(log);
        new PruneWorkTask(every, 1).run();
        assertEquals("{a=CANCELLED, b=CANCELLED, c=SUCCEEDED, d=FAILED}", every.workDatabase.workSpecDao().states.toString());
        assertEquals(1, log.size());
    }

    // SystemUtils library helpers
    @Test
    public void appLocalesFileRoundTrip() {
        assertEquals("", SystemUtils.readAppLocales(context));
        SystemUtils.writeAppLocales(context, "fr-FR,en");
        assertEquals("fr-FR,en", SystemUtils.readAppLocales(context));
        SystemUtils.writeAppLocales(context, "");
        assertEquals("", SystemUtils.readAppLocales(context));
    }

    @Test
    public void typeToIndexMapsSingleBits() {
        assertEquals(0, SystemUtils.typeToIndex(1));
        assertEquals(5, SystemUtils.typeToIndex(32));
        assertEquals(8, SystemUtils.typeToIndex(256));
        assertThrows(IllegalArgumentException.class, () -> SystemUtils.typeToIndex(3));
    }

    @Test
    public void invokeSafelyWrapsThenSuppresses() {
        RuntimeException first = new RuntimeException("1");
        RuntimeException second = new RuntimeException("2");
        assertNull(SystemUtils.invokeSafely(x -> { }, "e", null));
        UndeliveredException ex = SystemUtils.invokeSafely(x -> { throw first; }, "e", null);
        assertSame(first, ex.getCause());
        assertSame(ex, SystemUtils.invokeSafely(x -> { throw second; }, "e", ex));
        assertArrayEquals(new Throwable[] {second}, ex.getSuppressed());
    }

    @Test
    public void findSegmentOrCreateAppendsSkipsRemovedAndStopsAtClosed() {
        BufferSegment start = new BufferSegment(5, null);
        SegmentNode seven = SystemUtils.requireSegment(SystemUtils.findSegmentOrCreate(7, start));
        SegmentNode six = (SegmentNode) start.next;
        assertEquals(6, six.id);
        assertSame(seven, six.next);
        assertEquals(7, seven.id);
        six.removed = true;
        assertSame(seven, SystemUtils.findSegmentOrCreate(6, start));
        seven.removed = true;
        SegmentNode eight = (SegmentNode) SystemUtils.findSegmentOrCreate(8, start);
        assertEquals(8, eight.id);
        assertSame(eight, six.next);
        eight.next = SystemUtils.closedSentinel;
        assertTrue(SystemUtils.isClosed(SystemUtils.findSegmentOrCreate(9, start)));
        assertThrows(IllegalStateException.class, () -> SystemUtils.requireSegment(SystemUtils.closedSentinel));
    }

    @Test
    public void suppressLayoutCompatSuppresses() {
        FrameLayout group = new FrameLayout(context);
        SystemUtils.suppressLayoutCompat(group, true);
        assertTrue(group.isLayoutSuppressed());
    }

    // com.google.common.util.concurrent.InputCompletionRunnable
    @Test
    public void kindZeroCollectsAnAggregateInput() throws Exception {
        SettableFuture<String> first = SettableFuture.create();
        SettableFuture<String> second = SettableFuture.create();
        ListenableFuture<List<String>> all = Futures.allAsList(first, second);
        new InputCompletionRunnable(all, Futures.immediateFuture("x"), 0, 0).run();
        assertFalse(all.isDone());
        second.set("y");
        assertEquals(Arrays.asList("x", "y"), Futures.getDone(all));
    }

    @Test
    public void kindOneHandsInputsOutInCompletionOrder() throws Exception {
        ListenableFuture<String> done = Futures.immediateFuture("x");
        SettableFuture<String> out1 = SettableFuture.create();
        SettableFuture<String> out2 = SettableFuture.create();
        CompletionOrderState state = new CompletionOrderState(Futures.immediateFuture("w"), done);
        new InputCompletionRunnable(state, ImmutableList.of(out1, out2), 1, 1).run();
        assertEquals("x", Futures.getDone(out1));
        assertFalse(out2.isDone());
    }

    // Small fragments
    @Test
    public void selectionStateMatchesPresentItemsOrEnabled() {
        SelectionState s = new SelectionState();
        s.listener = new SelectionListener() { };
        s.items = new zzco(null, null);
        assertFalse(s.hasMatchingItem());
        s.enabled = true;
        assertTrue(s.hasMatchingItem());
        s.enabled = false;
        s.items = new zzco(null, "item");
        assertTrue(s.hasMatchingItem());
        s.listener = null;
        assertThrows(NullPointerException.class, s::hasMatchingItem);
    }

    @Test
    public void wrappedValuePrintsItsDelegate() {
        assertEquals("inner", new WrappedValue(new WrappedContent() {
            @Override
            public String toString() {
                return "inner";
            }
        }).toString());
    }

    @Test
    public void protoHelperSizes() {
        assertEquals(1 + 2 + 3, ProtoHelper.computeTaggedSize(1, 2, 3));
        assertEquals(2, ProtoHelper.computeTaggedSize(16, 0, 0));
        assertEquals(2 + 1 + 1, ProtoHelper.computeTaggedVarintSize(300, 1, 1));
    }

    @Test
    public void statementAdapterRunsTheUpdate() {
        try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
            db.execSQL("CREATE TABLE t (v INTEGER)");
            db.execSQL("INSERT INTO t VALUES (1)");
            try (SQLiteStatement update = db.compileStatement("UPDATE t SET v = 2")) {
                new SQLiteStatementAdapter(update).execute();
            }
            assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT v FROM t", null));
        }
    }
}

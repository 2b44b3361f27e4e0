/*
 * Checks small app and library classes one at a time under Robolectric, each test building the
 * least input it needs and asserting exact values, sizes or object identities. Several tests read
 * or write fields of the classes under test directly (pool arrays, cursor state, builder tables,
 * work states), so renaming or hiding those fields breaks them. Static state is reset where a test
 * depends on it, as with the ArraySet pools, and the work helper builds a fresh WorkContext per
 * call. Guava futures and an in-memory SQLite database are used for real, so those tests also
 * check how the classes drive them.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.work.impl.WorkDatabase;

import com.google.android.gms.internal.play_billing.zzco;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.CompletionOrderState;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.InputCompletionRunnable;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    @Test
    public void arraySetGrowsThroughPools() {
        // Empties both static pools so the cache counts asserted below start from zero, whatever
        // earlier tests left there.
        ArraySet.cache4 = ArraySet.cache8 = null;
        ArraySet.cacheSize4 = ArraySet.cacheSize8 = 0;
        ArraySet s = new ArraySet(0);
        for (int i = 0; i < 9; i++) {
            assertTrue(s.add(i));
            if (i == 3) assertEquals(4, s.hashes.length);
        }
        // Nine adds end with 12 slots and one freed array in each pool, so the set passed through
        // a 4-slot and an 8-slot array on the way.
        assertEquals(12, s.hashes.length);
        assertEquals(1, ArraySet.cacheSize4);
        assertEquals(1, ArraySet.cacheSize8);
        // Adding an element already present returns false and leaves the size unchanged.
        assertFalse(s.add(5));
        // null counts as an element of its own, alongside 0 to 8.
        assertTrue(s.add(null) && s.contains(null) && s.contains(7));
        assertTrue(s.remove(7));
        assertFalse(s.contains(7));
        // Slot 1 of the pool's head holds the freed hash array; a new set of capacity 4 must take
        // that very array and leave the pool empty.
        Object pooled = ArraySet.cache4[1];
        assertSame(pooled, new ArraySet(4).hashes);
        assertEquals(0, ArraySet.cacheSize4);
        int n = 0;
        // Counting every step, including the one that removes, checks that removing during the
        // walk skips nothing.
        for (Iterator it = s.iterator(); it.hasNext(); n++) {
            if (Integer.valueOf(0).equals(it.next())) it.remove();
        }
        // 0 to 8 plus null, less the removed 7, gives the nine elements walked.
        assertEquals(9, n);
        assertEquals(8, s.size());
        assertFalse(s.contains(0));
    }

    @Test
    public void complexColorInflatesAndPrintsStatus() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ComplexColor sel = ComplexColor.inflate(res, R.color.frag_selector, null);
        assertEquals(Color.RED, sel.defaultColor);
        assertEquals(Color.GREEN, ((ColorStateList) sel.colorStates)
                .getColorForState(new int[] {android.R.attr.state_pressed}, 0));
        Paint paint = new Paint();
        // The gradient resource yields a shader, painted across a 10x1 bitmap so that its two end
        // pixels can be compared.
        paint.setShader((Shader) ComplexColor.inflate(res, R.color.frag_gradient, null).shader);
        Bitmap b = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawPaint(paint);
        // Loose thresholds (above 200, below 50) allow for interpolation at the edge pixels: the
        // left end must be mostly red and the right end mostly blue.
        assertTrue(Color.red(b.getPixel(0, 0)) > 200 && Color.blue(b.getPixel(0, 0)) < 50);
        assertTrue(Color.blue(b.getPixel(9, 0)) > 200 && Color.red(b.getPixel(9, 0)) < 50);
        assertEquals("HTTP/1.0 404 Not Found", new ComplexColor(HttpProtocol.HTTP_1_0, 404, "Not Found").toString());
    }

    @Test
    public void deviceVersionRegistersAndComparesPreviews() {
        // Reading INIT_MARKER first forces DeviceVersion's class to initialise before the registry
        // is checked.
        assertEquals(0, DeviceVersion.INIT_MARKER);
        assertTrue(SdkLevelRegistry.INSTANCE.levels.containsAll(Arrays.asList(30, 31, 33, 1000000)));
        assertTrue(DeviceVersion.isAtLeastSdkS());
        // With "S" as the first argument, "tiramisu" passes, "R" falls short, and "REL", the
        // codename of release builds, does not pass.
        assertTrue(DeviceVersion.isPreviewAtLeast("S", "tiramisu"));
        assertFalse(DeviceVersion.isPreviewAtLeast("S", "R"));
        assertFalse(DeviceVersion.isPreviewAtLeast("S", "REL"));
    }

    /**
     * A ValueFunction whose get throws a checked SSLPeerUnverifiedException it does not declare,
     * to drive ValueSupplier's failure path.
     */
    static final class Failing extends LambdaBase implements ValueFunction {
        Failing() { super(0); }
        public Object get() { return LibraryFragmentsTest.<RuntimeException>sneaky(new SSLPeerUnverifiedException("x")); }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> Object sneaky(Throwable t) throws T { throw (T) t; }

    @Test
    public void valueSupplierModes() {
        List<String> list = Arrays.asList("a");
        assertSame(list, new ValueSupplier(list, 0).get());
        // A supplier wrapping a supplier unwraps to the same list object, not a copy.
        assertSame(list, new ValueSupplier(new ValueSupplier(list, 0)).get());
        // A source that throws yields the shared empty list instead of passing the exception on.
        assertSame(EmptyCollections.EMPTY_LIST, new ValueSupplier(new Failing()).get());
        assertEquals("v", new ValueSupplier((ValueSource) () -> "v", 2).get());
        // BigInteger is needed because the expected 2^64 + 2, that is 18446744073709551618, does
        // not fit in a long.
        assertEquals(BigInteger.ONE.shiftLeft(64).add(BigInteger.valueOf(2)),
                new ValueSupplier(new WideNumber(1, 0, 2), 3).get());
    }

    @Test
    public void dispatcherGetMinusKeyAndCombine() {
        UnconfinedDispatcher d = new UnconfinedDispatcher();
        // A fresh key that nothing registers, for the cases that must miss.
        ContextKey other = new ContextKey() {};
        assertSame(d, d.get(BaseDispatcher.KEY));
        assertSame(d, d.get(InterceptorCompanion.INSTANCE));
        // A DispatcherKey whose mapping returns its input finds the dispatcher; one whose mapping
        // returns null finds nothing.
        assertSame(d, d.get(new DispatcherKey(BaseDispatcher.KEY, v -> v)));
        assertNull(d.get(new DispatcherKey(BaseDispatcher.KEY, v -> null)));
        assertNull(d.get(other));
        // Removing its own key leaves the empty context; removing any other key leaves the
        // dispatcher itself.
        assertSame(EmptyContext.INSTANCE, d.minusKey(BaseDispatcher.KEY));
        assertSame(d, d.minusKey(other));
        // Since no dispatch is needed, the block runs at once on the calling thread, so ran is
        // true straight after the call.
        assertFalse(d.isDispatchNeeded());
        boolean[] ran = {false};
        d.dispatch(EmptyContext.INSTANCE, () -> ran[0] = true);
        assertTrue(ran[0]);
        ContextElement e = new ContextElement(other) {};
        // In the combined context each key finds its own element, and removing the element's key
        // leaves just the dispatcher.
        ExecutionContext c = ContextOps.combine(e, d);
        assertSame(e, c.get(other));
        assertSame(d, c.get(InterceptorCompanion.INSTANCE));
        assertSame(d, c.minusKey(other));
        // Combining with the empty context gives back the element itself rather than a wrapper.
        assertSame(e, ContextOps.combine(e, EmptyContext.INSTANCE));
    }

    @Test
    public void variationSelectorFlag() {
        ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(0, (short) 8).putShort(2, (short) 8).putShort(6, (short) 4).putInt(8, 8).put(12, (byte) 1);
        VariationSelectorCursor cur = new VariationSelectorCursor(new MetadataNode(new NodeMetadata(new MetadataTable(b, 8))));
        assertTrue(cur.isVariationSelectorAttached());
        // Changing the buffer after the cursor is built changes the answer, so the cursor reads
        // the table live; byte 12 carries the flag.
        b.put(12, (byte) 0);
        assertFalse(cur.isVariationSelectorAttached());
        // Even with the flag cleared, a last code point of U+FE0F, the emoji presentation
        // selector, counts as attached.
        cur.lastCodePoint = 0xFE0F;
        assertTrue(cur.isVariationSelectorAttached());
    }

    @Test
    public void platformInsetsBuilderBuilds() {
        PlatformInsetsBuilder b = new PlatformInsetsBuilder();
        // Nine slots match the indexes 0 to 8 that typeToIndex gives for the single-bit types 1 to
        // 256.
        b.insetsByType = new InsetValues[9];
        b.insetsByType[0] = new InsetValues(0, 10, 0, 0);
        b.insetsByType[1] = new InsetValues(0, 0, 0, 20);
        b.setStableInsets(new InsetValues(1, 2, 3, 4));
        WindowInsetsState s = b.build();
        WindowInsets wi = s.toWindowInsets();
        // System window insets merge the two slots: top 10 from slot 0 and bottom 20 from slot 1.
        assertEquals(Insets.of(0, 10, 0, 20), wi.getSystemWindowInsets());
        assertEquals(Insets.of(1, 2, 3, 4), wi.getStableInsets());
        // The built state keeps the builder's very array, not a copy, so later writes to
        // insetsByType show through it.
        assertSame(b.insetsByType, s.impl.overriddenInsets);
        // Rebuilding from an existing state keeps its system window insets.
        assertEquals(Insets.of(0, 10, 0, 20), new PlatformInsetsBuilder(s).build().toWindowInsets().getSystemWindowInsets());
    }

    @Test
    public void viewPropertySetReadsAttributes() {
        // Values are given as strings, as in layout XML, so the enum names "invisible" and
        // "ignore" must be turned into numbers by readAttributes.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.alpha, "0.5")
                .addAttribute(android.R.attr.visibility, "invisible").addAttribute(R.attr.motionProgress, "0.25")
                .addAttribute(R.attr.visibilityMode, "ignore").build();
        ViewPropertySet v = new ViewPropertySet();
        v.readAttributes(RuntimeEnvironment.getApplication(), attrs);
        assertTrue(v.loaded);
        assertEquals(0.5f, v.alpha, 0f);
        assertEquals(View.INVISIBLE, v.visibility);
        assertEquals(0.25f, v.motionProgress, 0f);
        assertEquals(1, v.visibilityMode);
    }

    @Test
    public void defaultsInitializesSharedValue() {
        // Reading INIT_MARKER initialises Defaults, after which the shared holder must already be
        // filled.
        assertEquals(0, Defaults.INIT_MARKER);
        assertNotNull(SharedValueHolder.instance);
    }

    /**
     * Robolectric gives each test a fresh application, so files and settings written through it
     * don't carry over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // PruneWorkTask
    private static WorkContext work(List<String> log) {
        // One item per state, so the prune shows which states it cancels and which finished ones
        // it leaves.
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
        // Mode 0 lets the scheduler's exception escape, yet the states have already changed:
        // enqueued a and running b are cancelled while finished c and d keep their states.
        assertThrows(IllegalStateException.class, () -> new PruneWorkTask(all, 0).run());
        assertEquals("{a=CANCELLED, b=CANCELLED, c=SUCCEEDED, d=FAILED}", all.workDatabase.workSpecDao().states.toString());
        // The scheduler was handed an empty id list.
        assertEquals(Collections.singletonList("scheduled []"), log);

        WorkContext every = work(log);
        // Mode 1 runs without throwing, and the shared log still holds one line, so this run never
        // reached the scheduler.
        new PruneWorkTask(every, 1).run();
        assertEquals("{a=CANCELLED, b=CANCELLED, c=SUCCEEDED, d=FAILED}", every.workDatabase.workSpecDao().states.toString());
        assertEquals(1, log.size());
    }

    // SystemUtils library helpers
    @Test
    public void appLocalesFileRoundTrip() {
        // A fresh application has no stored locales; writing an empty string returns to that
        // state.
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
        // Only single-bit values map to an index; 3 has two bits set and is refused.
        assertThrows(IllegalArgumentException.class, () -> SystemUtils.typeToIndex(3));
    }

    @Test
    public void invokeSafelyWrapsThenSuppresses() {
        RuntimeException first = new RuntimeException("1");
        RuntimeException second = new RuntimeException("2");
        // No throw gives null. A first throw is wrapped in a new UndeliveredException; a later
        // throw, with that exception passed back in, is added to it as suppressed and the same
        // exception is returned, so one exception gathers every failure.
        assertNull(SystemUtils.invokeSafely(x -> { }, "e", null));
        UndeliveredException ex = SystemUtils.invokeSafely(x -> { throw first; }, "e", null);
        assertSame(first, ex.getCause());
        assertSame(ex, SystemUtils.invokeSafely(x -> { throw second; }, "e", ex));
        assertArrayEquals(new Throwable[] {second}, ex.getSuppressed());
    }

    @Test
    public void findSegmentOrCreateAppendsSkipsRemovedAndStopsAtClosed() {
        // The chain starts at id 5; asking for 7 creates 6 and then 7, linked from the start node.
        BufferSegment start = new BufferSegment(5, null);
        SegmentNode seven = SystemUtils.requireSegment(SystemUtils.findSegmentOrCreate(7, start));
        SegmentNode six = (SegmentNode) start.next;
        assertEquals(6, six.id);
        assertSame(seven, six.next);
        assertEquals(7, seven.id);
        six.removed = true;
        // A removed node is skipped: asking for 6 while 6 is removed returns 7.
        assertSame(seven, SystemUtils.findSegmentOrCreate(6, start));
        seven.removed = true;
        // With 7 removed too, asking for 8 creates it and links it straight from 6, cutting 7 out
        // of the chain.
        SegmentNode eight = (SegmentNode) SystemUtils.findSegmentOrCreate(8, start);
        assertEquals(8, eight.id);
        assertSame(eight, six.next);
        // Once the chain ends in the closed sentinel, asking for a later id returns the sentinel
        // instead of a new node, and requireSegment refuses it.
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
        // Kind 0 at index 0 stores "x" as the aggregate's first input; the list completes only
        // once the second input is set, and keeps index order.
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
        // The run for index 1 hands "x", the state's second input, to the first output; out2 stays
        // pending since no other input was handed on.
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
        // With the second item argument null and enabled false there is no match.
        assertFalse(s.hasMatchingItem());
        s.enabled = true;
        assertTrue(s.hasMatchingItem());
        s.enabled = false;
        // A non-null second argument matches even while disabled.
        s.items = new zzco(null, "item");
        assertTrue(s.hasMatchingItem());
        s.listener = null;
        // With no listener the check throws, so a listener must be set before calling it.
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
        // A first argument of 16 costs two bytes where 1 costs one, as the protobuf tag 16 << 3 =
        // 128 passes the one-byte varint limit of 127.
        assertEquals(2, ProtoHelper.computeTaggedSize(16, 0, 0));
        // 300 is above 127, so it also takes two varint bytes, giving 2 + 1 + 1.
        assertEquals(2 + 1 + 1, ProtoHelper.computeTaggedVarintSize(300, 1, 1));
    }

    @Test
    public void statementAdapterRunsTheUpdate() {
        // SQLiteDatabase.create(null) opens an in-memory database, so nothing is left on disk.
        try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
            db.execSQL("CREATE TABLE t (v INTEGER)");
            db.execSQL("INSERT INTO t VALUES (1)");
            try (SQLiteStatement update = db.compileStatement("UPDATE t SET v = 2")) {
                // The adapter's execute must run the compiled UPDATE; the query below reads back
                // 2.
                new SQLiteStatementAdapter(update).execute();
            }
            assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT v FROM t", null));
        }
    }
}

/*
 * Tests for several library parts: the element sets of app.context contexts, a
 * suppressed-exception helper, layout ids, a Binder stub and proxy for certificate data, and Room
 * cursor helpers. Enclosed runs Plain with the default JUnit runner and Android under Robolectric.
 * The top-level helpers build contexts from Named elements on three keys, and from interceptors
 * whose subtypes are found through AbstractKey chains. names() turns a context into the fold order
 * of its elements, so one string checks both content and order.
 */
package library

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import androidx.room.*
import androidx.sqlite.db.*
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.context.*
import app.context.CoroutineContext.Key
import cert.*
import com.google.android.gms.dynamic.ObjectWrapper
import exception.SuppressedExceptions
import net.mlksoft.numbers.game.free.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.experimental.runners.Enclosed
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resource.LayoutIds
import room.RoomCursorUtils

/**
 * Named does not override equals, so two elements with the same n and key are still different,
 * which the equality test relies on.
 */
private class Named(val n: String, key: Key<*>) : AbstractElement(key) { override fun toString() = n }
private object KeyA : Key<Named>
private object KeyB : Key<Named>
private object KeyC : Key<Named>
private open class Interceptor(val n: String = "I") : AbstractElement(ContextInterceptor.KEY), ContextInterceptor {
    /**
     * Both lookups go through ContextInterceptor.ElementDefaults, so the SubKey and SubSubKey
     * cases below test that code, not this class.
     */
    override fun <E : CoroutineContext.Element> get(key: Key<E>): E? = ContextInterceptor.ElementDefaults.getElement(this, key)
    override fun minusKey(key: Key<*>) = ContextInterceptor.ElementDefaults.minusKey(this, key)
    override fun toString() = n
}
private open class SubInterceptor : Interceptor("S")
private class SubSubInterceptor : SubInterceptor()
/**
 * The cast function uses as?, so an interceptor of another type yields null and the key does not
 * match it instead of throwing.
 */
private object SubKey : AbstractKey<ContextInterceptor, SubInterceptor>(ContextInterceptor.KEY, { it as? SubInterceptor })
private object SubSubKey : AbstractKey<SubInterceptor, SubSubInterceptor>(SubKey, { it as? SubSubInterceptor })

private operator fun CoroutineContext.plus(o: CoroutineContext) = CoroutineContext.CoroutineContextDefaults.plus(this, o)
private fun CoroutineContext.names() = fold("") { acc, e -> acc + e }

/**
 * Schema version 1 with one table t(id, b), used both by the Room database and by the bare open
 * helper in the trigger test.
 */
private val CreateTable = object : SupportSQLiteOpenHelper.Callback(1) {
    override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE t(id INTEGER, b BLOB)")
    override fun onUpgrade(db: SupportSQLiteDatabase, old: Int, new: Int) {}
}

abstract class TestDb : RoomDatabase()

/**
 * Room finds the implementation by appending _Impl to the database class name, so this class must
 * keep its name and package beside TestDb.
 */
class TestDb_Impl : TestDb() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(CreateTable).build())
    override fun createInvalidationTracker() = InvalidationTracker(this, emptyMap(), emptyMap())
    override fun clearAllTables() {}
}

@RunWith(Enclosed::class)
class LibraryPartsTest {
    class Plain {
        private val a = Named("a", KeyA)
        private val b = Named("b", KeyB)

        @Test fun plusHoldsBothAndSameKeyReplaces() {
            val ab = a.plus(b)
            assertSame(a, ab[KeyA]); assertSame(b, ab[KeyB])
            val a2 = Named("A", KeyA)
            // a2 shares KeyA with a, so adding it drops a and appends a2 after b, giving "bA".
            assertEquals("bA", (ab + a2).names())
            assertSame(a2, a.plus(a2))
        }

        @Test fun getMinusKeyAndFoldSeeEveryElement() {
            val c = Named("c", KeyC)
            val abc = a + b + c
            assertEquals("abc", abc.names())
            assertSame(a, abc[KeyA]); assertSame(c, abc[KeyC])
            assertEquals("ac", abc.minusKey(KeyB).names())
            // Removing an absent key returns the same instance; removing all but one returns that
            // element itself, and removing all returns the empty singleton.
            assertSame(abc, abc.minusKey(ContextInterceptor.KEY))
            assertSame(c, abc.minusKey(KeyB).minusKey(KeyA))
            assertSame(EmptyCoroutineContext.INSTANCE, abc.minusKey(KeyA).minusKey(KeyB).minusKey(KeyC))
        }

        @Test fun interceptorStaysLast() {
            val i = Interceptor()
            assertEquals("aI", i.plus(a).names())
            assertEquals("abI", (a + i + b).names())
            assertEquals("abJ", (a + i + b + Interceptor("J")).names())
            // Trace: a+i is a,I, and adding b gives a,b,I. Adding the right-hand a then replaces
            // the left a, leaving b,a,I, with the interceptor still last.
            assertEquals("baI", (a + i).plus(b + a).names())
        }

        @Test fun equalityAndHashIgnoreOrder() {
            assertEquals(a + b, b + a)
            assertEquals((a + b).hashCode(), (b + a).hashCode())
            // A new Named with the same key and name is unequal, since equality compares the
            // elements themselves, not their names.
            assertNotEquals(a + b, b + Named("a", KeyA))
            assertNotEquals(a + b, a + b + Interceptor())
        }

        @Test fun emptyChangesNothing() {
            val e = EmptyCoroutineContext.INSTANCE
            assertSame(a, a.plus(e))
            val ab = a + b
            assertSame(ab, ab + e)
            assertSame(a, e + a)
        }

        @Test fun abstractKeyFindsInterceptorSubtype() {
            val s = SubInterceptor()
            val withSub = a + s
            assertSame(s, withSub[SubKey]); assertSame(s, withSub[ContextInterceptor.KEY])
            assertEquals("a", withSub.minusKey(SubKey).names())
            val i = Interceptor()
            assertNull((a + i)[SubKey])
            assertSame(i, i.minusKey(SubKey))
            assertSame(EmptyCoroutineContext.INSTANCE, s.minusKey(SubKey))
            val ss = SubSubInterceptor()
            assertSame(ss, (a + ss)[SubSubKey])
            assertNull(withSub[SubSubKey])
        }

        @Test fun addSuppressedAttachesToCause() {
            val cause = Exception("cause"); val extra = Exception("extra")
            SuppressedExceptions().addSuppressedException(cause, extra)
            assertArrayEquals(arrayOf<Throwable>(extra), cause.suppressed)
            assertThrows(NullPointerException::class.java) { SuppressedExceptions().addSuppressedException(cause, null) }
            assertEquals(1, cause.suppressed.size)
        }

        @Test fun fallbackRandomStaysInRange() {
            val r = SuppressedExceptions().createFallback()
            val v = List(200) { r.nextInt(5, 10) }
            // 200 draws must all lie in 5 until 10 and differ at least once, so a constant result
            // fails.
            assertTrue(v.all { it in 5 until 10 }); assertTrue(v.toSet().size > 1)
        }

        @Test fun layoutIds() {
            assertEquals(R.layout.menu_layout, LayoutIds.boardLayoutId)
            assertEquals(R.layout.activity_main, LayoutIds.gameLayoutId)
        }
    }

    @RunWith(RobolectricTestRunner::class)
    class Android {
        private class CertService : CertDataStub() {
            val cert = "cert"
            override fun getCertificate() = ObjectWrapper.wrap(cert)
            override fun getType() = 7
        }
        /**
         * Remote has no attached interface, so asInterface cannot find a local object and must
         * build a proxy that sends every call through transact to the service.
         */
        private class Remote(private val to: IBinder) : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = to.transact(code, data, reply, flags)
        }

        @Test fun certLocalAndAcrossBinder() {
            val svc = CertService()
            assertSame(svc, CertDataStub.asInterface(svc))
            val proxy = CertDataStub.asInterface(Remote(svc))
            assertTrue(proxy is CertDataProxy)
            assertEquals(7, proxy.type)
            // assertSame demands the same String instance back, not an equal copy, after the
            // wrapper crosses the proxy.
            assertSame(svc.cert, ObjectWrapper.unwrap<String>(proxy.certificate))
            val data = Parcel.obtain(); val reply = Parcel.obtain()
            data.writeInterfaceToken("com.google.android.gms.common.internal.ICertData")
            // Code 3 with the right interface token is still not handled, so transact returns
            // false.
            assertFalse(svc.transact(3, data, reply, 0))
        }

        private fun ids(c: Cursor) = c.use { it.moveToPosition(-1); generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList() }

        @Test fun queryWithWindowCopyCopiesOnlyOverfullWindows() {
            val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TestDb::class.java).allowMainThreadQueries().build()
            val w = db.openHelper.writableDatabase
            // 12 rows of 400,000 bytes make 4,800,000 bytes of blobs, more than one cursor window
            // holds, as the next check confirms with numRows below 12.
            repeat(12) { w.execSQL("INSERT INTO t VALUES(?, ?)", arrayOf<Any>(it, ByteArray(400_000))) }
            val big = SimpleSQLiteQuery("SELECT id, b FROM t ORDER BY id")
            val raw = db.query(big) as AbstractWindowedCursor
            assertTrue(raw.count == 12 && raw.window.numRows < 12); raw.close()
            // With true and an overfull window, the result is a copy holding every row, including
            // the last blob; with false, the windowed cursor is returned as it is.
            val copy = RoomCursorUtils.queryWithWindowCopy(db, big, true)
            assertFalse(copy is AbstractWindowedCursor)
            assertTrue(copy.moveToLast() && copy.getBlob(1).size == 400_000)
            assertEquals((0..11).toList(), ids(copy))
            assertTrue(RoomCursorUtils.queryWithWindowCopy(db, big, false).use { it is AbstractWindowedCursor })
            // The ids alone fit in one window, so even with true the cursor stays windowed.
            val small = RoomCursorUtils.queryWithWindowCopy(db, SimpleSQLiteQuery("SELECT id FROM t ORDER BY id"), true)
            assertTrue(small is AbstractWindowedCursor)
            assertEquals((0..11).toList(), ids(small))
            db.close()
        }

        @Test fun dropFtsSyncTriggersDropsOnlyThose() {
            val h = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(RuntimeEnvironment.getApplication()).name(null).callback(CreateTable).build())
            val d = h.writableDatabase
            // Only names starting with room_fts_content_sync_ are dropped; keep, and a name
            // holding that text after its start, must survive.
            for (n in listOf("room_fts_content_sync_t_BEFORE_UPDATE", "room_fts_content_sync_t_AFTER_INSERT", "keep", "x_room_fts_content_sync_t"))
                d.execSQL("CREATE TRIGGER $n AFTER DELETE ON t BEGIN SELECT 1; END")
            RoomCursorUtils.dropFtsSyncTriggers(d)
            val left = d.query("SELECT name FROM sqlite_master WHERE type = 'trigger' ORDER BY name").use {
                generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
            assertEquals(listOf("keep", "x_room_fts_content_sync_t"), left)
            h.close()
        }
    }
}

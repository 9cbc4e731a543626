/*
 * Unit checks of small helpers: a crash handler found through ServiceLoader, an accessibility
 * action wrapper, a touch-exploration listener, a serial executor, an aspect-ratio texture view
 * and the chunking log tree. Each test builds its object straight from the Robolectric application
 * context and checks it through its public calls.
 */
package support.accessibility

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.widget.TextView
import app.crash.LegacyCrashHandler
import app.update.ChunkedLogTree
import com.syvorio.barosem.view.AutoFitTextureView
import fields.TextViewDelegate
import holders.Holder
import java.util.ServiceLoader
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.LogFacade
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import tools.SerialExecutor

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun crashHandlerIsServiceAndIdleOn35() {
        // single fails unless exactly one LegacyCrashHandler is registered, and the handler must
        // take the exception without throwing.
        val h = ServiceLoader.load(CoroutineExceptionHandler::class.java).single { it is LegacyCrashHandler }
        h.handleException(EmptyCoroutineContext, RuntimeException())
    }

    @Test fun actionWrapperEqualityIdAndName() {
        val click = AccessibilityActionWrapper.ACTION_CLICK
        // Equality and hash go by action id, 16 being the id of ACTION_CLICK.
        assertEquals(click, AccessibilityActionWrapper(16))
        assertEquals(click.hashCode(), AccessibilityActionWrapper(16).hashCode())
        assertNotEquals(click, AccessibilityActionWrapper(32))
        assertEquals(16, click.getActionId())
        // toString puts "AccessibilityActionCompat: " before the name, a custom action's label, or
        // ACTION_UNKNOWN for an id with neither.
        assertEquals("AccessibilityActionCompat: ACTION_CLICK", "$click")
        assertEquals("AccessibilityActionCompat: label", "${AccessibilityActionWrapper(AccessibilityAction(99, "label"), 99, null, null, null)}")
        assertEquals("AccessibilityActionCompat: ACTION_UNKNOWN", "${AccessibilityActionWrapper(99)}")
    }

    @Test fun touchExplorationHidesPlainTextIcon() {
        val icon = View(ctx)
        val holder = Holder(TextViewDelegate(TextView(ctx).apply { inputType = 0 }, icon))
        val l = TouchExplorationListener(holder)
        // Only an input type of 0 hides the icon while touch exploration is on; type 1 or a null
        // text view leaves it at AUTO.
        l.onTouchExplorationStateChanged(true)
        assertEquals(2, icon.importantForAccessibility) // NO
        l.onTouchExplorationStateChanged(false)
        assertEquals(1, icon.importantForAccessibility) // YES
        val o = View(ctx)
        TouchExplorationListener(Holder(TextViewDelegate(TextView(ctx).apply { inputType = 1 }, o))).onTouchExplorationStateChanged(true)
        TouchExplorationListener(Holder(TextViewDelegate(null, o))).onTouchExplorationStateChanged(true)
        assertEquals(0, o.importantForAccessibility) // AUTO
        // Equality follows the holder, so a new Holder around the same target is not equal.
        assertEquals(l, TouchExplorationListener(holder))
        assertEquals(l.hashCode(), TouchExplorationListener(holder).hashCode())
        assertNotEquals(l, TouchExplorationListener(Holder(holder.target)))
    }

    @Test fun serialRunsOneAtATimeEvenAfterThrow() {
        val given = mutableListOf<Runnable>()
        val ran = mutableListOf<Int>()
        // The inner executor only records tasks, so the test runs them by hand in order.
        val ex = SerialExecutor(Executor { given += it })
        ex.execute { ran += 1; throw IllegalStateException() }
        ex.execute { ran += 2 }
        // The second task is held back until the first has run.
        assertEquals(1, given.size)
        assertThrows(IllegalStateException::class.java) { given[0].run() }
        // The first task's throw still hands on the next task, so the queue does not stall.
        given[1].run()
        ex.execute { ran += 3 }
        given[2].run()
        assertEquals(listOf(1, 2, 3), ran)
    }

    @Test fun autoFitMeasuresToAspect() {
        val v = AutoFitTextureView(ctx, null)
        fun m(w: Int, h: Int) = v.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY)).let { listOf(v.measuredWidth, v.measuredHeight) }
        v.aspectWidth = 4; v.aspectHeight = 3
        // At 4:3 the short side grows to cover the spec: 1920 high needs 2560 wide, and 1920 wide
        // needs 1440 high. A zero aspect side keeps the spec's size.
        assertEquals(listOf(2560, 1920), m(1080, 1920))
        assertEquals(listOf(1920, 1440), m(1920, 1080))
        v.aspectHeight = 0
        assertEquals(listOf(720, 1280), m(720, 1280))
    }

    @Test fun logLinesTaggedByCallerAndCut() {
        // BarosemApplication plants one per test
        val trees = LogFacade.logger.trees
        val n = trees.size
        assertTrue(n > 0 && trees.all { it is ChunkedLogTree })
        val a = "a".repeat(4000); val b = "b".repeat(4000); val c = "c".repeat(1000)
        // Pieces are at most 4000 characters, and a newline also splits: 9000 characters give
        // 4000, 4000 and 1000.
        for ((msg, parts) in listOf("hello" to listOf("hello"), a + b + c to listOf(a, b, c), "x\n$a" to listOf("x", a))) {
            ShadowLog.reset()
            // The line is read on the same source line as the call, so it matches the line in the
            // tag, whose class part is cut to LibraryPiecesT.
            val line = Throwable().stackTrace[0].lineNumber; LogFacade.logger.log(msg)
            // Every planted tree writes every piece, so n copies are expected in order.
            assertEquals(List(n) { parts }.flatten(), ShadowLog.getLogsForTag("LibraryPiecesT:$line:app").map { it.msg })
        }
    }
}

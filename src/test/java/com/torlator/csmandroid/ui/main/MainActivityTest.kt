/*
 * Robolectric tests of the booth map that build multi-finger MotionEvents and send them to the map
 * frame, which forwards them to the TouchableLayout. They check zoom, pan limits, marker scaling
 * and which booth the label shows. JUnit makes a new instance, and so a fresh activity, for each
 * test.
 */
package com.torlator.csmandroid.ui.main

import analytics.AnalyticsHelper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlator.csmandroid.CSMApplication
import com.torlator.csmandroid.R
import com.torlator.csmandroid.ui.booth_map.TouchableLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val frame = activity.findViewById<View>(R.id.mapFrame)
    private val map = activity.findViewById<TouchableLayout>(R.id.boothMap)
    private val markers = activity.findViewById<ViewGroup>(R.id.rlMarkerContainer)
    private val pickedBooth = activity.findViewById<TextView>(R.id.pickedBooth)

    /** Sends the frame one event; xy holds each finger's x and y. */
    private fun touch(action: Int, vararg xy: Float) {
        // xy holds pairs, so count is the number of fingers; pointer ids are 0, 1 and so on.
        val count = xy.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        val time = SystemClock.uptimeMillis()
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun drag(fromX: Float, fromY: Float, byX: Float, byY: Float) {
        // A zero-distance drag is a tap at its start point.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(MotionEvent.ACTION_MOVE, fromX + byX, fromY + byY)
        touch(MotionEvent.ACTION_UP, fromX + byX, fromY + byY)
    }

    /** Two fingers on a line through y 200 move from spanFrom apart to spanTo apart, in steps. */
    private fun pinch(spanFrom: Float, spanTo: Float) {
        touch(MotionEvent.ACTION_DOWN, 160 - spanFrom / 2, 200f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - spanFrom / 2, 200f, 160 + spanFrom / 2, 200f)
        for (step in 1..10) {
            // From 180 to 2000 the first step spans 180 + 1820 * 1 / 10 = 362, and the last spans
            // exactly 2000.
            val span = spanFrom + (spanTo - spanFrom) * step / 10
            touch(MotionEvent.ACTION_MOVE, 160 - span / 2, 200f, 160 + span / 2, 200f)
        }
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - spanTo / 2, 200f, 160 + spanTo / 2, 200f)
        touch(MotionEvent.ACTION_UP, 160 - spanTo / 2, 200f)
    }

    @Test
    fun startSetsUpAnalytics() {
        assertTrue(activity.application is CSMApplication)
        assertNotNull(AnalyticsHelper.getAnalytics())
    }

    @Test
    fun dragStaysWithinTheEdgesAndConfigurationReturnsTheOffsets() {
        // Asks for far more than scale 5, so the map ends at its maximum.
        pinch(180f, 2000f)
        // This is half the overflow of the scaled map: at width 320 and scale 5, (1600 - 320) / 2
        // = 640.
        val maxX = (map.width * map.scale - map.width) / 2
        val maxY = (map.height * map.scale - map.height) / 2
        // Farther than the edge allows, but less than the scaled overflow.
        drag(10f, 10f, 1.5f * maxX, 1.5f * maxY)
        assertEquals(maxX, map.translationX, 0.01f)
        assertEquals(maxY, map.translationY, 0.01f)
        // Four times the limit the other way still stops at the negative edge, which
        // getConfiguration also reports.
        drag(300f, 400f, -4 * maxX, -4 * maxY)
        assertEquals(-maxX, map.getConfiguration().translationX, 0.01f)
        assertEquals(-maxY, map.getConfiguration().translationY, 0.01f)
    }

    @Test
    fun pinchZoomsBetweenOneAndFiveAndCounterScalesMarkers() {
        pinch(180f, 2000f)
        assertEquals(5f, map.scale)
        // Markers are counter-scaled by 1 / 5.
        assertEquals(0.2f, markers.getChildAt(1).scaleX)
        // Pinching in below scale 1 stops at 1, and the markers return to scale 1.
        pinch(1000f, 180f)
        assertEquals(1f, map.scale)
        assertEquals(1f, markers.getChildAt(1).scaleY)
    }

    @Test
    fun tapPicksAMarkerOrClearsAndTheLiftOfADragOrTwoFingersIsNoTap() {
        // Booth A's marker stands at (40, 60) and booth B's at (200, 240), each 60 x 40.
        drag(70f, 80f, 0f, 0f)
        assertEquals("Booth A", pickedBooth.text.toString())
        // (10, 400) hits no marker, so the tap clears the label.
        drag(10f, 400f, 0f, 0f)
        assertEquals("", pickedBooth.text.toString())
        drag(70f, 80f, 0f, 0f)
        // This drag ends at (230, 260), inside B's box, but lifting after a move is no tap, so A
        // stays.
        drag(20f, 20f, 210f, 240f)
        // A second finger between down and up makes this touch no tap either, though it starts and
        // ends on B.
        touch(MotionEvent.ACTION_DOWN, 230f, 260f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 230f, 260f, 20f, 20f)
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 230f, 260f, 20f, 20f)
        touch(MotionEvent.ACTION_UP, 230f, 260f)
        assertEquals("Booth A", pickedBooth.text.toString())
    }
}

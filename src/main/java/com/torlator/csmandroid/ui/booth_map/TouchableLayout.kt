/*
 * Pans and pinch-zooms a map layout by moving and scaling the layout itself, driven by touch
 * events handed to onTouch. Each event goes through a ScaleGestureDetector and a GestureDetector.
 * Scaling updates scale, counter-scales the markers in rlMarkerContainer and re-clamps the
 * position. Scrolling shifts the position through translateBy, which keeps the scaled content
 * within bounds taken from the layout and from the image given to setImageBounds. When a finger
 * lifts at the end of a gesture that was neither a drag nor multi-touch, the point is hit-tested
 * against the markers by screen position: each marker hit is clicked, and if none is hit,
 * touchListener gets a map click.
 */
package com.torlator.csmandroid.ui.booth_map

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.torlator.csmandroid.R
import kotlin.math.max
import kotlin.math.min

class TouchableLayout : RelativeLayout, View.OnTouchListener {
    /**
     * Implemented by the hosting context to hear of each pinch step; setup picks it up by casting
     * the context.
     */
    interface OnEdgeListener {
        fun onEdgeChanged()
    }

    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    private var boundedImage: ImageView? = null
    internal var edgeChanged = false
    /**
     * Scratch sizes reused on each translateBy call, holding the layout and image sizes after
     * scaling.
     */
    private val sizeContainer = Size(0f, 0f)
    private val sizeImage = Size(0f, 0f)
    /**
     * True while the current gesture may still be a tap; scrolling or a second pointer clears it.
     */
    var singleTouch = true
    internal var imgContainer: RelativeLayout? = null
    /**
     * Current zoom factor applied to the layout, kept between 1 and MAX_SCALE by onScale.
     */
    var scale = 1f
    internal var edges = intArrayOf(1, 1)
    var touchListener: TouchListener? = null
    internal var edgeListener: OnEdgeListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    private fun setup(context: Context) {
        scaleDetector = ScaleGestureDetector(context, ScaleListener())
        gestureDetector = GestureDetector(context, GestureListener())
        // The layout moves and scales itself, so all translation and scaling below act on this
        // view.
        imgContainer = this
        try {
            edgeListener = context as OnEdgeListener
        } catch (e: ClassCastException) {
            // the hosting context does not listen for edge changes
        }
    }

    /**
     * Must be called before the first scroll or pinch, since translateBy dereferences the image
     * with !!.
     */
    fun setImageBounds(boundedImageView: ImageView) {
        boundedImage = boundedImageView
    }

    /**
     * Offsets are scroll distances (previous minus current finger position), so they are
     * subtracted: a finger moving right gives a negative xOffset and a larger x. Scaling is about
     * the view's centre, so at scale s content of width w overhangs each side by (w*s - w)/2,
     * which bounds the translation. Example: a 1000-wide layout at scale 2 gives a range of
     * -500..500.
     */
    fun translateBy(xOffset: Float, yOffset: Float) {
        sizeContainer.width = imgContainer!!.width * scale
        sizeContainer.height = imgContainer!!.height * scale
        sizeImage.width = boundedImage!!.width * scale
        sizeImage.height = boundedImage!!.height * scale
        var x = imgContainer!!.x - xOffset
        var y = imgContainer!!.y - yOffset

        if (x < (imgContainer!!.width - sizeContainer.width) / 2) {
            x = (imgContainer!!.width - sizeContainer.width) / 2
        }
        if (y < (imgContainer!!.height - sizeContainer.height) / 2) {
            y = (imgContainer!!.height - sizeContainer.height) / 2
        }
        if (x > (sizeContainer.width - imgContainer!!.width) / 2) {
            x = (sizeContainer.width - imgContainer!!.width) / 2
        }
        if (y > (sizeContainer.height - imgContainer!!.height) / 2) {
            y = (sizeContainer.height - imgContainer!!.height) / 2
        }
        // Both branches clamp to plus or minus half the gap between the scaled image and the
        // layout, e.g. -300..300 for an 800-wide image at scale 2, or -100..100 for a 400-wide
        // one, in a 1000-wide layout. This range and the one above are both centred on zero, so x
        // ends up in the narrower of the two.
        if (sizeImage.width > imgContainer!!.width) {
            if (x < (imgContainer!!.width - sizeImage.width) / 2) {
                x = (imgContainer!!.width - sizeImage.width) / 2
            }
            if (x > (sizeImage.width - imgContainer!!.width) / 2) {
                x = (sizeImage.width - imgContainer!!.width) / 2
            }
        } else {
            if (x > (imgContainer!!.width - sizeImage.width) / 2) {
                x = (imgContainer!!.width - sizeImage.width) / 2
            }
            if (x < (sizeImage.width - imgContainer!!.width) / 2) {
                x = (sizeImage.width - imgContainer!!.width) / 2
            }
        }
        // Same clamp vertically, using the heights.
        if (sizeImage.height > imgContainer!!.height) {
            if (y < (imgContainer!!.height - sizeImage.height) / 2) {
                y = (imgContainer!!.height - sizeImage.height) / 2
            }
            if (y > (sizeImage.height - imgContainer!!.height) / 2) {
                y = (sizeImage.height - imgContainer!!.height) / 2
            }
        } else {
            if (y > (imgContainer!!.height - sizeImage.height) / 2) {
                y = (imgContainer!!.height - sizeImage.height) / 2
            }
            if (y < (sizeImage.height - imgContainer!!.height) / 2) {
                y = (sizeImage.height - imgContainer!!.height) / 2
            }
        }
        imgContainer!!.translationX = x
        imgContainer!!.translationY = y
        imgContainer!!.invalidate()
    }

    /**
     * Snapshot of the current pan offset; scale is not included.
     */
    fun getConfiguration(): Configuration {
        return Configuration(imgContainer!!.translationX, imgContainer!!.translationY)
    }

    /**
     * Returning false also tells the parent that this view did not handle the event.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Prevent the event from being passed down to the children further.
        return false
    }

    /**
     * Both detectors see every event before the tap logic, so a drag caught by onScroll has
     * already cleared singleTouch when ACTION_UP arrives. The event is always reported as
     * consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleDetector!!.onTouchEvent(event)
        gestureDetector!!.onTouchEvent(event)
        // A drag or multi-finger gesture marks its final ACTION_UP as not being a tap. That
        // ACTION_UP then resets the flag.
        if (event.pointerCount > 1) {
            singleTouch = false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            if (singleTouch) {
                var touchedMarker = false
                //we need to remove the marker touch events from the RelativeLayout
                //so we intercept all markers when the user touches the map
                if (imgContainer?.findViewById<ViewGroup>(R.id.rlMarkerContainer) != null) {
                    val markerContainer = imgContainer?.findViewById<ViewGroup>(R.id.rlMarkerContainer)
                    val markerCount = markerContainer!!.childCount
                    for (i in 0 until markerCount) {
                        val marker = markerContainer.getChildAt(i)
                        if (marker != null) {
                            val location = IntArray(2)
                            marker.getLocationOnScreen(location)
                            val realCoordinateX = location[0]
                            val realCoordinateY = location[1]
                            // A marker counts as hit when the raw screen point lies in the middle
                            // three fifths of its width and the top two thirds of its height, e.g.
                            // a 50x60 marker at (100, 200) takes x in 110..140 and y in 200..240.
                            // Because of the counter-scaling in onScale, a marker's on-screen size
                            // stays at its measured size. Every marker hit is clicked, not only
                            // the first.
                            if (event.rawX > realCoordinateX + marker.measuredWidth / 5 && event.rawX < realCoordinateX + 4 * marker.measuredWidth / 5 && event.rawY > realCoordinateY && event.rawY < realCoordinateY + 2 * marker.measuredHeight / 3) {
                                marker.callOnClick() //we found a stand that's clicked on
                                touchedMarker = true
                            }
                        }
                    }
                }
                if (!touchedMarker) touchListener?.onMapClicked()
            } else {
                singleTouch = true
            }
        }
        return true
    }

    class Size(var width: Float, var height: Float)
    class Configuration(val translationX: Float, val translationY: Float)


    interface TouchListener {
        fun onMapClicked()
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Dragging rules out a tap and pans by the detector's step-by-step distances.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            singleTouch = false
            translateBy(distanceX, distanceY)
            return true
        }
    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Multiplies in this step's factor, clamps to MIN_SCALE..MAX_SCALE, then raises anything
         * below 1 to 1, so the range in effect is 1..5. Example: 4 times 1.5 gives 6, cut to 5; 1
         * times 0.8 gives 0.8, raised to 1. The edge listener hears of every step in either
         * branch.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            edgeChanged = false
            scale *= detector.scaleFactor
            scale = max(MIN_SCALE, min(scale, MAX_SCALE))
            if (scale < 1) {
                scale = 1f
                edgeListener?.onEdgeChanged()
            } else {
                edgeListener?.onEdgeChanged()
            }
            imgContainer?.scaleX = scale
            imgContainer?.scaleY = scale
            if (imgContainer?.findViewById<ViewGroup>(R.id.rlMarkerContainer) != null) {
                val markerContainer = imgContainer?.findViewById<ViewGroup>(R.id.rlMarkerContainer)
                val markerCount = markerContainer!!.childCount
                for (i in 0 until markerCount) {
                    val child = markerContainer.getChildAt(i)
                    if (child != null) {
                        // Markers are counter-scaled so they keep a constant on-screen size.
                        child.scaleX = 1f / scale
                        child.scaleY = 1f / scale
                    }
                }
            }
            // Zooming out shrinks the allowed range, so the current position is clamped again: at
            // scale 2 an x of 500 is allowed, but after zooming to 1.5 the layout bound is 250 and
            // x is pulled to 250, before any image limit.
            translateBy(0f, 0f)
            imgContainer?.invalidate()
            return true
        }
    }

    companion object {
        /**
         * MIN_SCALE lies below the floor of 1 that onScale applies after this clamp.
         */
        private const val MAX_SCALE = 5f
        private const val MIN_SCALE = 0.1f
    }
}

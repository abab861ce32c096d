/*
 * Wires the booth map: TouchableLayout gets the map image as its bounds and this activity as its
 * touch listener, while the parent frame forwards raw touches to it. Each marker in the container
 * copies its text into the label when clicked, and map taps or edge changes clear that label.
 */
package com.torlator.csmandroid.ui.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torlator.csmandroid.R
import com.torlator.csmandroid.ui.booth_map.TouchableLayout

/**
 * Shows the booth map; a tapped booth marker is shown in the label until the map is tapped or zoomed.
 */
class MainActivity : AppCompatActivity(), TouchableLayout.OnEdgeListener, TouchableLayout.TouchListener {
    private lateinit var pickedBooth: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        pickedBooth = findViewById(R.id.pickedBooth)
        val boothMap = findViewById<TouchableLayout>(R.id.boothMap)
        boothMap.setImageBounds(findViewById(R.id.mapImage))
        boothMap.touchListener = this
        // TouchableLayout passes no touches down, so its parent hands them to it.
        findViewById<View>(R.id.mapFrame).setOnTouchListener(boothMap)
        val markers = findViewById<ViewGroup>(R.id.rlMarkerContainer)
        // Every child of the container must be a TextView, or the cast throws.
        for (i in 0 until markers.childCount) {
            val marker = markers.getChildAt(i) as TextView
            marker.setOnClickListener { pickedBooth.text = marker.text }
        }
    }

    override fun onMapClicked() {
        pickedBooth.text = null
    }

    override fun onEdgeChanged() {
        pickedBooth.text = null
    }
}

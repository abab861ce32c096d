/*
 * Sets up analytics at start and keeps the chosen school in memory for anyone holding a Context.
 */
package com.torlator.csmandroid

import analytics.AnalyticsHelper
import android.app.Application
import android.content.Context
import school.School

class CSMApplication : Application() {
    private var currentSchool: School? = null

    override fun onCreate() {
        super.onCreate()
        AnalyticsHelper.setUp(this)
    }

    fun setSchool(school: School) {
        currentSchool = school
    }

    companion object {
        /**
         * The cast needs this class as the app's Application; the result is null until setSchool
         * runs.
         */
        fun getCurrentSchool(context: Context) = (context.applicationContext as CSMApplication).currentSchool
    }
}

/*
 * Holds one app-wide FirebaseAnalytics; setUp must run first, as CSMApplication.onCreate does,
 * because getAnalytics reads a lateinit field and throws before it is set.
 */
package analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsHelper {
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun setUp(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun getAnalytics() = firebaseAnalytics
}

/*
 * Robolectric tests of the affiliated-schools screen that sign in against a real HTTP server
 * process, LoginServer, run from source on the port of the login URL. Each test stores credentials
 * in the default preferences and sets North High as the current school. It then launches the
 * screen with a JSON school list as an extra. Sign-ins run off the main thread, so awaitFinish
 * polls and idles the main looper until the activity finishes.
 */
package com.torlator.csmandroid.ui.affiliated_schools

import analytics.AnalyticsHelper
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.torlator.csmandroid.CSMApplication
import com.torlator.csmandroid.R
import com.torlator.csmandroid.ui.main.MainActivity
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prefs.SharedPrefs
import school.School
import java.net.Socket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AffiliatedSchoolsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as CSMApplication
    private val oneSchool = """[{"id":2,"name":"South High"}]"""

    /** Launches the screen as the user "ann", signed in at North High, with stored credentials. */
    private fun launch(schools: String, username: String = "ann", password: String = "secret"): ActivityController<AffiliatedSchoolsActivity> {
        // The server is started once per class and kept in the companion; stopLoginServer ends it
        // after the last test.
        if (server == null) server = startLoginServer(URL(app.getString(R.string.login_url)).port)
        // commit writes synchronously, so the values are there when the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("username_key", username).putString("password_key", password).commit()
        app.setSchool(School(1, "North High"))
        val intent = Intent(app, AffiliatedSchoolsActivity::class.java).putExtra("affiliated_schools_key", schools)
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(AffiliatedSchoolsActivity::class.java, intent).setup()
    }

    private fun awaitFinish(activity: AffiliatedSchoolsActivity) {
        // The login result arrives through the main Handler, which runs here only when the test
        // idles the main looper; ten seconds bound a hung server.
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The progress dialog must be gone once the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun severalSchools_aRowSignsInAgainstItsSchool() {
        val activity = launch("""[{"id":1,"name":"North High"},{"id":2,"name":"South High"}]""").get()
        val binding = activity.binding
        assertEquals(app.getString(R.string.affiliatedSchoolsError), binding.affiliatedSchoolTitle.text.toString())
        assertEquals(View.GONE, binding.btnSkip.visibility)
        assertEquals(listOf("North High", "South High"),
            (0 until binding.affiliatedLayout.childCount).map { (binding.affiliatedLayout.getChildAt(it) as TextView).text.toString() })

        // Row 1 is South High, whose id is 2.
        binding.affiliatedLayout.getChildAt(1).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        awaitFinish(activity)

        assertEquals(2, CSMApplication.getCurrentSchool(app)!!.id)
        // The server answered for school 2, and the user is stored encrypted.
        val storedUser = app.getSharedPreferences("com.torlator.csmandroid.es", 0).getString("prefs_user", null)
        assertEquals(SharedPrefs.encrypt("""{"schoolId":2,"username":"ann","name":"Ann Lee"}"""), storedUser)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun oneSchool_titleNamesBothSchoolsAndSkipOpensMain() {
        val activity = launch(oneSchool).get()
        val binding = activity.binding
        val title = binding.affiliatedSchoolTitle.text as Spanned
        // single() fails unless exactly one StyleSpan exists; the text under it must be the
        // offered school.
        val bold = title.getSpans(0, title.length, StyleSpan::class.java).single()
        assertEquals("South High", title.subSequence(title.getSpanStart(bold), title.getSpanEnd(bold)).toString())
        assertTrue(title.contains("North High"))
        assertEquals(View.GONE, binding.affiliatedLayout.visibility)

        binding.btnSkip.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun confirmWithEmptyCredentials_showsErrorAndGoesBack() {
        // With empty credentials the sign-in is expected to fail.
        val activity = launch(oneSchool, "", "").get()
        activity.binding.btnConfirm.performClick()
        awaitFinish(activity)

        // The school is switched to 2 even though the sign-in failed.
        assertEquals(2, CSMApplication.getCurrentSchool(app)!!.id)
        assertEquals(app.getString(R.string.errorMessage), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tintedUpArrowGoesBack() {
        val activity = launch(oneSchool).get()
        val toolbar = activity.binding.toolbar
        // The up arrow is the toolbar's only ImageButton child.
        val up = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single()
        assertEquals(PorterDuffColorFilter(app.getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY), up.drawable.colorFilter)
        up.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachResumeLogsTheEventAndTheScreen() {
        val analytics = mock(FirebaseAnalytics::class.java)
        // Puts a mock into the helper's private field through reflection, so logged calls can be
        // counted.
        AnalyticsHelper::class.java.getDeclaredField("firebaseAnalytics").apply { isAccessible = true }.set(null, analytics)
        // setup resumes once and pause-resume resumes a second time, hence two calls each below.
        val controller = launch(oneSchool).pause().resume()
        // Each resume logs the event with VALUE 1.
        verify(analytics, times(2)).logEvent(eq("ChooseAffiliateCSM"), argThat { it!!.getLong(FirebaseAnalytics.Param.VALUE) == 1L })
        verify(analytics, times(2)).setCurrentScreen(controller.get(), "On-boarding:Error Recovery", null)
    }

    companion object {
        private var server: Process? = null

        /** Starts the login server stand-in as a user would, and waits until it listens. */
        private fun startLoginServer(port: Int): Process {
            // Runs the server source with this JVM's java launcher, which compiles and runs a
            // single source file. The paths are relative to the working directory, and the
            // arguments are the port and the users file.
            val process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LoginServer.java", port.toString(), "stubs/users.txt").start()
            val deadline = System.currentTimeMillis() + 30_000
            // A refused connection means the server is not listening yet, so the loop retries
            // every 100 ms.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                // Gives up if the process died or 30 seconds passed.
                check(process.isAlive && System.currentTimeMillis() < deadline) { "login server did not start" }
                Thread.sleep(100)
            }
            return process
        }

        @AfterClass
        @JvmStatic
        fun stopLoginServer() {
            // Runs once, after all tests of this class.
            server?.destroy()
        }
    }
}

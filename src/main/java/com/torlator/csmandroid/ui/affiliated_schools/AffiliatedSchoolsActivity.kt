/*
 * Lets a signed-in user settle which affiliated school to use, from a JSON list of SchoolItem
 * passed in the launching intent. onStart decodes that list, hands it to the presenter and shows
 * either one confirmation message or one tappable row per school. Every choice reaches the
 * presenter as an index into that list through setSchoolAnswer. The other overrides form the view
 * side of the presenter contract: they store the encrypted user, switch the application's school
 * and log in again, move on to MainActivity, or report an error and go back. Skip leaves straight
 * for MainActivity.
 */
package com.torlator.csmandroid.ui.affiliated_schools

import affiliation.AffiliatedSchoolsView
import affiliation.LoginCallback
import analytics.AnalyticsHelper
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import auth.AuthManager
import auth.UserModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlator.csmandroid.CSMApplication
import com.torlator.csmandroid.R
import com.torlator.csmandroid.ui.main.MainActivity
import databinding.ActivityAffiliatedSchoolsBinding
import html.Helpers
import mvp.MvpActivity
import mvp.PresenterFactory
import prefs.SharedPrefs
import school.School
import school.SchoolItem
import java.lang.reflect.Type

class AffiliatedSchoolsActivity : MvpActivity<AffiliatedSchoolsPresenter, AffiliatedSchoolsView, ActivityAffiliatedSchoolsBinding>(ActivityAffiliatedSchoolsBinding::inflate), AffiliatedSchoolsView {

    /**
     * Sets up a toolbar with no title and a back arrow tinted in the primary colour; mutate()
     * gives this drawable its own state so the tint does not spread to other users of the same
     * resource.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setTitle(null)
        val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_ab_back_material, null)!!.mutate()
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        binding.btnSkip.setOnClickListener { gotoMainActivity() }
        // Confirm picks the only affiliated school, as a row does with several.
        binding.btnConfirm.setOnClickListener { presenter?.setSchoolAnswer(0) }
    }

    /**
     * Runs on every start, so the rows are rebuilt each time. Without the extra the layout keeps
     * its defaults and presenter.affiliatedSchools is left as it was.
     */
    override fun onStart() {
        super.onStart()
        if (intent.extras != null && intent.extras!!.containsKey("affiliated_schools_key")) {
            val gson = Gson()
            val jsonData = intent.extras!!.getString("affiliated_schools_key")
            val jsonType: Type = object : TypeToken<List<SchoolItem>>() {}.type
            val affiliatedSchools = gson.fromJson<List<SchoolItem>>(jsonData, jsonType)
            presenter?.affiliatedSchools = affiliatedSchools
            if (affiliatedSchools.size > 1) {
                binding.affiliatedSchoolTitle.setText(R.string.affiliatedSchoolsError)
                binding.btnSkip.visibility = View.GONE
                binding.btnConfirm.visibility = View.GONE
                // Clears the rows of an earlier start so no school is listed twice.
                binding.affiliatedLayout.removeAllViews()
                var i = 0
                for (si in affiliatedSchools) {
                    val view = layoutInflater.inflate(R.layout.inflatable_school_view, null)
                    val textView = view.findViewById<TextView>(R.id.affiliated_school_text)
                    textView.text = si.name
                    view.setOnClickListener {
                        // The index is read from the layout when the row is clicked; since the
                        // layout was emptied before the loop, it matches the school's position in
                        // the list, e.g. the third row passes 2.
                        presenter?.setSchoolAnswer(binding.affiliatedLayout.indexOfChild(view))
                    }
                    binding.affiliatedLayout.addView(view, i)
                    i++
                }
            } else {
                // Single affiliated school: show it next to the current school
                val body: String = String.format(getString(R.string.affiliatedSchoolBody), "<b>${affiliatedSchools[0].name}</b>", CSMApplication.getCurrentSchool(this)!!.name)
                // The body wraps the affiliated name in <b> markup, so it goes through
                // Helpers.getSpannedText rather than being set as plain text; the row layout is
                // hidden because Confirm and Skip handle this case.
                binding.affiliatedSchoolTitle.text = Helpers.getSpannedText(body)
                binding.affiliatedLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Used by Skip and as a view override. CLEAR_TOP drops any activities above an existing
     * MainActivity, and finish removes this screen so Back does not return to it.
     */
    override fun gotoMainActivity() {
        closeDialog()
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Logs the event and the screen name on each resume, so coming back to this screen counts
     * again.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsHelper.getAnalytics().logEvent("ChooseAffiliateCSM", Bundle().apply {
            putLong(FirebaseAnalytics.Param.VALUE, 1L)
        })
        AnalyticsHelper.getAnalytics().setCurrentScreen(this, "On-boarding:Error Recovery", null)
    }

    /**
     * Creates the shared AuthManager on first use so the presenter factory always gets a non-null
     * instance.
     */
    override fun createPresenter(): PresenterFactory<AffiliatedSchoolsPresenter> {
        if (AuthManager.instance == null) {
            AuthManager.instance = AuthManager()
        }
        return AffiliatedSchoolsPresenter.Factory(AuthManager.instance!!)
    }

    /**
     * Serialises the user to JSON, encrypts it and stores it under prefs_user; commit writes
     * synchronously, so the value is saved before the method returns.
     */
    override fun setUserObject(userModel: UserModel) {
        val preferences = SharedPrefs.getInstance(this, "com.torlator.csmandroid.es").preferences
        val editor = preferences.edit()
        val userJson = Gson().toJson(userModel)
        val encryptedInfo = SharedPrefs.encrypt(userJson)
        editor.putString("prefs_user", encryptedInfo)
        editor.commit()
    }

    /**
     * Stores the new school on the application first, then logs in again with the saved
     * credentials and reports to a LoginCallback that wraps the presenter. Missing credentials
     * fall back to empty strings. With no presenter the school is still set but no login starts.
     */
    override fun setCurrentSchool(school: School) {
        val app = application as CSMApplication
        app.setSchool(school)
        if (presenter == null) return
        val username: String = sharedPreferences.getString("username_key", "")
        val password: String = sharedPreferences.getString("password_key", "")
        presenter!!.authManager?.login(this, username, password, LoginCallback(presenter!!))
    }

    /**
     * Closes the dialog before showing the toast, then leaves the screen as Back would.
     */
    override fun showErrorAndWait() {
        closeDialog()
        Toast.makeText(this, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    /**
     * The Up arrow acts like Back, and the event is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}

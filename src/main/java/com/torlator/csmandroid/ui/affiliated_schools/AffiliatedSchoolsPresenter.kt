/*
 * Presenter for the affiliated-schools screen. It keeps the list of schools on offer, and when one
 * is picked it shows a progress dialog and passes that school to the view.
 */
package com.torlator.csmandroid.ui.affiliated_schools

import affiliation.AffiliatedSchoolsView
import auth.AuthManager
import mvp.MvpPresenter
import mvp.PresenterFactory
import school.SchoolItem

class AffiliatedSchoolsPresenter(val authManager: AuthManager?) : MvpPresenter<AffiliatedSchoolsView>() {
    var affiliatedSchools: List<SchoolItem> = emptyList()

    /** Picks the school at that index of affiliatedSchools and signs in again against it. */
    fun setSchoolAnswer(index: Int) {
        view?.showDialog()
        // An index outside affiliatedSchools throws, and the list starts empty.
        view?.setCurrentSchool(affiliatedSchools[index])
    }

    class Factory(private val authManager: AuthManager) : PresenterFactory<AffiliatedSchoolsPresenter> {
        override fun create() = AffiliatedSchoolsPresenter(authManager)
    }
}

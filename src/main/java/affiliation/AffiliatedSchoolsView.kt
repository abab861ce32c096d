/*
 * Screen contract that the affiliated-schools presenter and LoginCallback drive through
 * MvpPresenter.view.
 */
package affiliation

import auth.UserModel
import school.School

interface AffiliatedSchoolsView {
    fun showDialog()
    fun setCurrentSchool(school: School)
    fun setUserObject(userModel: UserModel)
    fun gotoMainActivity()
    fun showErrorAndWait()
}

/*
 * On success the view first receives the user and then opens the main screen; on failure it shows
 * the error.
 */
package affiliation

import auth.UserModel
import mvp.MvpPresenter

/**
 * Hands the outcome of a sign-in to the presenter's view.
 */
class LoginCallback(private val presenter: MvpPresenter<AffiliatedSchoolsView>) {
    fun onSuccess(userModel: UserModel) {
        presenter.view?.setUserObject(userModel)
        presenter.view?.gotoMainActivity()
    }

    fun onFailure() {
        presenter.view?.showErrorAndWait()
    }
}

/*
 * Base presenter; view stays null until MvpActivity sets it, so callers use ?.
 */
package mvp

/**
 * Holds the view that MvpActivity hands to its presenter.
 */
open class MvpPresenter<V> {
    var view: V? = null
}

/*
 * Builds a presenter; MvpActivity calls create once per onCreate.
 */
package mvp

interface PresenterFactory<P> {
    fun create(): P
}

/*
 * Base screen that inflates its binding with the given function and sets it as content. It then
 * builds the presenter through the subclass's factory and makes itself the presenter's view. It
 * also offers the default shared preferences and a non-cancelable, indeterminate progress dialog.
 */
package mvp

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Inflates the screen's binding, creates its presenter and hands it this view.
 */
abstract class MvpActivity<P : MvpPresenter<V>, V, B : ViewBinding>(private val inflate: (LayoutInflater) -> B) : AppCompatActivity() {
    lateinit var binding: B
    var presenter: P? = null
    private var dialog: ProgressDialog? = null

    val sharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        @Suppress("UNCHECKED_CAST")
        presenter = createPresenter().create().also { it.view = this as V }
    }

    abstract fun createPresenter(): PresenterFactory<P>

    fun showDialog() {
        dialog = ProgressDialog.show(this, null, null, true)
    }

    fun closeDialog() {
        dialog?.dismiss()
        dialog = null
    }
}

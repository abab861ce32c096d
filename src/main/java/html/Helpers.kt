/*
 * Parses HTML markup into styled Spanned text for views.
 */
package html

import android.text.Spanned
import androidx.core.text.HtmlCompat

object Helpers {
    /** The text read as HTML. */
    fun getSpannedText(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

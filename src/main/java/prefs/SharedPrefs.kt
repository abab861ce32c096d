/*
 * Wraps a private named preferences file, and AES-encrypts text to Base64 with one fixed key.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * A named preferences file, and the encryption of what the app stores in it.
 */
class SharedPrefs private constructor(val preferences: SharedPreferences) {

    companion object {
        /**
         * The key is 16 bytes, so this is AES-128.
         */
        private val key = SecretKeySpec("csm.prefs.key.16".toByteArray(), "AES")

        fun getInstance(context: Context, name: String) = SharedPrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE))

        /** AES-encrypts the text and returns it as Base64 text. */
        fun encrypt(text: String): String {
            // ECB mode uses no IV, so equal text always gives equal output, which lets stored
            // values be compared.
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
        }
    }
}

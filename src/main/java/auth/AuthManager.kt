/*
 * Builds a URL-encoded form of the current school's id, the user name and the password, and posts
 * it on a new thread to the login URL from resources. A 200 answer's JSON is parsed into a
 * UserModel, while any other status or an IOException counts as failure. The outcome is posted
 * back through a main-looper Handler, so LoginCallback and the views it touches run on the main
 * thread.
 */
package auth

import affiliation.LoginCallback
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.torlator.csmandroid.CSMApplication
import com.torlator.csmandroid.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Signs the user in against the current school at the login server.
 */
class AuthManager {

    /** Posts off the main thread; the callback hears the outcome on it. */
    fun login(context: Context, username: String, password: String, callback: LoginCallback) {
        val url = context.getString(R.string.login_url)
        // Throws on the calling thread, before any request starts, if no school has been set on
        // CSMApplication.
        val form = mapOf("school" to CSMApplication.getCurrentSchool(context)!!.id.toString(), "username" to username, "password" to password)
            .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val mainHandler = Handler(Looper.getMainLooper())
        thread {
            val user = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(form.toByteArray()) }
                if (connection.responseCode == 200) Gson().fromJson(connection.inputStream.reader(), UserModel::class.java) else null
            } catch (e: IOException) {
                null
            }
            mainHandler.post { if (user != null) callback.onSuccess(user) else callback.onFailure() }
        }
    }

    companion object {
        var instance: AuthManager? = null
    }
}

package com.fenmeria.activity

import android.os.Handler
import android.os.Looper
import com.bupos.R
import com.fenmeria.services.SettingsServiceImpl
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The web function that checks a password reset code; it answers the reset's token. */
const val FORGOT_PASSWORD_CODE_VERIFY_ENDPOINT = "verify-password-reset-code"

/**
 * The setting (settings table) that holds the address of the web functions; there is no address
 * in the app.
 */
const val NETLIFY_FUNCTIONS_URL_SETTING = "NETLIFY_FUNCTIONS_URL"

/** A failed web function call: the HTTP status (0 when no answer came) and the text to show. */
class NetlifyFunctionError(val statusCode: Int, val message: String)

/**
 * Posts [data] as JSON to the web function [endpoint] under the address kept in the settings,
 * off the main thread, with the signed-in user's ID token as bearer when [useAuthHeader] is set
 * (and a user is signed in). The answer comes back on the main thread: a 2xx answer's JSON body to
 * [onSuccess], anything else to [onError].
 */
fun LoginActivity.callNetlifyFunction(
    endpoint: String,
    data: Map<String, Any?>,
    useAuthHeader: Boolean,
    onSuccess: (JSONObject) -> Unit,
    onError: (NetlifyFunctionError) -> Unit
) {
    val mainThread = Handler(Looper.getMainLooper())
    val baseUrl = SettingsServiceImpl().getValue(NETLIFY_FUNCTIONS_URL_SETTING)
    val sendFailed = getString(R.string.forgot_password_send_failed)
    val codeInvalid = getString(R.string.forgot_password_code_invalid)
    if (baseUrl.isNullOrEmpty()) {
        LoginActivity.log.error("callNetlifyFunction: no $NETLIFY_FUNCTIONS_URL_SETTING setting")
        onError(NetlifyFunctionError(0, sendFailed))
        return
    }
    Thread {
        var status = 0
        var body = ""
        var connection: HttpURLConnection? = null
        try {
            connection = URL(baseUrl.trimEnd('/') + "/" + endpoint).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            val user = FirebaseAuth.getInstance().currentUser
            if (useAuthHeader && user != null) {
                connection.setRequestProperty("Authorization", "Bearer " + Tasks.await(user.getIdToken(false)).token)
            }
            connection.outputStream.use { it.write(JSONObject(data).toString().toByteArray(Charsets.UTF_8)) }
            status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        } catch (e: Exception) {
            LoginActivity.log.error("callNetlifyFunction $endpoint error: " + e)
        } finally {
            connection?.disconnect()
        }
        var answer: JSONObject? = null
        if (status in 200..299) {
            try {
                answer = JSONObject(body)
            } catch (e: Exception) {
                LoginActivity.log.error("callNetlifyFunction $endpoint answer is no JSON: " + e)
            }
        }
        mainThread.post {
            when {
                answer != null -> onSuccess(answer)
                // The function turned the request down (a wrong or expired code).
                status in 400..499 -> onError(NetlifyFunctionError(status, codeInvalid))
                else -> onError(NetlifyFunctionError(status, sendFailed))
            }
        }
    }.start()
}

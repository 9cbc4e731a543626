/*
 * Runs MainActivity's start-up version check. It reads the version file on the IO dispatcher,
 * parses it as JSON, and passes the result with this holder to VersionCheck. Any exception along
 * the way is only logged.
 */
package app.helper

import app.update.StreamCloser
import app.update.VersionCheck
import app.update.VersionFetcher
import com.syvorio.barosem.MainActivity
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.LogFacade
import org.json.JSONObject

// Holds the main screen for the version check started with it.
class ActivityHolder(@JvmField val activity: MainActivity) {

    // Fetches the version file off the main thread, then compares it. A missing server or a bad file
    // only skips the check, so the app starts without it.
    suspend fun start() {
        try {
            val json = withContext(Dispatchers.IO) {
                val connection = VersionFetcher(null).invoke(this, null) as URLConnection
                val stream = connection.getInputStream()
                val body = stream.bufferedReader().readText()
                StreamCloser(stream, null).invoke(this, null)
                // A body that is not JSON throws JSONException here, which is caught below like a
                // failed fetch.
                JSONObject(body)
            }
            VersionCheck(json, this, null).invoke(this, null)
        } catch (e: Exception) {
            LogFacade.logger.log("version check skipped: $e")
        }
    }
}

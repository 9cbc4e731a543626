/*
 * Gives the OCR screen its server base URL, read from a system property with a fixed fallback, and
 * logs each lookup.
 */
package app.camera

import logging.LogFacade

// Server addresses of the OCR screen.
object CALL {
    // The OCR server's base URL: the system property ocr.url points it at another host.
    fun getOcrDev(): String {
        LogFacade.logger.log("getOcrDev BuildConfig.FLAVOR=prd")
        return System.getProperty("ocr.url", "https://ocr.example/")
    }
}

/*
 * Installs a ChunkedLogTree into LogFacade once per process, before any activity is created.
 */
package com.syvorio.barosem

import android.app.Application
import app.update.ChunkedLogTree
import logging.LogFacade

class BarosemApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        LogFacade.plant(ChunkedLogTree())
    }
}

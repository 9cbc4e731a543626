package com.syvorio.barosem

import android.app.Application
import app.update.ChunkedLogTree
import timber.log.Timber

class BarosemApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        Timber.plant(ChunkedLogTree())
    }
}

/*
 * Hosts the app as a full-screen web page, with a second WebView used as a toggleable popup.
 * onCreate gives the install a persistent UUID and checks for a validated network. If there is
 * one, it configures both WebViews with an extended user agent and a JavaScript bridge, loads the
 * front page, starts a splash timer and installs a back handler that swallows presses. Offline
 * startup returns early, leaving the WebViews and timer uninitialized, so the lifecycle callbacks
 * check isInitialized before touching them. Pause and resume are forwarded to the page as DOM
 * events.
 */
package com.syvorio.barosem

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.syvorio.barosem.view.ocr.OcrActivity
import app.base.BaseActivity
import app.bridge.MainUiUpdater
import app.bridge.ResultCallback
import app.bridge.SplashTimerTask
import app.bridge.MainWebViewClient
import app.bridge.WebAppInterface
import app.helper.ActivityHolder
import app.helper.ActivitySetup
import app.update.MessageAlert
import java.util.GregorianCalendar
import java.util.Locale
import java.util.Timer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import logging.LogFacade
import splash.SplashController
import tools.SerialExecutor

class MainActivity : BaseActivity() {

    /**
     * Reads mWebView directly, so it throws if onCreate returned early before the WebView was
     * assigned.
     */
    val webView: WebView
        get() = mWebView
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    val ocrLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }
    lateinit var mWebView: WebView
    lateinit var mWebViewPopup: WebView
    lateinit var btnClosePopup: ImageView
    lateinit var layoutSplash: LinearLayout
    lateinit var mLayout: ConstraintLayout
    lateinit var timer : Timer
    lateinit var sharedPreferences : SharedPreferences
    @JvmField var uuid = ""
    @JvmField var pendingUrl : String = ""
    @JvmField var isFirstPage = false
    var isBackPressed = false
    var lastTimestamp : Long = 0

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mLayout = findViewById<ConstraintLayout>(R.id.layout)
        sharedPreferences = getSharedPreferences("DEFAULT", MODE_PRIVATE)

        // The UUID is created only on first launch and then reused. apply() writes to disk
        // asynchronously but updates the in-memory map at once, so the read below already sees it.
        if (sharedPreferences.getString("UUID", null) == null) { //키값이 없으면 생성하여 String에 셋팅한다.
            val editor = sharedPreferences.edit()
            editor.putString("UUID", UUID.randomUUID().toString())
            editor.apply()
        }

        uuid = sharedPreferences.getString("UUID", "").toString()

        val model = Build.MODEL
        with(StringBuilder()) {
            append("\nMODEL : $model").append("\n")
            append("DEVICE : ${Build.DEVICE}").append("\n")
            append("PRODUCT : ${Build.PRODUCT}").append("\n")
            append("ID : ${Build.ID}").append("\n")
            append("TAGS : ${Build.TAGS}").append("\n")
            append("TYPE : ${Build.TYPE}").append("\n")
            // isEmulator is inherited state; it becomes true when Build.MODEL contains "sdk"
            // anywhere.
            if(model.indexOf("sdk",0) > -1)  isEmulator = true
        }
        val user = Build.USER
        val brand = Build.BRAND

        ActivitySetup(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        btnClosePopup = findViewById<ImageView>(R.id.btnClosePopup)
        btnClosePopup.setOnClickListener {
            // Hides both the popup and the button itself; showRewardPopup reads the popup's
            // visibility to decide whether to open or close.
            mWebViewPopup.visibility = View.INVISIBLE
            it.visibility = View.INVISIBLE
        }
        btnClosePopup.visibility = View.INVISIBLE

        resources.configuration.apply {
            // Runs the orientation layout once at startup. mLayout is already set, but mWebView is
            // not, so the orientation lock branch is skipped here.
            onConfigurationChanged(this)
        }

        var isNetworkConnected = true

        try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            // A null capabilities object, for example when there is no active network, counts as
            // disconnected.
            isNetworkConnected = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
            if(!isNetworkConnected) {
                MessageAlert(this, 2).show(getString(R.string.webview_error_internet))
            }
        }catch (e : Exception) {
            e.printStackTrace()
            // If the check itself fails, startup continues as if online rather than blocking the
            // app.
            isNetworkConnected = true
        }

        // Everything below, including both WebViews, the timer and the back handler, is skipped
        // when offline.
        if(!isNetworkConnected)return

        val activityHolder = ActivityHolder(this)
        // Launched on the main dispatcher so it runs on the UI thread without holding up the rest
        // of onCreate.
        CoroutineScope(Dispatchers.Main).launch {
            activityHolder.start()
        }

        // Page debugging only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        mWebView = findViewById<WebView>(R.id.webView)

        mWebView = webView.apply {
            SerialExecutor.configureView(this, 2)
        }

        // configureWebView runs after SerialExecutor.configureView, so its user-agent suffix is
        // appended to whatever agent string is set at that point.
        mWebView = webView.apply {
            configureWebView(this)
        }

        webView.webViewClient = MainWebViewClient(this)

        // The base URL ends with "?", so the parameters form its query. With a device language of
        // "en", it begins with LOCALE=en.
        mWebView.loadUrl("${getFrontDev()}LOCALE=${Locale.getDefault().language}&LAUNCH_TYPE=GM_APP&CHN_CD=BRS1000")

        mWebViewPopup = findViewById<WebView>(R.id.webViewPopup)

        mWebViewPopup = mWebViewPopup.apply {
            SerialExecutor.configureView(this, 2)
        }

        mWebViewPopup = mWebViewPopup.apply {
            configureWebView(this)
        }

        mWebViewPopup.webViewClient = MainWebViewClient(this)

        layoutSplash = findViewById<LinearLayout>(R.id.layoutSplash)

        timer = Timer()
        // The first run is after 5000 ms, and it then repeats every 99999 ms until the timer is
        // cancelled.
        timer.schedule(SplashTimerTask(this),5000,99999)

        // backCallback is enabled and its handler is empty, so system back presses are consumed
        // and do nothing.
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    private fun getFrontDev(): String {
        LogFacade.logger.log("getFrontDev BuildConfig.FLAVOR=prd")
        return "https://front.example/?"
    }

    private fun getStartShopDev(): String {
        LogFacade.logger.log("getStartShopDev BuildConfig.FLAVOR=prd")
        return "https://shop.example/v2.0/"
    }

    fun openOcrActivity(lrnMbrId: String) {
        val intent = Intent(this, OcrActivity::class.java).apply {
            putExtra("ROTATION", 0)
            // Uses the system-wide configuration rather than this activity's resources.
            putExtra("ORIENTATION", Resources.getSystem().configuration.orientation)
            putExtra("LRN_MBR_ID", lrnMbrId)
        }
        ocrLauncher.launch(intent)

        // Zero resource ids suppress the activity transition animation.
        overridePendingTransition(0, 0)
    }

    fun showRewardPopup(contractNumber: String, customerNumber: String, orderSeq: String) {
        // Acts as a toggle: a visible popup is hidden, and a hidden one is navigated and then
        // shown.
        if(mWebViewPopup.visibility == View.VISIBLE) {
            mWebViewPopup.visibility = View.INVISIBLE
            btnClosePopup.visibility = View.INVISIBLE
        } else {
            val rewardUrl = "${getStartShopDev()}rewardStatus?CONTRACT_NUMBER=${contractNumber}&CUSTOMER_NUMBER=${customerNumber}&ORDER_SEQ=${orderSeq}"
            // JSONObject.quote turns the URL into a valid quoted JavaScript string literal, so the
            // generated statement stays well formed.
            mWebViewPopup.evaluateJavascript("location.href=${JSONObject.quote(rewardUrl)};", ResultCallback(6))
            mWebViewPopup.visibility = View.VISIBLE
            btnClosePopup.visibility = View.VISIBLE
        }
    }

    fun configureWebView(view: WebView) {
        // Build.VERSION_CODES.N introduced the locale list; older releases only have the single,
        // deprecated locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            applicationContext.resources.configuration.locales[0]
        } else {
            applicationContext.resources.configuration.locale
        }
        view.settings.apply {
            // The last segment is the raw time zone offset in whole hours, truncated and ignoring
            // daylight saving. For example, 32400000 ms gives 9, and 19800000 ms (+5:30) gives 5.
            userAgentString =
                view.settings.userAgentString + ";MATHPID_ANDROID" + ";" + Build.MODEL + ";" + packageName + ";1.3.5;BRS1000" + ";" + locale.country + "_" + locale.language + ";" + GregorianCalendar()
                    .timeZone.rawOffset.let { TimeUnit.HOURS.convert(it.toLong(), TimeUnit.MILLISECONDS) }
        }
        // Each WebView gets its own WebAppInterface and SplashController, which page scripts reach
        // as window.aicalculator.
        view.addJavascriptInterface(
            WebAppInterface(this, SplashController(this)),
            "aicalculator"
        )
    }

    override fun onPause() {
        super.onPause()
        // Notifies the page through a 'backgroundApp' window event, which page scripts can listen
        // for.
        if(::mWebView.isInitialized) mWebView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('backgroundApp',{detail:{}}));",
            ResultCallback(1)
        )
    }

    override fun onResume() {
        super.onResume()
        if(::mWebView.isInitialized) mWebView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('foregroundApp',{detail:{}}));",
            ResultCallback(0)
        )
    }

    /**
     * configuration change
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)

        // The lock and the delayed MainUiUpdater run only once the main WebView exists, so not
        // during the startup call from onCreate.
        if(::mLayout.isInitialized && ::mWebView.isInitialized) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            Handler(Looper.getMainLooper()).postDelayed(MainUiUpdater(this, 0),2000)
        }

        ConstraintSet().apply {
            clone(mLayout)
            when(configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    // A horizontal bias of 0 places the popup at the start of its horizontal
                    // constraints in portrait, and 1 places it at the end in landscape.
                    setHorizontalBias(R.id.webViewPopup, 0f)
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    setHorizontalBias(R.id.webViewPopup, 1f)
                }
                Configuration.ORIENTATION_UNDEFINED -> {
                }
            }
            applyTo(mLayout)
            // Clears any stored constraint set so only the constraints just applied are used, then
            // requests a new layout pass.
            mLayout.setConstraintSet(null)
            mLayout.requestLayout()
        }
    }

    /**
     * webview state update
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView's navigation state in the same bundle as the activity state.
        if(::mWebView.isInitialized) webView.saveState(outState)
    }

    val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() { }
    }

}

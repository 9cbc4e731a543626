/*
 * Shows one full-screen WebView page for the member id passed in the launching intent. onCreate
 * builds the view in order: bars hidden, page debugging allowed only in debuggable builds, a
 * JsBridge exposed to page scripts, the user agent extended, then the page loaded. onResume hides
 * the system bars again and onDestroy destroys the WebView that onCreate stored in the field.
 */
package com.syvorio.barosem.view;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syvorio.barosem.R;

import tools.SerialExecutor;

import bridge.JsBridge;

import logging.LogFacade;

import app.helper.ActivitySetup;
import app.helper.WindowHelper;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ProfessorKActivity extends AppCompatActivity {
    public WebView webView;

    public ProfessorKActivity() {
        super();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Locale firstLocale;
        int i;
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_professork);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            i = actionBar.getDisplayOptions();
            // Clearing and then setting DISPLAY_HOME_AS_UP equals i | DISPLAY_HOME_AS_UP, so the
            // up arrow shows and every other display option is kept.
            actionBar.setDisplayOptions(i & ~ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_HOME_AS_UP);
        }
        new ActivitySetup(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Page debugging only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WindowHelper.hideSystemBars(this.getWindow());
        String memberId = this.getIntent().getStringExtra("lrnMbrId");
        // A missing extra becomes "", so the URL ends in "plyrId=" instead of "plyrId=null".
        if (memberId == null) {
            memberId = "";
        }
        View view = this.findViewById(R.id.webView);
        WebView webView = (WebView) view;
        this.webView = webView;
        SerialExecutor.configureView(webView, -1);
        this.webView = webView;
        webView.setWebViewClient(new WebViewClient());
        WebView webView3 = this.webView;
        // Page scripts reach the bridge as the global "android"; an interface added to a WebView
        // is seen from the next page load, so this has to come before loadUrl.
        webView3.addJavascriptInterface(new JsBridge(this), "android");
        // getLocales() exists from API 24; older releases only have the single locale field, so
        // both branches yield the primary locale.
        if (Build.VERSION.SDK_INT >= 24) {
            firstLocale = this.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        }
        else {
            firstLocale = this.getApplicationContext().getResources().getConfiguration().locale;
        }
        WebView webView4 = this.webView;
        WebSettings webView5 = webView4.getSettings();
        StringBuilder append = new StringBuilder();
        WebView webView6 = this.webView;
        // Appends country, language and the raw UTC offset in whole hours (daylight saving
        // excluded, fractions truncated), e.g. "<default
        // UA>;IN-APP-GAME;<package>;1.3.5;BRS1000;US_en;-5".
        webView5.setUserAgentString(append.append(webView6.getSettings().getUserAgentString()).append(";IN-APP-GAME;").append(this.getPackageName()).append(";1.3.5;").append("BRS1000")
                .append(';').append(firstLocale.getCountry()).append('_').append(firstLocale.getLanguage()).append(';').append(TimeUnit.HOURS.convert(new GregorianCalendar().getTimeZone()
                        .getRawOffset(), TimeUnit.MILLISECONDS)).toString());
        WebView mWebView = this.webView;
        LogFacade.logger.log("getProfessorKDev BuildConfig.FLAVOR=prd");
        mWebView.loadUrl("https://games.example/professork.html?langCd=KO&plyrId=" + memberId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        WebView webView = this.webView;
        // The field is set in onCreate, so it is non-null here; destroying releases the WebView
        // once the activity is gone.
        webView.destroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The bars can reappear while the activity is in the background, so they are hidden again
        // on each resume.
        WindowHelper.hideSystemBars(this.getWindow());
    }
}

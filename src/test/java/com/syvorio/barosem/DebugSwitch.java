/*
 * A shadow for WebView whose setWebContentsDebuggingEnabled stores its argument in the static
 * enabled, which stays null until called, so tests that install this shadow can assert what the
 * app chose.
 */
package com.syvorio.barosem;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Keeps the page-debugging switch, which Robolectric's WebView drops (Java: Kotlin can't hide a static).
@Implements(WebView.class)
public class DebugSwitch extends ShadowWebView {
    public static Boolean enabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean on) {
        enabled = on;
    }
}

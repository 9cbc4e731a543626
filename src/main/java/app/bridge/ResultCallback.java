/*
 * Receives the string a WebView hands back to a ValueCallback and keeps the kind it was built
 * with; the switch on kind has only a default branch, so every kind ends the same way.
 */
package app.bridge;

import android.webkit.ValueCallback;

import com.syvorio.barosem.MainActivity;

// The received value is not used.
public final class ResultCallback implements ValueCallback<String> {
    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String receivedValue) {
        switch (kind) {
            default: {
                String result = (String) receivedValue;
                int i = MainActivity.DEFAULT_FLAGS;
                return;
            }
        }
    }
}

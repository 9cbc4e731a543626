/*
 * Gives the app's screens a shared activity base that holds two public flags, which child screens
 * set and read while the base never touches them.
 */
package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens, with the flags their children set and read.
 */
public class BaseActivity extends AppCompatActivity {
    public boolean isEmulator;
    // Read when the OCR screen starts: true reuses the photo and crop files of an earlier run.
    public boolean actvtyExec;
}

/*
 * Holds the OCR flow's tab ids and gallery request code, plus a setTab that maps a tab id to the
 * fragment it shows; any other id does nothing.
 */
package app.camera

import com.syvorio.barosem.view.ocr.OcrActivity

const val TAB_CAMERA = 0
const val TAB_CROP = 1
// Request code of the crop screen's gallery pick, answered in OcrActivity.onActivityResult.
const val REQUEST_CODE_GALLERY = 1001

// Returns to an earlier screen of the OCR flow.
fun OcrActivity.setTab(tab: Int) {
    when (tab) {
        TAB_CAMERA -> showOcrFragment()
        TAB_CROP -> showCameraFragment()
    }
}

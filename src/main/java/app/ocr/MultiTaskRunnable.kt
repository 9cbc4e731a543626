/*
 * Runs one of several unrelated jobs when run() is called, choosing the branch from the integer
 * type and casting the two untyped constructor values to whatever that branch needs. Every cast is
 * unchecked, so a mismatched pairing fails with ClassCastException at run time, not at
 * construction. Instances keep no state of their own; each touches only the objects it was given.
 */
package app.ocr

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.profileinstaller.ProfileInstallerInitializer
import app.camera.CameraFragment
import androidx.core.content.res.ResourcesCompat.FontCallback
import androidx.core.os.HandlerCompat
import androidx.fragment.app.strictmode.Violation
import app.helper.ActivityHolder
import app.profile.ProfileInstallTask
import app.update.UpdateClickListener
import com.syvorio.barosem.R
import com.syvorio.barosem.view.ocr.OcrActivity
import java.io.File
import java.util.Random
import org.json.JSONObject
import tools.SerialExecutor

// taskType 값에 따라 target과 payload를 사용해 서로 다른 작업을 실행하는 Runnable 클래스입니다.
class MultiTaskRunnable(val target : Any, val taskType: Int, val payload : Any): Runnable {
    override fun run() {
        when(taskType){
            0 -> {
                val serialExecutor = target as SerialExecutor
                val runnable = payload as Runnable
                // The finally block makes sure scheduleNext is called even when the payload
                // throws, so the executor still moves on to its next queued task.
                try {
                    runnable.run()
                } finally {
                    serialExecutor.scheduleNext()
                }
            }
            3 -> {
                val tag = target as String
                val violation = payload as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $tag", violation)
                // The violation is logged first and then rethrown, which ends the running thread.
                throw violation
            }
            6 -> {
                target as OcrActivity
                payload as Intent
                target.layoutRoot.visibility = View.VISIBLE

                payload.getIntExtra("ROTATION", 0)
                val originOrientation = payload.getIntExtra("ORIENTATION", 0)
                target.orientation = originOrientation
                val extraStringLrnMbrId = payload.getStringExtra("LRN_MBR_ID")
                // A missing LRN_MBR_ID extra becomes an empty string, so pageName is never set to
                // null.
                target.pageName = extraStringLrnMbrId ?: ""

                // 시스템 화면 방향은 읽기만 하고 사용하지 않습니다.
                val systemOrientation = Resources.getSystem().configuration.orientation

                // The URIs are replaced only when actvtyExec is true. Otherwise photoUri and
                // cropUri keep whatever values they already had.
                if(target.actvtyExec) {
                    target.photoUri = Uri.parse("file:/data/user/0/com.syvorio.barosem/cache/AIMATH_PHOTO.JPG")
                    target.cropUri = Uri.parse("file:/data/user/0/com.syvorio.barosem/cache/AIMATH_CROP.JPG")
                }
                // Called last, after orientation, pageName and the URIs are set on the activity.
                target.showOcrFragment()
            }
            5 -> {
                val holder = target as ActivityHolder
                val data = payload as JSONObject
                val dialog = Dialog(holder.activity, R.style.AlertDialog)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.dialog_alert)
                // The dialog cannot be cancelled, so the back key or an outside tap does not close
                // it.
                dialog.setCancelable(false)
                dialog.show()

                // These lookups come after setContentView has inflated dialog_alert. getString
                // throws JSONException if the payload has no "message" key.
                val textMessage = dialog.findViewById<View>(R.id.textMessage) as TextView
                textMessage.text = data.getString("message")
                val btnOk = dialog.findViewById<View>(R.id.btnOk) as Button
                btnOk.setOnClickListener(UpdateClickListener(dialog, holder, 0))
            }
            4 -> {
                val initializer = target as ProfileInstallerInitializer
                val context = payload as Context
                // On API 28 and above the main-looper handler is created as async. Older versions
                // get a plain Handler.
                val handler = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    HandlerCompat.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                val random = Random()
                // nextInt(1000) returns 0 to 999, so the task is posted after 5000 to 5999 ms.
                handler.postDelayed(ProfileInstallTask(context, 0), (5000 + random.nextInt(Math.max(1000, 1))).toLong())
            }
            1 -> {
                target as FontCallback
                val typeface = payload as Typeface
                target.onFontRetrieved(typeface)
            }
            else -> {
                // Every taskType without its own branch, 2 included, is handled here. It expects a
                // CameraFragment target and a File payload.
                target as CameraFragment
                val mediaFile = payload as File
                CameraFragment.createCameraPreviewSession(target)
                target.ocrActivity.photoUri = Uri.fromFile(mediaFile)
                target.ocrActivity.showCameraFragment()
            }
        }
    }
}

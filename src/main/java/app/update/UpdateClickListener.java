/*
 * Click handler for the buttons of update and message dialogs. The type chosen at construction
 * picks the branch and fixes what target must be. Type 0 needs an ActivityHolder and sends the
 * user to this app's Play Store page before finishing the activity. Any other type needs a
 * MessageAlert and may finish its activity. Every branch dismisses the dialog first.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syvorio.barosem.MainActivity;

import app.helper.ActivityHolder;

public final class UpdateClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Cast in onClick to ActivityHolder or MessageAlert depending on type, so the two must be
     * passed together to match.
     */
    public final Object target;

    public final Dialog dialog;

    public UpdateClickListener(Dialog dialog, Object target, int type) {
        this.type = type;
        this.dialog = dialog;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // Opens the store page of this app (without the ".dev" suffix) and closes the activity
                ActivityHolder holder = (ActivityHolder) this.target;
                this.dialog.dismiss();
                Intent intent = new Intent("android.intent.action.VIEW");
                StringBuilder builder = new StringBuilder("https://play.google.com/store/apps/details?id=");
                Context context = (MainActivity) holder.activity;
                String packageName;
                String appId;
                if (context != null && (packageName = context.getPackageName()) != null) {
                    // Every ".dev" in the package name is dropped, e.g. "com.example.app.dev"
                    // becomes "com.example.app".
                    appId = packageName.replace(".dev", "");
                } else {
                    appId = null;
                }
                intent.setData(Uri.parse(builder.append(appId).toString()));
                // Limits the intent to the Play Store app package instead of letting any handler,
                // such as a browser, open the link.
                intent.setPackage("com.android.vending");
                Context starter = (MainActivity) holder.activity;
                if (starter != null) {
                    starter.startActivity(intent);
                }
                // holder.activity is read and null-checked again before each use; when it is null,
                // nothing is started or finished.
                Activity activity = (MainActivity) holder.activity;
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
            // Any type other than 0 expects a MessageAlert target. The activity is finished only when
            // its finishOnOk flag is set.
            default: {
                MessageAlert owner = (MessageAlert) this.target;
                this.dialog.dismiss();
                if (owner.finishOnOk) {
                    Activity activity = owner.activity;
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            }
        }
    }
}

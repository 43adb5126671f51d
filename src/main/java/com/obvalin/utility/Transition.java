package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.R;

/**
 * Moves between screens.
 */
public class Transition {

    /**
     * Opens the screen in place of the current one, which is finished.
     */
    public static void transit(Activity activity, Class<?> clazz) {
        transit(activity, clazz, false, null);
    }

    public static void transit(Activity activity, Class<?> clazz, Bundle bundle) {
        transit(activity, clazz, false, bundle);
    }

    /**
     * clearStack true also closes every screen below, so the new one is the only screen left.
     */
    public static void transit(Activity activity, Class<?> clazz, boolean clearStack, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the screen above the current one for a result.
     */
    public static void transitForResult(Activity activity, Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen above the current one, which stays for back.
     */
    public static void startActivity(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }

    /**
     * Closes the screen, sliding it down.
     */
    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }
}

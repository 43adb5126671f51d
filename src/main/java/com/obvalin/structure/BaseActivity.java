package com.obvalin.structure;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;

/**
 * Base of the app's screens. Keeps AppManager's current activity and app status. A screen may
 * override init(int) (calling super.init with its layout) and render(Bundle); onCreate calls both,
 * and by default they do nothing.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(0);
        render(savedInstanceState);
    }

    protected void init(int layoutResId) {
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
    }

    protected void render(Bundle savedInstanceState) {
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppManager().setActivity(this);
        getAppManager().setAppStatus(Constants.AppStatus.IN_FOREGROUND);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAppManager().setAppStatus(Constants.AppStatus.IN_BACKGROUND);
    }

    @Override
    protected void onDestroy() {
        if (getAppManager().getActivity() == this) {
            getAppManager().setActivity(null);
        }
        super.onDestroy();
    }
}

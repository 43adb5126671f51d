package com.obvalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Account screens are opened as a signed-in driver does: sign in as driver1 on the sign-in form,
 * then tap the screen's entry in Home's menu.
 */
abstract class AccountTestBase extends AppTestBase {

    /** Signs in as driver1 and taps the Home menu entry; returns the Intent Home starts. */
    protected Intent openFromHome(int menuId) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> launcher.findViewById(R.id.btnSignIn) != null, "the sign-in form");
        ((EditText) launcher.findViewById(R.id.etEmail)).setText("driver1");
        ((EditText) launcher.findViewById(R.id.etPassword)).setText("secret1");
        launcher.findViewById(R.id.btnSignIn).performClick();
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(launcher).getNextStartedActivity()) != null, "Home");
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        homeActivity.findViewById(menuId).performClick();
        return shadowOf(homeActivity).getNextStartedActivity();
    }

    /** Restarts the stub server on the seed as shape changes it. */
    protected void reseed(Consumer<JsonObject> shape) throws Exception {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        shape.accept(seed);
        File file = tmp.newFile("seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("stubserver.seed", file.getPath());
        try {
            server = StubServer.start(tmp.newFolder());
        } finally {
            System.clearProperty("stubserver.seed");
        }
        pointAppAt(context, server);
    }

    /** The server's fleet driver1 or its tasks. */
    protected JsonObject fleet() {
        return server.state().getAsJsonArray("fleets").get(0).getAsJsonObject();
    }

    protected List<JsonObject> tasks() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("tasks")) {
            if ("101".equals(e.getAsJsonObject().get("fleet_id").getAsString())) list.add(e.getAsJsonObject());
        }
        return list;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the given view in each row the list shows, after laying the list out. */
    protected static List<String> rows(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }
}

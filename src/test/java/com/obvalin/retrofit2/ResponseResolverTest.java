/*
 * Runs API calls through RestClient's interface against the stub server and checks what
 * ResponseResolver hands to success or failure and what the user sees. Each test hosts the
 * resolver in a plain AppCompatActivity and enqueues a call. The resolver's callbacks store into
 * answer or error, and the test polls until one of them is set. The cases are a multipart upload
 * after a real login, a refused login, an HTTP 404, and a network error after the server is
 * stopped. The loader dialog is checked where showLoader is true, and the snackbar text where
 * failure shows one.
 */
package com.obvalin.retrofit2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.LoginData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** ResponseResolver (with RestClient and the params builders) against the stub server. */
public class ResponseResolverTest extends AppTestBase {

    private Activity activity;
    /**
     * The callbacks write these fields and the polling lambdas read them. error is reset before
     * the second call in the refusal test, so that wait can't pass on the old value.
     */
    private CommonResponse answer;
    private APIError error;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * showLoader decides whether a loading dialog is shown while the call runs; the third argument
     * is true in every test here.
     */
    private ResponseResolver<CommonResponse> resolver(boolean showLoader) {
        return new ResponseResolver<CommonResponse>(activity, showLoader, true) {
            @Override
            protected void success(CommonResponse response) {
                answer = response;
            }

            @Override
            protected void failure(APIError apiError) {
                error = apiError;
            }
        };
    }

    /**
     * The null device_token is there to check that the builder leaves null values out of the map.
     */
    private static CommonParams login(String user, String password) {
        return new CommonParams.Builder()
                .add("email", user)
                .add("password", password)
                .add("device_type", Dependencies.ANDROID)
                .add("device_token", null)
                .build();
    }

    /**
     * Finds the snackbar by Material's snackbar_text id in the decor view; gives null when no
     * snackbar is showing.
     */
    private String snackbarText() {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void successOfAMultipartUpload() throws Exception {
        // Values go out as text; a null value is left out (Retrofit refuses null fields).
        CommonParams params = login("driver1", "secret1");
        // Dependencies.ANDROID reaches the map as the string "4".
        assertEquals("4", params.getMap().get("device_type"));
        assertFalse(params.getMap().containsKey("device_token"));
        // execute() runs this login synchronously on the test thread; its access token is what the
        // upload call needs.
        LoginData login = RestClient.getApiInterface(activity).fleetLogin("en", params.getMap()).execute().body()
                .toResponseModel(LoginData.class);
        String token = login.getFleetInfo().get(0).getAccess_token();

        File picture = tmp.newFile("face.jpg");
        // A small file with known bytes, so the server's stored copy can be compared byte for
        // byte.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        MultipartParams multipart = new MultipartParams.Builder()
                .add("access_token", token)
                .addFile("fleet_image", picture)
                .build();
        RestClient.getApiInterface(activity).uploadProfilePic("en", multipart.getMap()).enqueue(resolver(true));
        // The latest dialog is read right after enqueue, while the call is still running, so it is
        // the resolver's loader.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue("loader while loading", loader.isShowing());
        waitFor(() -> answer != null || error != null, "the upload's answer");

        assertNull(error);
        assertEquals(200, answer.getStatus());
        assertFalse("loader gone", loader.isShowing());
        // The stub server records, for each upload, where it stored the file and the URL it handed
        // back.
        JsonObject upload = server.state().getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertArrayEquals(bytes, Files.readAllBytes(new File(upload.get("file").getAsString()).toPath()));
        assertEquals(upload.get("url").getAsString(), answer.toResponseModel(JsonObject.class).get("fleet_image").getAsString());
    }

    @Test
    public void refusalFailsWithTheServersMessage() {
        // The wrong password gives a body with status 201. The resolver sends it to failure with
        // the server's message, and the message is shown in a snackbar even though showLoader is
        // false.
        RestClient.getApiInterface(activity).fleetLogin("en", login("driver1", "wrong").getMap()).enqueue(resolver(false));
        waitFor(() -> answer != null || error != null, "the refusal");
        assertNull(answer);
        assertEquals(201, error.getStatusCode());
        assertEquals("The password is incorrect.", error.getMessage());
        assertEquals(error.getMessage(), snackbarText());

        // An HTTP error: the status and message of its body.
        error = null;
        // viewTaskViaId is sent with login params; the stub server has no endpoint for it and
        // answers 404 with a "No endpoint" message.
        RestClient.getApiInterface(activity).viewTaskViaId("en", login("driver1", "secret1").getMap()).enqueue(resolver(false));
        waitFor(() -> error != null, "the HTTP error");
        assertEquals(404, error.getStatusCode());
        assertTrue(error.getMessage(), error.getMessage().startsWith("No endpoint"));
        assertNull(answer);
    }

    @Test
    public void networkErrorReachesFailure() {
        // With the server stopped the connection fails, so failure gets NETWORK_ERROR and the
        // not-connected text, and the loader must be closed again.
        server.stop();
        RestClient.getApiInterface(activity).fleetLogin("en", login("driver1", "secret1").getMap()).enqueue(resolver(true));
        waitFor(() -> answer != null || error != null, "the network error");
        assertNull(answer);
        assertEquals(APIError.NETWORK_ERROR, error.getStatusCode());
        assertEquals(activity.getString(R.string.not_connected_to_internet_text), error.getMessage());
        assertEquals(error.getMessage(), snackbarText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

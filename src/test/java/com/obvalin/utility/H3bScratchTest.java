package com.obvalin.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.freshchat.consumer.sdk.Freshchat;
import com.fugu.FuguNotificationConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class H3bScratchTest {

    @Test
    public void dates() {
        DateUtils d = DateUtils.getInstance();
        String today = d.getTodaysDate();
        System.out.println("today " + today + " monday " + d.getMondayDate(today));
        assertEquals("2024-05-13 12:00 AM", d.getMondayDate("2024-05-19 11:30 PM"));
        assertEquals("2024-05-13 12:00 AM", d.getMondayDate("2024-05-13 01:00 AM"));
        assertEquals("2024-05-20 12:00 AM", d.getPostSevenDate("2024-05-13 12:00 AM"));
        assertEquals("2024-05-06 12:00 AM", d.getPreSevenDate("2024-05-13 12:00 AM"));
        assertEquals("May", d.getMonthByDate("2024-05-13 12:00 AM"));
        assertEquals("2024", d.getYearByDate("2024-05-13 12:00 AM"));
        assertTrue(d.getMonthForInt(d.getCurrentMonth()).contains(d.getMonthByDate(today)));
        assertEquals("N/A", d.parseDateAs("N/A", "hh:mm aa", Locale.ENGLISH, null));
        assertEquals("03:05 PM", d.parseDateAs("2024-05-13 15:05:00", "hh:mm aa", Locale.ENGLISH, null));
        assertEquals("13 May, 03:05 PM", d.parseDateAs("2024-05-13 15:05:00", "dd MMMM, hh:mm aa", Locale.ENGLISH, null).replace("May", "May"));
        assertNotNull(d.getDate("2024-05-13", null));
        assertEquals("13 May 2024 16:05", d.getFormattedDate(d.convertTimeIntoTimezone("2024-05-13T15:05:00.000Z", 60, null), "dd MMM yyyy HH:mm", Locale.ENGLISH));
        assertEquals("", d.getFormattedDate(d.convertTimeIntoTimezone("bad", 60, null), "dd", Locale.ENGLISH));
    }

    @Test
    public void utils() {
        assertEquals(2, Utils.toInt("2.0"));
        assertEquals(0, Utils.toInt("x"));
        assertEquals("N/A", Utils.assign("", "N/A"));
        assertTrue(Utils.isEmailValid("a@b.co"));
        assertFalse(Utils.isEmailValid("a@"));
        assertTrue(Utils.isValidPhoneNumber("5550100"));
        assertFalse(Utils.isValidPhoneNumber("555-0100"));
        assertTrue(Utils.isValidPhoneNumberProfile("15550100"));
        assertFalse(Utils.isValidPhoneNumberProfile("1555.0100"));
        assertArrayEquals(new String[]{"Ada", "Love Lace"}, Utils.splitViaFirstCharacter("Ada Love Lace", ' '));
        assertEquals("Google Pixel", Utils.capitaliseWords("google pixel"));
        assertEquals("12.50", Utils.convertToTwoDecimal("12.5"));
        assertTrue(Utils.isClickable());
        assertFalse(Utils.isClickable());
        System.out.println("battery " + Utils.getBatteryLevel(ApplicationProvider.getApplicationContext()));
        assertTrue(Utils.getCountryList().size() > 240);
    }

    @Test
    public void prefs() {
        Context c = ApplicationProvider.getApplicationContext();
        Prefs.with(c).save("k", "v");
        Prefs.with(c).save("o", new int[]{1, 2});
        assertEquals("v", Prefs.with(c).getString("k", null));
        assertArrayEquals(new int[]{1, 2}, Prefs.with(c).getObject("o", int[].class));
        Prefs.with(c).remove("k", "o");
        assertNull(Prefs.with(c).getString("k", null));
        assertNull(Prefs.with(c).getObject("o", int[].class));
    }

    @Test
    public void uiPieces() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText et = new EditText(a);
        a.setContentView(et);
        Utils.bindFocusChangeListener(et);
        assertTrue(Utils.isEmpty(et, "Required"));
        assertEquals("Required", et.getError());
        Utils.snackBar(a, "hello", 0);
        Utils.snackBar(a, "hello", 1);
        Utils.snackBar(a, "hello");
        shadowOf(Looper.getMainLooper()).idle();
        Utils.hideSoftKeyboard(a);
        Utils.showSoftKeyboard(a, et);

        final String[] picked = new String[1];
        CountryPicker picker = CountryPicker.newInstance("Select country");
        picker.setCountriesList(Utils.getCountryList());
        picker.setListener((name, code, dial, flag) -> { picked[0] = name + code + dial; picker.dismiss(); });
        picker.show(a.getSupportFragmentManager(), "COUNTRY_PICKER");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) picker.getDialog();
        ListView lv = dlg.getListView();
        assertTrue(lv.getCount() > 240);
        shadowOf(lv).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AfghanistanAF+93", picked[0]);
        assertNull(Country.getCountryFromSIM(a));

        ImageUtils iu = new ImageUtils(a);
        iu.cameraRequestCode = 301;
        iu.startCamera();
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("camera output " + out);
        File src = File.createTempFile("img", ".jpg");
        try (FileOutputStream fo = new FileOutputStream(src)) { fo.write(new byte[]{1, 2, 3}); }
        iu.copyFileFromUri(Uri.fromFile(src));
        String path = iu.compressImage();
        System.out.println("compressed " + path);
        assertNotNull(path);
        iu.pickImage();
        assertEquals(302, shadowOf(a).getNextStartedActivityForResult().requestCode);

        Transition.exit(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushes() {
        Context c = ApplicationProvider.getApplicationContext();
        RemoteMessage m = new RemoteMessage.Builder("x@fcm").addData("source", "freshchat").addData("body", "Hi from chat").build();
        assertTrue(Freshchat.isFreshchatNotification(m));
        Freshchat.handleFcmMessage(c, m);
        Map<String, String> data = new HashMap<>();
        data.put("fugu_push", "1");
        data.put("message", "Fugu hi");
        FuguNotificationConfig f = new FuguNotificationConfig();
        assertTrue(f.isFuguNotification(data));
        f.showNotification(c, data);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notif " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        com.batch.android.Batch.User.trackEvent("visited_screen", "sign_in");
        assertTrue(com.batch.android.Batch.User.TRACKED_EVENTS.contains("visited_screen/sign_in"));
    }
}

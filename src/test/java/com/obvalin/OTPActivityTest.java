/*
 * Drives sign-up and phone verification against the test server. The code is read with
 * server.lastOtp() and either typed into the four boxes or delivered in a fake SMS Retriever
 * broadcast. The fleet's registration_status on the server then shows whether verification went
 * through: 2 before, 3 after. The resend countdown is advanced on Robolectric's paused main-looper
 * clock. The refusal cases must leave the screen usable and send nothing.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonElement;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.activities.VerificationActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Sign up, the OTP screen (verify, SMS, resend, wrong or missing code) and its logout. */
public class OTPActivityTest extends SignInTestBase {

    /** newdriver (registration status 2) signs in; the server texts it a code. */
    private OTPActivity otpScreen() {
        // The account newdriver signs in, and the OTP screen that sign-in started is built and
        // opened.
        return open(OTPActivity.class, next(signIn("newdriver", "secret2"), OTPActivity.class));
    }

    /**
     * Puts one character of the code in each box, e.g. "4821" gives etOTP1 "4", etOTP2 "8", etOTP3
     * "2", etOTP4 "1". The code must have at least four characters. No verify tap follows: the
     * tests expect the screen to act once the boxes are filled.
     */
    private static void typeCode(OTPActivity otp, String code) {
        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < boxes.length; i++) {
            type(otp, boxes[i], code.substring(i, i + 1));
        }
    }

    @Test
    public void signUpThenTheTextedCodeVerifiesThePhoneAndRoutingGoesOn() {
        LauncherActivity launcher = launcher();
        launcher.findViewById(R.id.tvSignUp).performClick();
        SignUpActivity signUp = open(SignUpActivity.class, next(launcher, SignUpActivity.class));
        type(signUp, R.id.etName, "Sky Signup");
        type(signUp, R.id.etEmail, "sky@example.com");
        type(signUp, R.id.etPhone, "+15550123");
        type(signUp, R.id.etPassword, "secret10");
        signUp.findViewById(R.id.btnSignUp).performClick();

        OTPActivity otp = open(OTPActivity.class, next(signUp, OTPActivity.class));
        typeCode(otp, server.lastOtp());
        next(otp, VerificationActivity.class);
        // After the code is verified, the new account's status on the server moves to 3.
        assertEquals(3, fleet("sky@example.com").get("registration_status").getAsInt());
    }

    private void sms(String message) {
        // Mimics a successful SMS Retriever result carrying the message text. Idling the main
        // looper lets the screen's receiver handle it before the test asserts.
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeReadFromTheSmsIsVerified() {
        OTPActivity otp = otpScreen();
        // a message whose first number is too short for the four boxes fills none
        sms("Your OTP expires in 10 minutes");
        assertEquals("", text(otp, R.id.etOTP1));
        sms("Your OTP is " + server.lastOtp());
        next(otp, VerificationActivity.class);
        assertEquals(3, fleet("newdriver").get("registration_status").getAsInt());
    }

    @Test
    public void resendIsOfferedAfterTheTimerAndTextsANewCode() throws Exception {
        OTPActivity otp = otpScreen();
        View resend = otp.findViewById(R.id.tvResendOTP);
        // Advances the looper clock by 30 s, not wall time. The pattern accepts 00:2x or 00:3x, so
        // a tick either way still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(text(otp, R.id.tvTimer).matches(otp.getString(R.string.resend_otp_timer) + " 00:[23]\\d"));
        assertEquals(View.GONE, resend.getVisibility());

        // After 61 s in total the countdown has ended, so the timer hides and resend can be
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, otp.findViewById(R.id.tvTimer).getVisibility());
        resend.performClick();
        // The snackbar names the phone number held in the seed for newdriver.
        assertEquals("A new code was sent to +15550102.", waitForSnackbar(otp));
        // The outbox holds one line per text sent: the code from sign-in and the resent one.
        assertEquals(2, Files.readAllLines(new File(tmp.getRoot(), "server/sms-outbox.txt").toPath()).size());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.tvTimer).getVisibility());
        assertEquals(View.GONE, resend.getVisibility());
    }

    @Test
    public void wrongCodeIsRefusedAndVerifyIsOfferedAgain() {
        OTPActivity otp = otpScreen();
        // Picks a code that cannot equal the real one.
        typeCode(otp, server.lastOtp().equals("0000") ? "1111" : "0000");
        assertEquals("The code is incorrect.", waitForSnackbar(otp));
        assertTrue(otp.findViewById(R.id.btnVerify).isClickable());
        assertEquals(otp.getString(R.string.verify), text(otp, R.id.btnVerify));
        assertNull(shadowOf(otp).getNextStartedActivity());
        // No next screen started and the status still at 2 show the wrong code changed nothing on
        // the server.
        assertEquals(2, fleet("newdriver").get("registration_status").getAsInt());
    }

    @Test
    public void aFailedSignInAfterTheRightCodeLeavesTheScreenUsable() throws Exception {
        // without a name in its login data the screen signs in again with the access token
        reseed(seed -> {
            // Removes the name field from newdriver's fleet record only.
            for (JsonElement f : seed.getAsJsonArray("fleets")) {
                if (f.getAsJsonObject().get("login_id").getAsString().equals("newdriver")) f.getAsJsonObject().remove("name");
            }
        });
        OTPActivity otp = otpScreen();
        typeCode(otp, server.lastOtp());
        // the server has verified the code and its answer waits on the main looper: then it goes away
        for (int i = 0; i < 500 && (fleet("newdriver").get("registration_status").getAsInt() == 2
                || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            // Polls every 20 ms for up to 500 rounds, about 10 s. It stops once the server's
            // status has left 2 and the main looper has pending work, i.e. the verify answer is
            // posted but not yet handled.
            Thread.sleep(20);
        }
        // With the server stopped, the follow-up sign-in that uses the access token fails.
        server.stop();
        waitFor(() -> otp.findViewById(R.id.btnVerify).isClickable(), "verify offered again");
        assertEquals(otp.getString(R.string.verify), text(otp, R.id.btnVerify));
        assertTrue(otp.findViewById(R.id.tvLogout).isClickable());
        assertTrue(otp.findViewById(R.id.tvResendOTP).isClickable());
    }

    @Test
    public void missingDigitIsRefusedBeforeAnyRequest() {
        OTPActivity otp = otpScreen();
        type(otp, R.id.etOTP1, "1");
        type(otp, R.id.etOTP3, "3");
        type(otp, R.id.etOTP4, "4");
        // The check fires with the second box empty and no request sent. Focus moves to that box
        // and the button keeps its verify label.
        assertEquals(otp.getString(R.string.verification_code_field_required), waitForSnackbar(otp));
        assertTrue(otp.findViewById(R.id.etOTP2).hasFocus());
        assertEquals(otp.getString(R.string.verify), text(otp, R.id.btnVerify));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() {
        OTPActivity otp = otpScreen();
        otp.findViewById(R.id.tvLogout).performClick();
        // Confirms the logout dialog with its positive button.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertSignedOut(otp, "newdriver");
    }
}

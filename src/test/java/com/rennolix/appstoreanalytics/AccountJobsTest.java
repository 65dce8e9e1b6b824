/*
 * Drives the sign-in, registration, vendor-token, vendor-help and privacy screens under
 * Robolectric, against the backend started by BackendTestCase. Each test checks which activity a
 * screen starts and what it stores in Utility's preferences. Backend accounts and vendors are set
 * up by calling get directly on signup.php and itunes.php before the screens are used. Backend
 * replies are awaited by idling the main looper through waitFor. Toasts and started intents are
 * read from Robolectric shadows, so ShadowToast.reset is called before any action whose toast must
 * be told apart from an earlier one.
 */
package com.rennolix.appstoreanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountJobsTest extends BackendTestCase {

    /**
     * The Robolectric application, whose shared preferences Utility reads and writes during the
     * test.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns as soon as any toast exists. Callers reset ShadowToast first when an older toast
     * would otherwise satisfy it at once.
     */
    private static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherStartsMainActivityWithItsFields() {
        // The intent is resolved from the launcher entry of the manifest, so this checks that
        // MainActivity is the entry point, not only that it can be built.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(main.findViewById(R.id.emailTextField));
        assertNotNull(main.findViewById(R.id.passwordTextField));
    }

    @Test
    public void signInOpensTokenScreenThenHomeOnceTheBackendHoldsAVendor() throws Exception {
        get("signup.php?email=ann%40example.com&password=pw1&why=stats");
        // A fresh account has no vendor yet, so sign-in leads to TokenActivity.
        assertEquals(TokenActivity.class.getName(), signIn("ann@example.com", "pw1").getComponent().getClassName());
        assertEquals("true", Utility.getUserLoggedIn(context()));
        assertEquals("ann@example.com", Utility.getEmailAddress(context()));
        // The email and logged-in flag are stored, but no "password" key may appear in the
        // preferences.
        assertFalse(context().getSharedPreferences(Utility.MY_PREFS_NAME, Context.MODE_PRIVATE).contains("password"));

        get("itunes.php?vendor=12345678&token=tok&user_id=" + Utility.getUserID(context()));
        // Clearing the preferences makes the next sign-in depend only on what login.php returns.
        // That reply now carries the vendor just registered through itunes.php, so the app goes
        // straight to HomeActivity.
        context().getSharedPreferences(Utility.MY_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(HomeActivity.class.getName(), signIn("ann@example.com", "pw1").getComponent().getClassName());
        assertEquals("12345678", Utility.getTokenAndVendorID(context())[0]);
    }

    @Test
    public void signInRefusesWrongPasswordAndEmptyEmail() throws Exception {
        get("signup.php?email=ann%40example.com&password=pw1&why=stats");
        // The email field is left empty, so the check happens on the device before any request.
        // Its toast shows at once and needs no wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.passwordTextField, "pw1");
        main.findViewById(R.id.signInButton).performClick();
        assertEquals("Email cannot be empty!", ShadowToast.getTextOfLatestToast());

        type(main, R.id.emailTextField, "ann@example.com");
        type(main, R.id.passwordTextField, "wrong");
        // Without the reset, waitForToast would return the earlier empty-email toast.
        ShadowToast.reset();
        main.findViewById(R.id.signInButton).performClick();
        assertEquals("Incorrect Username or Password", waitForToast());
        // A refused sign-in leaves the logged-in flag as the string "false".
        assertEquals("false", Utility.getUserLoggedIn(context()));
    }

    @Test
    public void signedInUserStartsPastTheSignInScreen() throws Exception {
        // The user is saved directly, with an empty vendor and token, so only MainActivity's
        // start-up routing is tested and no backend call is made.
        Utility.saveUserDetails(context(), new JSONArray("[{\"user_id\":\"3\",\"vendor\":\"\",\"token\":\"\"}]"), "a@b.com", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Already signed in but with no vendor, MainActivity skips its own screen and starts
        // TokenActivity.
        assertEquals(TokenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a vendor and token are stored, the same start-up routing goes to HomeActivity.
        Utility.saveTokenAndVendorID(context(), "12345678", "tok");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills and submits the registration form. The why field always gets the same text, so only
     * the arguments vary. The toast is reset just before the click, so each call's toast is read
     * fresh.
     */
    private static RegisterActivity register(String email, String password, String confirmPassword) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.registerEmailTextField, email);
        type(activity, R.id.registerPasswordTextField, password);
        type(activity, R.id.registerConfirmPasswordTextField, confirmPassword);
        type(activity, R.id.whyTextField, "daily downloads");
        ShadowToast.reset();
        activity.findViewById(R.id.registerButton).performClick();
        return activity;
    }

    @Test
    public void registerStoresANewEmailOnlyOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.registerButton).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity activity = register("bob@example.com", "secret", "secret");
        assertEquals("Registered Successfully", waitForToast());
        // On success RegisterActivity returns to MainActivity, and the new account then signs in
        // like any other.
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertEquals(TokenActivity.class.getName(), signIn("bob@example.com", "secret").getComponent().getClassName());

        // A repeated email is refused only after the backend answers, hence waitForToast.
        register("bob@example.com", "other", "other");
        assertEquals("Email already exists", waitForToast());

        // Passwords that differ only in case are refused locally before any request, so the toast
        // is read without waiting.
        register("carl@example.com", "secret", "secreT");
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenScreenRegistersAnEightDigitVendorWithTheBackend() throws Exception {
        get("signup.php?email=ann%40example.com&password=pw1&why=stats");
        signIn("ann@example.com", "pw1");
        TokenActivity token = Robolectric.buildActivity(TokenActivity.class).setup().get();
        // Seven digits fails the eight-digit check before any request is sent.
        type(token, R.id.vendorIDTextField, "1234567");
        type(token, R.id.tokenTextField, "tok");
        token.findViewById(R.id.saveButton).performClick();
        assertEquals("Please enter 8 digits Vendor ID (Number Only)", ShadowToast.getTextOfLatestToast());

        // Only the vendor field is retyped; the token typed earlier is kept.
        type(token, R.id.vendorIDTextField, "87654321");
        token.findViewById(R.id.saveButton).performClick();
        // The "Please Note!" dialog appears only after the backend accepts the vendor, so waiting
        // for it also waits for the save.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Please Note!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(Utility.checkIfTokenAndVendorExists(context()));
        // login.php's reply shows the backend itself holds the new vendor, not just the app's
        // preferences.
        assertTrue(get("login.php?email=ann%40example.com&password=pw1").contains("\"vendor\":\"87654321\""));

        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        // HomeActivity opens only after the note is acknowledged.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity(token).getComponent().getClassName());
    }

    /**
     * Finds a button by its visible text and takes the first match in the window's view tree. It
     * throws IndexOutOfBoundsException if there is no match.
     */
    private static Button button(VendorHelpActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /**
     * Takes the first child of the slide's root view as its title, so each slide layout must begin
     * with its title TextView.
     */
    private static String slideTitle(Fragment slide) {
        return ((TextView) ((ViewGroup) slide.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void vendorHelpShowsFiveSlidesInOrderAndLeadsBackToTheTokenScreen() {
        TokenActivity token = Robolectric.buildActivity(TokenActivity.class).setup().get();
        token.findViewById(R.id.vendorHelpButton).performClick();
        Intent help = shadowOf(token).getNextStartedActivity();
        assertEquals(VendorHelpActivity.class.getName(), help.getComponent().getClassName());

        VendorHelpActivity activity = Robolectric.buildActivity(VendorHelpActivity.class, help).setup().get();
        Button skip = button(activity, "Skip");
        Button next = button(activity, "Next");

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Idling commits the fragment change from the previous Next click before the slide is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // Index 0 assumes the fragment manager holds only the current slide.
            titles.add(slideTitle(activity.getSupportFragmentManager().getFragments().get(0)));
            // Four clicks step through five slides. The click on the fifth slide is tested
            // separately, as Done.
            if (i < 4) {
                next.performClick();
            }
        }
        assertEquals(List.of("Login to iTunesConnect", "Go Sales and Trends Reports", "Summary Sales Report",
                "Generate Reporter Token", "Get the Vendor ID and Access Token"), titles);
        assertEquals("Done", next.getText().toString());
        next.performClick();
        assertEquals(TokenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Skip also returns to TokenActivity; here it is pressed on the last slide.
        skip.performClick();
        assertEquals(TokenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensItsPageInTheBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The privacy button hands the policy page to a browser through ACTION_VIEW rather than
        // showing it in the app.
        main.findViewById(R.id.privacyButton).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://analytics-backend.example/privacy_policies/apple_store_connect_privacy_policy.html",
                browse.getDataString());
    }
}

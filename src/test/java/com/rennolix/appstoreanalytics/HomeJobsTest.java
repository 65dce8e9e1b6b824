package com.rennolix.appstoreanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The home screen of a signed-in user whose vendor is registered on the backend stand-in. */
public class HomeJobsTest extends BackendTestCase {
    /**
     * Every sales row uses this vendor, the same one registered with itunes.php in
     * signInWithVendor.
     */
    private static final String VENDOR = "12345678";

    /**
     * Builds one tab-separated sales line: vendor, app ID, title, icon URL, the date from
     * Utility.getDateString(daysBack), downloads, and a final 0.
     */
    private static String row(String appID, String title, int daysBack, int downloads) {
        return String.join("\t", VENDOR, appID, title, "http://icons.example/" + appID + ".png",
                Utility.getDateString(daysBack), String.valueOf(downloads), "0");
    }

    @Before
    public void signInWithVendor() throws Exception {
        // Alpha's 100 downloads for day 0 and Gamma's only row, 40 days back, are placed so that
        // no tab's sum below includes them.
        Files.write(salesFile, List.of(
                row("1001", "Alpha Photo Editor", 0, 100), row("1001", "Alpha Photo Editor", 1, 5),
                row("1001", "Alpha Photo Editor", 5, 7), row("1001", "Alpha Photo Editor", 20, 11),
                row("1001", "Alpha Photo Editor", 40, 13),
                row("1002", "Beta", 1, 2), row("1002", "Beta", 8, 1), row("1002", "Beta", 20, 3),
                row("1003", "Gamma", 40, 17)));
        get("signup.php?email=ann%40example.com&password=pw&why=stats");
        get("itunes.php?vendor=" + VENDOR + "&token=tok&user_id=1");
        // The saved user comes from login.php's actual reply, so its user_id and vendor match the
        // backend's records.
        Utility.saveUserDetails(RuntimeEnvironment.getApplication(),
                new JSONArray(get("login.php?email=ann%40example.com&password=pw")), "ann@example.com", "pw");
    }

    /**
     * Becomes true once Utility has recorded the fetch for the date that getDateString(1) returns.
     */
    private static boolean fetchedToday() {
        return Utility.checkIfApiCalledToday(RuntimeEnvironment.getApplication(), Utility.getDateString(1));
    }

    private HomeActivity openHomeAndFetch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the background fetch so later reads of the database or charts see its results.
        waitFor(HomeJobsTest::fetchedToday);
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        // The fragment now in the home frame, where both the navigation bar and product taps place
        // their screens.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static Fragment select(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Idling commits the transaction started by the navigation listener, so shown returns the
        // new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(home);
    }

    /** Cut label of each bar to its downloads. */
    private static Map<String, Integer> bars(Fragment trends) {
        // Maps each bar of chart1's first data set to the label the x axis formatter gives it.
        // Labels are cut, so "Alpha Photo Editor" appears as "Alpha Pho".
        BarChart chart = (BarChart) trends.getView().findViewById(R.id.chart1);
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        XAxis axis = chart.getXAxis();
        Map<String, Integer> bars = new HashMap<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Bars with equal labels would overwrite one another in the map, so the test apps have
            // distinct label starts.
            bars.put(axis.getValueFormatter().getFormattedValue(set.getEntryForIndex(i).getX(), axis),
                    (int) set.getEntryForIndex(i).getY());
        }
        return bars;
    }

    @Test
    public void fetchesAppsAndReportsOnceADay() throws InterruptedException {
        openHomeAndFetch();
        // Expects one apps.php call for user 1 and one reports.php call for each app ID in the
        // sales file.
        List<String> requests = backend.requests();
        assertTrue(requests.containsAll(List.of(BACKEND + "apps.php?user_id=1", BACKEND + "reports.php?app_id=1001",
                BACKEND + "reports.php?app_id=1002", BACKEND + "reports.php?app_id=1003")));
        // The three distinct app IDs in the sales rows become three stored apps.
        assertEquals(3, new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication()).allIOSApps().size());

        int made = requests.size();
        // A second HomeActivity on the same day must not fetch again. The half-second pause gives
        // any stray request time to arrive before the counts are compared.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Thread.sleep(500);
        assertEquals(made, backend.requests().size());
    }

    @Test
    public void vendorWithoutAppsYetLeavesNoDialogOpen() throws Exception {
        // With an empty sales file the vendor has no apps. The test waits until the first dialog
        // shown is closed, then checks that none is left open.
        Files.write(salesFile, List.of());
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty() && !ShadowDialog.getShownDialogs().get(0).isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void trendsShowEachAppsDownloadsForTheSelectedTab() {
        HomeActivity home = openHomeAndFetch();
        Fragment trends = shown(home);
        assertTrue(trends instanceof TrendsFragment);
        TabLayout tabs = (TabLayout) trends.getView().findViewById(R.id.tabLayout);

        tabs.getTabAt(1).select();
        // Tab 1 sums Alpha's rows from 1 and 5 days back (5 + 7 = 12) and Beta's from 1 and 8 (2 +
        // 1 = 3). The day-0 and 20-day rows fall outside it.
        assertEquals(Map.of("Alpha Pho", 12, "Beta", 3, "Gamma", 0), bars(trends));
        tabs.getTabAt(2).select();
        // Tab 2 adds the rows from 20 days back: Alpha 5 + 7 + 11 = 23 and Beta 2 + 1 + 3 = 6.
        // Gamma's row from 40 days back is still excluded, so Gamma shows 0.
        assertEquals(Map.of("Alpha Pho", 23, "Beta", 6, "Gamma", 0), bars(trends));
        tabs.getTabAt(0).select();
        // Tab 0 holds only the rows from one day back, 5 and 2, and not Alpha's 100 for day 0.
        assertEquals(Map.of("Alpha Pho", 5, "Beta", 2, "Gamma", 0), bars(trends));
    }

    @Test
    public void productsListsEachAppAndOpensItsOwnTrends() {
        // Picasso's provider is set up by hand so Picasso can load the row icons. The icon request
        // is awaited below.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = openHomeAndFetch();
        Fragment products = select(home, R.id.navigation_dashboard);
        ListView list = (ListView) products.getView().findViewById(R.id.productsList);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());

        View first = adapter.getView(0, null, list);
        assertEquals("Alpha Photo Editor", ((TextView) first.findViewById(R.id.listview_item_title)).getText().toString());
        // The row has a background before its icon arrives. The icon URL is then fetched through
        // the proxy and shows up among the backend's requests.
        assertNotNull(((ImageView) first.findViewById(R.id.listview_image)).getBackground());
        waitFor(() -> backend.requests().contains("http://icons.example/1001.png"));

        // Tapping row 0 opens TrendsFragment for app 1001 alone, so only Alpha's bar remains,
        // showing 5 on the first tab.
        list.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("Alpha Pho", 5), bars(shown(home)));
    }

    @Test
    public void savingAnAppIconLeavesTheCallerFreeWhileItDownloads() throws Exception {
        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1001.png");
        CountDownLatch callerFree = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // A loopback server on a free port, accepting one connection, stands in for the icon host
        // so the test controls when the reply is sent.
        try (ServerSocket iconServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = iconServer.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads the request headers up to the blank line, then holds back the reply.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Holds the reply until the caller is seen to have returned, or for five
                    // seconds at most.
                    callerFree.await(5, TimeUnit.SECONDS);
                    answered.set(true);
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\nicon".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // If saveImageToStorage waited for the download, it would block here until the
            // five-second timeout, and answered would already be true below.
            Utility.saveImageToStorage("http://127.0.0.1:" + iconServer.getLocalPort() + "/1001.png", icon.getPath());
            assertFalse(answered.get());
            callerFree.countDown();
            // Once released, the server sends the 4-byte body "icon", which ends up in the file.
            waitFor(() -> icon.length() == 4);
        }
    }

    @Test
    public void settingsShowTheAccountAndLeadToTokenAndPrivacyScreens() {
        HomeActivity home = openHomeAndFetch();
        // navigation_notifications is the item that opens SettingsFragment.
        View settings = select(home, R.id.navigation_notifications).getView();
        assertTrue(((TextView) settings.findViewById(R.id.settingsEmail)).getText().toString().contains("ann@example.com"));
        assertTrue(((TextView) settings.findViewById(R.id.settingsVendorID)).getText().toString().contains(VENDOR));

        // tokenButton and privacyButton reach HomeActivity's handlers. One starts TokenActivity
        // and the other opens a browser view.
        settings.findViewById(R.id.tokenButton).performClick();
        assertEquals(TokenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.privacyButton).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://analytics-backend.example/privacy_policies/apple_store_connect_privacy_policy.html",
                browse.getDataString());
    }
}

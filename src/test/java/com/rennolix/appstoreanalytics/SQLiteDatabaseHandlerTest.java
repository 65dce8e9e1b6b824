/*
 * Fills a Robolectric SQLite database with three apps and four dated rows, then checks each
 * download query. The queries cover sums over a date window, over all days and over one day, both
 * for all apps and for one app, plus single-row lookups by numeric app ID. An app with no rows in
 * range still appears, with 0 downloads.
 */
package com.rennolix.appstoreanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatabaseHandlerTest {
    private SQLiteDatabaseHandler db;

    @Before
    public void fillDatabase() {
        db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        db.addIOSApp(new IOSApp("Alpha", "101", "http://icons.example/a.png"));
        db.addIOSApp(new IOSApp("Beta", "102", "http://icons.example/b.png"));
        db.addIOSApp(new IOSApp("Idle", "103", "http://icons.example/c.png"));
        // App 103 gets no rows, so every sum must still list it, at 0.
        db.addIOSAppDetails(new IOSAppDetails("101", "2026-03-01", "5", "1"));
        db.addIOSAppDetails(new IOSAppDetails("101", "2026-03-05", "7", "0"));
        db.addIOSAppDetails(new IOSAppDetails("101", "2026-03-09", "11", "0"));
        db.addIOSAppDetails(new IOSAppDetails("102", "2026-03-05", "30", "2"));
    }

    /** App ID to downloads, in the order the query gives. */
    private static Map<String, String> downloads(List<IOSAppDownloads> rows) {
        // LinkedHashMap keeps the query's row order, which the ordering check relies on.
        // Map.equals ignores order in the other checks.
        Map<String, String> byApp = new LinkedHashMap<>();
        for (IOSAppDownloads row : rows) {
            byApp.put(row.getAppID(), row.getTitle() + "=" + row.getDownloads());
        }
        return byApp;
    }

    @Test
    public void sumsEachAppsDownloadsOverAWindowWithBothEndsIncludedAndMostFirst() {
        // Both end dates count: 101 sums 5 + 7 = 12 from the 1st and the 5th and leaves out the 11
        // from the 9th.
        assertEquals(Map.of("101", "Alpha=12", "102", "Beta=30", "103", "Idle=0"),
                downloads(db.getDownloadsBetweenDates("2026-03-01", "2026-03-05")));
        // Rows are ordered by downloads, largest first: 30, 12, 0.
        assertEquals("[102, 101, 103]", downloads(db.getDownloadsBetweenDates("2026-03-01", "2026-03-05")).keySet().toString());

        assertEquals(Map.of("101", "Alpha=12"), downloads(db.getDownloadsBetweenDatesWithAppID("2026-03-01", "2026-03-05", "101")));
        assertEquals(Map.of("103", "Idle=0"), downloads(db.getDownloadsBetweenDatesWithAppID("2026-03-01", "2026-03-05", "103")));
    }

    @Test
    public void sumsAllDaysOrOneDay() {
        // Over all days, 101 gives 5 + 7 + 11 = 23.
        assertEquals(Map.of("101", "Alpha=23", "102", "Beta=30", "103", "Idle=0"), downloads(db.getTotalDownloads()));
        // getDownloadsYesterday sums only the date it is given; on the 5th, 101 had 7.
        assertEquals(Map.of("101", "Alpha=7", "102", "Beta=30", "103", "Idle=0"), downloads(db.getDownloadsYesterday("2026-03-05")));
    }

    @Test
    public void readsOneAppsDailyRowOrNoneForAnUnknownApp() {
        IOSAppDetails details = db.getIOSAppDetails(102);
        assertEquals("102 2026-03-05 30 2", details.getAppID() + " " + details.getDate() + " " + details.getDownloads() + " " + details.getUpdates());
        // Unknown IDs give null rather than an empty object.
        assertNull(db.getIOSAppDetails(999));
        assertNull(db.getIOSApp(999));
    }
}

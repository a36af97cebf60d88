/*
 * Robolectric tests of online hospital registration, reached from the other-features screen.
 * openOnline starts that screen, taps its online button, builds the activity it started, and waits
 * until the hospital dictionary has been saved in the OnlineRegisters preferences. next() follows
 * each started intent into a real activity, so tests can tap through the list screens. The tests
 * check the lists built from the fetched data and the address that each tapped row opens under the
 * rule's base address. They also check that, with no active network, a button starts nothing and
 * shows an error dialog.
 */
package com.zenmerex.shane.drugs_new.main2.otherfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.BackupTestSupport;
import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.ListViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class OnlineHospitalConnectActivityTest {
    /**
     * The rule provides base, the address prefix that the expected registration links are built
     * on.
     */
    @Rule public final StandInRule stand = new StandInRule();

    // Other features -> Online, then waits for the background fetch of the dictionary to be kept.
    private Activity openOnline() throws InterruptedException {
        BackupTestSupport.userDir();
        Activity other = Robolectric.buildActivity(OtherFeaturesActivity.class,
                new Intent().putExtra("UserName", BackupTestSupport.USER)).setup().get();
        other.findViewById(R.id.online_hospital_connect).performClick();
        Activity online = next(other, OnlineHospitalConnectActivity.class);
        SharedPreferences prefs = online.getSharedPreferences("OnlineRegisters", 0);
        // Polls every 20 ms for up to 5 s until HospitalTags is non-empty, idling the main looper
        // so that posted results are handled. If the deadline passes the helper still returns, and
        // the test's later assertions fail instead.
        for (long end = System.currentTimeMillis() + 5000; prefs.getString("HospitalTags", "").isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return online;
    }

    /**
     * Takes the next intent that from started and checks its target class. It then builds and sets
     * up that class with the same intent so the extras reach it. If nothing was started the intent
     * is null and getComponent throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Taps a row and returns the address the started ACTION_VIEW opens.
    private static String tapAddress(Activity activity, ListView list, int position) {
        // A null view with the id equal to the position drives the list's item-click listener the
        // way a tap would.
        list.performItemClick(null, position, position);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void hospitalAndRegionButtonsListTheFetchedHospitals() throws Exception {
        Activity online = openOnline();
        assertTrue(online.getSharedPreferences("OnlineRegisters", 0).getString("HospitalTags", "").contains("臺大醫院總院"));

        online.findViewById(R.id.NTUH_btn).performClick();
        ListViewActivity ntuh = next(online, ListViewActivity.class);
        ListView hospitals = ntuh.findViewById(R.id.ListView);
        // The NTUH list has four rows; the name and register link of row 1 are checked.
        assertEquals(4, hospitals.getCount());
        assertEquals("臺大醫院新竹分院", hospitals.getItemAtPosition(1));
        assertEquals(stand.base + "/register.html?hospital=ntuh-hsinchu", tapAddress(ntuh, hospitals, 1));

        online.findViewById(R.id.Taiwan_North).performClick();
        ListViewActivity north = next(online, ListViewActivity.class);
        ListView counties = north.findViewById(R.id.ListView);
        assertEquals("臺北市", counties.getItemAtPosition(1));
        // Tapping county row 1 opens a sub-list instead of a link, so next() follows it into
        // SubListViewActivity.
        counties.performItemClick(null, 1, 1);
        SubListViewActivity taipei = next(north, SubListViewActivity.class);
        ListView taipeiHospitals = taipei.findViewById(R.id.SubListView);
        assertEquals(2, taipeiHospitals.getCount());
        assertEquals("國泰綜合醫院", taipeiHospitals.getItemAtPosition(1));
        assertEquals(stand.base + "/register.html?hospital=cgh", tapAddress(taipei, taipeiHospitals, 1));
    }

    @Test
    public void withoutNetworkAButtonShowsTheErrorDialog() throws Exception {
        Activity online = openOnline();
        // The network info is cleared only after the fetch has finished, so only the button's own
        // connectivity check sees no network.
        shadowOf(online.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        online.findViewById(R.id.CGMH_btn).performClick();
        // null means the tap started no activity.
        assertNull(shadowOf(online).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("網路錯誤", shadowOf(dialog).getTitle().toString());
    }
}

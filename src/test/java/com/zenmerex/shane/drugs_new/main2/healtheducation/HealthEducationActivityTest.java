/*
 * Robolectric tests of the health education menu's links. openListRow opens
 * HealthEducationActivity, clicks a button and checks that it starts ListViewActivity with a list
 * name. It then builds that list from the same intent, clicks a row and returns the URI of the
 * view intent the list starts. Without a Health.txt the built-in links are used; with one, its
 * Health titles and HealthLink URLs fill the list instead. basePath is set before each test and
 * the AdRotator thread is stopped after it.
 */
package com.zenmerex.shane.drugs_new.main2.healtheducation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.ListViewActivity;

import app.ads.AdRotator;
import app.ads.DataBackup;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthEducationActivityTest {

    @Before
    public void dataFolder() {
        // The Health.txt path in the second test is built from this root, so the activity and the
        // test look in the same place.
        DataBackup.basePath = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
    }

    @After
    public void stopAds() {
        // Stops the ad thread the activity starts, so it does not carry into the next test.
        AdRotator.stopThread();
    }

    /** Clicks the button, opens the list it asks for and taps the given row; returns the link opened. */
    private String openListRow(int button, String listName, int rows, int row) {
        HealthEducationActivity activity = Robolectric.buildActivity(HealthEducationActivity.class).setup().get();
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(listName, intent.getStringExtra("ListName"));

        // Built from the started intent, so the list gets the ListName extra.
        Activity list = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.ListView);
        assertEquals(rows, listView.getAdapter().getCount());
        // Runs the list's item click listener for that position.
        shadowOf(listView).performItemClick(row);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void builtInHealthLinksAndNhiLinksOpenInTheBrowser() {
        // Header row plus the six built-in links.
        assertEquals("https://www.cdc.gov.tw/Disease/SubIndex/N6XvFa1YP9CXYdB0kNSA9A",
                openListRow(R.id.DIC, "Drug_Information", 7, 1));
        // The NHI list has a header row and one link.
        assertEquals("https://data.nhi.gov.tw/", openListRow(R.id.GOD, "NHI", 2, 1));
    }

    @Test
    public void healthLinksComeFromHealthTxtWhenPresent() {
        File file = new File(DataBackup.basePath + "/data/Drugs_Info/.Health/Health.txt");
        file.getParentFile().mkdirs();
        // Blocks open with <Name and close with />. The Warning blocks hold NULL. Health lists two
        // titles and HealthLink the two matching URLs in the same order.
        DataBackup.appendText(file, "<Warning\nNULL\n/>\n<WarningLink\nNULL\n/>\n"
                + "<Health\nFirst\nSecond\n/>\n<HealthLink\nhttps://one.example/\nhttps://two.example/\n/>\n");
        // Three rows, a header plus two titles; row 2, the second title, opens the second URL, so
        // titles and links pair up by position.
        assertEquals("https://two.example/", openListRow(R.id.DIC, "Drug_Information", 3, 2));
    }
}

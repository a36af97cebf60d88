/*
 * Robolectric tests of the drug information screen. start() writes the user's paging file under
 * DataBackup.basePath, writes the first drug's images and opens InfoActivity for that user. In
 * that file, entries on a page are split by NextItem and each page ends with End. The first test
 * pages forward and back and checks that a row's picture opens through a content URI. It also
 * checks that a row click opens a dialog of choices whose pick starts a web search. The second
 * test draws an add-entry row into a recycled info row and checks its picture opens nothing.
 */
package com.zenmerex.shane.drugs_new.main1.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.DrugListAdapter;
import com.zenmerex.shane.drugs_new.main1.ReminderFixture;

import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private static InfoActivity start() throws Exception {
        // Points basePath at the app's external files so the activity and the test use the same
        // root.
        DataBackup.basePath = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        File user = new File(DataBackup.basePath + "/data/Drugs_Info/Amy");
        user.mkdirs();
        // Page one holds A and B, split by NextItem; the first End closes it, and page two holds
        // only C.
        DataBackup.appendText(new File(user, "Amy換頁.txt"),
                "A藥(Alpha)a.jpg\n每日三次，飯後\nNextItem\nB藥(Beta)b.jpg\n睡前，一次\nEnd\n"
                        + "C藥(Gamma)c.jpg\n早上，一次\nEnd\n");
        ReminderFixture.writeImages(RuntimeEnvironment.getApplication(), "a");
        return Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("UserName", "Amy")).setup().get();
    }

    @Test
    public void pagesThroughTheUsersFileAndARowOpensTheChosenSearch() throws Exception {
        InfoActivity activity = start();
        ListView list = activity.findViewById(R.id.InfoListView);
        TextView label = activity.findViewById(R.id.textView);
        // Page one shows its two entries.
        assertEquals(2, list.getAdapter().getCount());
        // a row's picture opens its large copy, which the import keeps in .ALARMImages
        ReminderFixture.forgetFileProviderRoots();
        list.getAdapter().getView(0, null, list).findViewById(R.id.ImgView).performClick();
        // Only the suffix is checked, so either data root is accepted.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("_data/Amy/.ALARMImages/a.jpg"));

        activity.findViewById(R.id.NextPage).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("第2頁", label.getText().toString());
        activity.findViewById(R.id.NextPage).performClick();
        // A third press past the last page shows a toast and leaves the label on page 2.
        assertEquals("已到最終頁", ShadowToast.getTextOfLatestToast());
        assertEquals("第2頁", label.getText().toString());
        activity.findViewById(R.id.PreviousPage).performClick();
        assertEquals("第1頁", label.getText().toString());

        // Clicks row 1, the B entry whose English name is Beta.
        shadowOf(list).performItemClick(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers three choices; item 1 is picked before confirming.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, which starts the search.
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Only the name inside the parentheses, Beta, reaches the query, followed by an encoded
        // space and further encoded text.
        assertEquals("http://www.google.com/search?q=Beta%20%E4%BA%A4%E4%BA%92%E4%BD%9C%E7%94%A8", search.getDataString());

        activity.findViewById(R.id.PreviousPage).performClick();
        // Previous on the first page finishes the activity instead of paging.
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAddEntryRowOnARecycledInfoRowOpensNoPicture() throws Exception {
        InfoActivity activity = start();
        ListView list = activity.findViewById(R.id.InfoListView);
        // Two rows: the real info row from page one and an add-entry row whose category is
        // "initial".
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add((HashMap<String, String>) list.getAdapter().getItem(0));
        HashMap<String, String> add = new HashMap<>();
        add.put("category", "initial");
        rows.add(add);
        DrugListAdapter adapter = new DrugListAdapter(activity, rows);
        ReminderFixture.forgetFileProviderRoots();

        // Row 1 is drawn into the view made for row 0, so its picture starts nothing only if the
        // adapter clears the listener row 0 set.
        adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.ImgView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

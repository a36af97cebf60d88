/*
 * Runs HealthDataFetcher against pages served under the rule's base address: the cookie-gated
 * medication page, the readers that turn drug, clinic, health and label pages into RecordData
 * fields, and the image download. List fields come back newline-terminated, one line per item,
 * stored in RecordData's existing field names.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class HealthDataFetcherTest {
    @Rule public final StandInRule stand = new StandInRule();
    private final HealthDataFetcher fetcher = new HealthDataFetcher();

    @Test
    public void medicationPageComesOnlyWithTheLoginCookie() {
        // The medication page is recognised by one of the element ids in its drug list.
        String page = fetcher.fetchPageWithCookie(stand.base + "/OutPatMedicationUseRecord/Login.aspx");
        assertTrue(page.contains("PatientDrugList_ctl02_DrugComplexName"));
        // A page that sets no cookie leaves the medication page refused.
        assertEquals("", fetcher.fetchPageWithCookie(stand.base + "/label.aspx"));
    }

    @Test
    public void pageReadersReturnTheServedFields() {
        String b = stand.base;
        // Reads item 3 of the medication page; the title joins the drug name line and the dosage
        // line, each ending in a newline.
        RecordData drug = fetcher.getDrugItem(fetcher.fetchPageWithCookie(b + "/OutPatMedicationUseRecord/Login.aspx"), 3);
        assertEquals("Glucophage 500mg (Metformin)\n每日兩次，每次一顆，早晚餐後\n", drug.getTitle());
        assertEquals(b + "/images/drug2.jpg", drug.getCoverUrl());

        // The first argument is put before each cover URL only; the author field keeps the bare
        // image URLs.
        RecordData clinic = fetcher.getClinicData("臺大", fetcher.fetchPage(b + "/clinic.html"));
        assertEquals(b + "/images/dept1.jpg\n" + b + "/images/dept2.jpg\n", clinic.getAuthor());
        assertEquals("臺大" + b + "/images/dept1.jpg\n臺大" + b + "/images/dept2.jpg\n", clinic.getCoverUrl());
        assertEquals(b + "/register.html?dept=internal\n" + b + "/register.html?dept=surgery\n", clinic.getIsbn());
        assertEquals("週一上午\n週三下午\n", clinic.getEdition());

        // Health items: language holds the headline and description holds its link, while category
        // and publisher hold the other links and titles as parallel lists.
        RecordData health = fetcher.getHealthInfo(fetcher.fetchPageContent(b + "/health.html"));
        assertEquals("流感疫苗開打", health.getLanguage());
        assertEquals(b + "/health.html#flu", health.getDescription());
        assertEquals(b + "/health.html#faq\n" + b + "/health.html#food\n", health.getCategory());
        assertEquals("一般用藥問答\n藥物與食物交互作用\n", health.getPublisher());

        assertEquals("藥品資料更新：2024/05/01", fetcher.getLabelText(fetcher.fetchPage(b + "/label.aspx")).getTitle());
    }

    @Test
    public void downloadImageSavesTheServedImageAndItsCopy() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File copy = RuntimeEnvironment.getApplication().getCacheDir();
        // getAuthor supplies the clinic's image URLs, one per line, which is the list
        // downloadImage is given.
        String urls = fetcher.getClinicData("", fetcher.fetchPage(stand.base + "/clinic.html")).getAuthor();
        HealthDataFetcher.downloadImage(1, dir.getPath(), "dept.jpg", urls, copy.getPath());
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "dept.jpg").getPath());
        // 32 by 48 is the size of the served image, so decoding the saved file proves real image
        // data was written; the copy directory only needs a non-empty file with the same name.
        assertEquals(32, saved.getWidth());
        assertEquals(48, saved.getHeight());
        assertTrue(new File(copy, "dept.jpg").length() > 0);
    }
}

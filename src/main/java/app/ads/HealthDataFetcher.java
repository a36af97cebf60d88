/*
 * Scrapes a medical web service and shows the results in Android views. Raw pages come from
 * fetchPage, fetchPageContent or fetchPageWithCookie, which decode the response body as UTF-8
 * text. The getX methods run HtmlCleaner over that markup and pack the picked attributes or text
 * into a RecordData. They often join several values with newlines, so downloadImage can later
 * split such a list and take one entry by position. Most failures are caught and logged, so
 * callers get an empty string or a partly filled RecordData instead of an exception.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.R;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthDataFetcher
{
    /**
     * Reads one char at a time until read returns -1. If an IOException occurs partway, the
     * characters read so far are still returned.
     */
    private String readStream(InputStream inputstream)
    {
        StringBuilder stringbuilder = new StringBuilder();
        int i;
        try
        {
            InputStreamReader inputStreamReader = new InputStreamReader(inputstream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true)
            {
                i = bufferedReader.read();
                if (i == -1)
                {
                    break;
                }
                stringbuilder.append((char) i);
            }
        }
        catch (UnsupportedEncodingException unsupportedencodingexception)
        {
            unsupportedencodingexception.printStackTrace();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return stringbuilder.toString();
    }

    /**
     * The system property "online.server" (a base address such as http://127.0.0.1:8321) takes the
     * place of the scheme and host of an address the app names; unset, the address stays as named.
     */
    public static String serverAddress(String address)
    {
        String base = System.getProperty("online.server");
        return base == null ? address : base + address.replaceFirst("^[a-z]+://[^/]+", "");
    }

    public static void downloadImage(int position, String directory, String fileName, String URL, String copyDirectory)
    {
        try
        {

            // URL is a newline-joined list, such as the cover lists built by getClinicData and
            // getHealthInfo, and position picks one line. An index past the last line throws and
            // is caught below.
            InputStream inputStream = openTrustedStream(URL.split("\n")[position]);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null)
            {
                inputStream.close();
            }
            saveBitmap(bitmap, directory, fileName, copyDirectory);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Turns the IOException from writeBitmap into a logged stack trace, so downloadImage never
     * sees it.
     */
    private static void saveBitmap(Bitmap bitmap, String directory, String fileName, String copyDirectory)
    {
        try
        {
            writeBitmap(bitmap, directory, fileName, copyDirectory);
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }
    }

    /**
     * The dialog cannot be dismissed by the back key or by touching outside it, so only the
     * positive button closes it.
     */
    private void showNetworkError(Context context)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle("網路錯誤");
        alertDialog.setMessage("未偵測到可用的網路，請確認後再次嘗試！");
        alertDialog.setPositiveButton("確定", null);
        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to directory/fileName. When copyDirectory is
     * non-null, it writes the same image again under that directory with the same file name.
     */
    private static void writeBitmap(Bitmap bitmap, String directory, String fileName, String copyDirectory) throws IOException
    {
        File file = new File(directory + "/" + fileName);
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file)))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
            bufferedOutputStream.flush();
        }
        catch (NullPointerException nullerror)
        {
            // A null bitmap makes compress throw NullPointerException; the file just opened is
            // closed and deleted so no empty image is left behind.
            file.delete();
        }
        if (copyDirectory != null)
        {
            file = new File(copyDirectory + "/" + fileName);
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file)))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                bufferedOutputStream.flush();
            }
            catch (NullPointerException nullerror)
            {
                file.delete();
            }

        }
    }

    private static InputStream openTrustedStream(String URL) throws IOException, KeyManagementException, NoSuchAlgorithmException
    {
        URL url = new URL(URL);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // The HTTPS cast is done only when the address contains "https" anywhere in it. Other
        // addresses keep the plain connection with GET.
        if (URL.contains("https"))
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers and hostname verification
            sc.init(null, null, new SecureRandom());
            ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
        }
        else
        {
            conn.setRequestMethod("GET");
        }
        // The 5000 ms limit covers only opening the connection, not reading. Any status other than
        // 200 gives null instead of a stream.
        conn.setConnectTimeout(5000);
        if (conn.getResponseCode() == 200)
        {
            return conn.getInputStream();
        }
        else
        {
            return null;
        }
    }

    /**
     * The URL argument is passed to HtmlCleaner.clean(String), which parses it as HTML markup, so
     * callers pass page text.
     */
    public RecordData getDrugItem(String URL, int MEDICINE_ID)
    {
        RecordData data = new RecordData();
        StringBuilder string = new StringBuilder();
        // Pads IDs below 10 to two digits. For example, 3 gives "03" and the element id
        // PatientDrugList_ctl03_DrugComplexName, while 12 stays "12".
        String MEDICINE_COUNT = ((MEDICINE_ID < 10) ? "0" : "") + MEDICINE_ID;
        try
        {
            TagNode doc = new HtmlCleaner().clean(URL);
            TagNode[] Elements;
            String MEDICINE = "PatientDrugList_ctl" + MEDICINE_COUNT + "_DrugComplexName";
            String EFFECT = "PatientDrugList_ctl" + MEDICINE_COUNT + "_UseWayInstruction";

            Elements = doc.getElementsByAttValue("id", MEDICINE, true, false);
            // If no element has this id, indexing [0] throws. The catch then returns a RecordData
            // with nothing set.
            string.append(Elements[0].getText().toString() + "\n");

            Elements = doc.getElementsByAttValue("id", EFFECT, true, false);
            string.append(Elements[0].getText().toString() + "\n");

            Elements = doc.getElementsHavingAttribute("src", true);
            data.setTitle(string.toString());
            // The image is taken from every second src element: ID 3 reads index 6. The title is
            // already set at this point, so an index out of range here still leaves the title
            // filled in.
            data.setCoverUrl(Elements[2 * MEDICINE_ID].getAttributeByName("src"));
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        return data;
    }

    public RecordData getClinicData(String HospitalTitle, String URL)
    {
        RecordData data = new RecordData();
        try
        {
            // The URL argument is parsed as HTML markup, not fetched.
            TagNode doc = new HtmlCleaner().clean(URL);

            TagNode[] Elements = doc.getElementsHavingAttribute("src", true);
            String dept = "", reg_date = "", FileName = "";
            for (TagNode Element : Elements)
            {
                // Each src becomes one line. With HospitalTitle "H" and srcs a.png and b.png,
                // author is "a.png\nb.png\n" and the cover list is "Ha.png\nHb.png\n".
                dept = String.format("%s%s\n", dept, Element.getAttributeByName("src"));
                FileName = String.format("%s%s%s\n", FileName, HospitalTitle, Element.getAttributeByName("src"));
            }
            data.setAuthor(dept);
            data.setCoverUrl(FileName);

            Elements = doc.getElementsHavingAttribute("href", true);
            String URI = "";
            for (TagNode Element : Elements)
            {
                URI = String.format("%s%s\n", URI, Element.getAttributeByName("href"));
            }
            data.setIsbn(URI);

            // Collects the text of every element whose id is "adtime", one per line, into the
            // edition field.
            Elements = doc.getElementsByAttValue("id", "adtime", true, false);
            for (TagNode Element : Elements)
            {
                reg_date = String.format("%s%s\n", reg_date, Element.getText().toString());
            }
            data.setEdition(reg_date);

        }
        catch (Exception error)
        {
            Log.d("Error", "Utility getAcmeData Error " + error.toString());
        }
        return data;
    }

    /**
     * Returns "" when the connection fails. If reading breaks partway, it returns whatever
     * readStream read before the failure.
     */
    public String fetchPage(String urlString)
    {
        String result = "";
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            result = readStream(conn.getInputStream());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return result;
    }

    public void populateHospitalList(Context context, String cityName, ArrayAdapter<String> hospitalList, ListView listView)
    {
        // The result is not checked. Its only effect here is the dialog shown when no network is
        // found.
        isNetworkAvailable(context);
        try
        {
            // One JSON object serves two lookups. A city name maps to an array of hospital names,
            // and each hospital name maps to the address opened when its row is tapped.
            SharedPreferences onlineRegister = context.getSharedPreferences("OnlineRegisters", Context.MODE_PRIVATE);
            String register_url = onlineRegister.getString("HospitalTags", "");
            if (register_url != null)
            {
                final JSONObject hospital = new JSONObject(register_url);
                final JSONArray list = hospital.getJSONArray(cityName);
                for (int i = 0; i < list.length(); i++)
                {
                    // Items are appended to the adapter, so calling this again for the same city
                    // adds the same names again.
                    hospitalList.add(list.getString(i));
                }
                listView.setAdapter(hospitalList);
                listView.setOnItemClickListener((parent, view, position, id) ->
                {
                    try
                    {
                        // The tapped row's position indexes the same array that filled the
                        // adapter, so the name found matches the row shown.
                        String hospital_URL = hospital.getString(list.getString(position));
                        Uri uri = Uri.parse(hospital_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    catch (JSONException JSONerror)
                    {
                        JSONerror.printStackTrace();
                    }
                });
            }
        }
        catch (JSONException error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available. In every other
     * case it shows the error dialog before returning false.
     */
    public boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (connectivity != null)
        {
            netInfo = connectivity.getActiveNetworkInfo();
        }
        if (netInfo != null && netInfo.isAvailable())
        {
            return true;
        }
        else
        {
            showNetworkError(context);
            return false;
        }
    }

    public RecordData getHealthInfo(String link)
    {
        RecordData data = new RecordData();
        StringBuilder linktitle = new StringBuilder();
        StringBuilder linkURI = new StringBuilder();
        TagNode doc;
        TagNode[] Elements;
        try
        {
            // The link argument is parsed as HTML markup.
            doc = new HtmlCleaner().clean(link);

            Elements = doc.getElementsByAttValue("id", "warning", true, false);
            // Removes all newlines and spaces from the text of the element with id "warning"
            // before storing it.
            data.setLanguage(Elements[0].getText().toString().replace("\n", "").replace(" ", ""));

            Elements = doc.getElementsHavingAttribute("href", true);
            // The first href element is kept apart as the description. The loop below starts at 1,
            // so that link is not repeated in the category and publisher lists.
            data.setDescription(Elements[0].getAttributeByName("href"));
            for (int index = 1; index < Elements.length; index++)
            {
                linktitle.append(Elements[index].getText().toString());
                linktitle.append("\n");
                linkURI.append(Elements[index].getAttributeByName("href"));
                linkURI.append("\n");
            }
            data.setCategory(linkURI.toString());
            data.setPublisher(linktitle.toString());
        }
        catch (Exception error)
        {
            Log.d("Error", "Utility getHealthData Error");
        }
        return data;
    }

    public RecordData getLabelText(String URL)
    {
        RecordData data = new RecordData();
        TagNode doc;
        TagNode[] Elements;
        try
        {
            // Takes the text of the first element with id "Label1" as the title. If that element
            // is missing, it returns an empty RecordData.
            doc = new HtmlCleaner().clean(URL);
            Elements = doc.getElementsByAttValue("id", "Label1", true, false);
            data.setTitle(Elements[0].getText().toString());
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        return data;
    }

    /**
     * Unlike fetchPage, this does not call connect() first, because getInputStream opens the
     * connection itself.
     */
    public String fetchPageContent(String urlString)
    {
        String result = "";
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            result = readStream(conn.getInputStream());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return result;
    }

    // Takes the session cookie from the first response and sends it with the drug list request
    public String fetchPageWithCookie(String urlString)
    {
        String result = "";
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            // Redirects are not followed, so the Set-Cookie headers of this first response can be
            // read even when its status is a redirect.
            conn.setInstanceFollowRedirects(false);
            int i = 1;
            String key;
            String COOKIE = "";
            // Index 0 is skipped because HttpURLConnection gives a null key for the status line
            // there. Reading header keys also sends the request.
            while ((key = conn.getHeaderFieldKey(i)) != null)
            {
                if (key.equalsIgnoreCase("set-cookie"))
                {
                    String cookieHeader = conn.getHeaderField(key);
                    // Keeps only the name=value part before the first ';'. When several Set-Cookie
                    // headers arrive, the last one read wins. Without any Set-Cookie header,
                    // COOKIE stays empty.
                    COOKIE = cookieHeader.substring(0, cookieHeader.indexOf(";"));
                }
                i++;
            }
            // The fixed address goes through serverAddress, so the online.server property can send
            // this second request to another host.
            String REDIRECT_URL = serverAddress("https://reg.ntuh.gov.tw/OutPatMedicationUseRecord/PatientActiveDrugUseList.aspx");
            URL redirect = new URL(REDIRECT_URL);
            // The first connection is released before the second takes its place.
            conn.disconnect();
            conn = (HttpURLConnection) redirect.openConnection();
            // Sends the cookie from the first response, so the second request is made within the
            // session the first one started.
            conn.setRequestProperty("Cookie", COOKIE);
            result = readStream(conn.getInputStream());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return result;
    }

}

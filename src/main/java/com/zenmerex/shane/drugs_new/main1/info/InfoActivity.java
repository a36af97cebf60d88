/*
 * Shows a paged list of entries read from a per-user text file, where pages are separated by
 * "End\n" and entries within a page by "\nNextItem\n". onCreate makes sure the image folders
 * exist, builds the file path and loads page pageIndex only when the file contains "End". Each row
 * pairs a thumbnail path in smallImageDir with the entry's raw text and is drawn by
 * DrugListAdapter. Tapping a row pulls a label from the entry's first line and opens a dialog of
 * three search topics, which starts a web search when a network is available. The previous and
 * next buttons move pageIndex and reload the list.
 */
package com.zenmerex.shane.drugs_new.main1.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.DrugListAdapter;

import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoActivity extends AppCompatActivity {
    public File textFile;
    String imageDir;
    String smallImageDir;
    /**
     * Zero-based index into the "End\n"-separated pages; the page label shows it plus one.
     */
    public int pageIndex = 0;
    private SharedPreferences prefs;
    public String userName;
    public TextView pageLabel;
    /**
     * Current choice in the search dialog, written by the radio list and read by the OK button.
     */
    int selectedItem;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        final Toolbar toolbar = findViewById(R.id.toolbar_actionbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher);
        actionBar.setDisplayHomeAsUpEnabled(true);


        pageLabel = findViewById(R.id.textView);
        userName = getIntent().getStringExtra("UserName");
        prefs = getSharedPreferences("Alarm", MODE_PRIVATE);

        // File.mkdir creates only the last folder, so these calls succeed only when the user's
        // folder already exists.
        imageDir = DataBackup.basePath + getString(R.string.DataDirectory) + "/" + userName + "/.ALARMImages";
        File directory = new File(imageDir);
        if (!directory.exists())
            directory.mkdir();

        smallImageDir = DataBackup.basePath + getString(R.string.DataDirectory) + "/" + userName + "/.ALARMSmallImages/";
        directory = new File(smallImageDir);
        if (!directory.exists())
            directory.mkdir();

        // Page file: the user's folder, then the user name followed by "換頁.txt".
        textFile = new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/" + userName + "/" + userName + "換頁.txt");
        // Without any "End" marker no page is loaded and the list stays empty.
        if (DataBackup.readFileText(textFile).contains("End"))
            loadPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void loadPage() {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        ListView listView = findViewById(R.id.InfoListView);
        String tmpString = DataBackup.readFileText(textFile);
        // For "A\nNextItem\nB\nEnd\nC\nEnd\n", page 0 is "A\nNextItem\nB\n", which splits into "A"
        // and "B\n".
        String[] tmpStrings = tmpString.split("End\n")[pageIndex].split("\nNextItem\n");
        for (int i = 0; i < tmpStrings.length; i++){
            tmpString = tmpStrings[i];
            // The thumbnail name is taken from the entry's first line: after its last ")" and
            // before ".jpg", so "Aspirin(100mg)pic1.jpg" gives smallImageDir/pic1.jpg.
            tmpString = tmpString.split("\n")[0];
            tmpString = tmpString.split("\\)")[tmpString.split("\\)").length - 1].split(".jpg")[0];
            File picture = new File(smallImageDir, tmpString + ".jpg");

            HashMap<String, String> data = new HashMap<>();
            data.put("filedata", picture.toString());
            // The row keeps the whole entry text, not just its first line; the click handler
            // parses it again.
            data.put("fileview", DataBackup.readFileText(textFile).split("End\n")[pageIndex].split("\nNextItem\n")[i]);
            data.put("category", "info");
            // Text size is stored as a string under the user's key in the "Alarm" preferences,
            // "14" when unset.
            data.put("textsize", prefs.getString(userName + "TextSize", "14"));
            data.put("username", userName);
            items.add(data);
        }

        DrugListAdapter adapter = new DrugListAdapter(this, items);
        listView.setAdapter(adapter);
        pageLabel.setText(String.format("第" + (pageIndex + 1) + "頁"));

        // The listener is replaced on every load and reads from this page's item list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View lstView, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap <String, String> map = (HashMap<String, String>) items.get(position);
                String infoListLabel = map.get("fileview");
                infoListLabel = infoListLabel.split("\n")[0];
                // Cuts the image file name off the first line, so "Aspirin(100mg)pic1.jpg" becomes
                // "Aspirin(100mg)".
                infoListLabel = infoListLabel.split(infoListLabel.split("\\)")[infoListLabel.split("\\)").length - 1].split(".jpg")[0] + ".jpg")[0];
                String lastPart = infoListLabel.split("\\(")[infoListLabel.split("\\(").length - 1];
                // A closing bracket followed by more text means nested brackets. For
                // "Name(Brand(X)Y)" the last two "(" parts join to "Brand(X)Y)" and the final ")"
                // is dropped, giving "Brand(X)Y". Otherwise "Aspirin(100mg)" gives the text in the
                // last brackets, "100mg".
                if (lastPart.split("\\)").length > 1){
                    String label = infoListLabel.split("\\(")[infoListLabel.split("\\(").length - 2] + "(" + infoListLabel.split("\\(")[infoListLabel.split("\\(").length - 1];
                    String tail = label.split("\\)")[label.split("\\)").length - 1];
                    infoListLabel = label.replace(tail + ")", tail);
                }
                else
                    infoListLabel = lastPart.split("\\)")[0];

                showSearchDialog(infoListLabel);
            }
        });
    }

    private void showSearchDialog(final String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] choices = new String[]{
                "藥物資訊",
                "交互作用",
                "副作用"
        };
        // Reset to match the first choice, which the list shows preselected, so pressing OK
        // straight away searches "藥物資訊".
        selectedItem = 0;

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("請選擇要查詢的項目");
        builder.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItem = which;
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String item = "";
                switch (selectedItem){
                    case 0:
                        item = "藥物資訊";
                        break;
                    case 1:
                        item = "交互作用";
                        break;
                    case 2:
                        item = "副作用";
                        break;
                }

                ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                // The browser opens only when an active network exists and reports itself
                // available; otherwise a blocking error dialog is shown.
                if ((networkInfo != null) && networkInfo.isAvailable()) {
                    // The query is the row label, a space, then the chosen topic, encoded so that
                    // a label holding &, # or % stays whole.
                    Uri uri = Uri.parse("http://www.google.com/search?q=" + Uri.encode(text + " " + item));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else
                    showNetworkError();
            }
        });
        builder.setNegativeButton("取消", null);

        builder.create().show();

    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap, only by its OK button.
     */
    private void showNetworkError(){
        AlertDialog.Builder errorMessage = new AlertDialog.Builder(this);
        errorMessage.setIcon(R.mipmap.ic_launcher);
        errorMessage.setTitle("網路錯誤");
        errorMessage.setMessage("未偵測到可用的網路，請確認後再次嘗試！");
        errorMessage.setPositiveButton("確定", null);
        AlertDialog mdialog = errorMessage.create();
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setCancelable(false);
        mdialog.show();
    }

    /**
     * Handles the previous and next page buttons, chosen by view id.
     */
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.PreviousPage:
                // On the first page, "previous" closes the activity instead.
                if (pageIndex > 0) {
                    if (DataBackup.readFileText(textFile).contains("End")) {
                        pageIndex -= 1;
                        loadPage();
                    }
                } else
                    finish();
                break;
            case R.id.NextPage:
                if (DataBackup.readFileText(textFile).contains("End")) {
                    // The next page exists when the following "End" segment holds a full-width
                    // comma. For "A，\nEnd\nB，\nEnd\n", page 0 sees "\nB，\n" and advances, while
                    // page 1 sees "\n" and shows the last-page toast.
                    if (DataBackup.readFileText(textFile).split("End")[pageIndex + 1].contains("，")) {
                        pageIndex += 1;
                        loadPage();
                    } else
                        Toast.makeText(getApplicationContext(), "已到最終頁", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), "已到最終頁", Toast.LENGTH_SHORT).show();

                break;
        }
    }
}

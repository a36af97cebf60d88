/*
 * Shows one of several lists, chosen by the "ListName" string extra: tutorial titles that open an
 * image screen, fixed web links, health education entries read from a local Health.txt or from
 * built-in defaults, region names that open a sub list, or hospital entries that HealthDataFetcher
 * fills in. onCreate hides the warning button and border first, and only the health education path
 * can show them again. While a warning is shown, a background thread posts drawable ids to a
 * Handler owned by the activity, which repaints the border. onDestroy stops that thread.
 */
package com.zenmerex.shane.drugs_new.listviewactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.ImageViewActivity;
import com.zenmerex.shane.drugs_new.main2.healtheducation.HealthListAdapter;
import com.zenmerex.shane.drugs_new.main2.otherfeatures.SubListViewActivity;

import app.ads.DataBackup;
import app.ads.HealthDataFetcher;

import java.io.File;
import java.util.ArrayList;

public class ListViewActivity extends Activity {
    /**
     * ListV and adapter are set in onCreate before any list is built; one adapter is filled by
     * ShowImages, Showlinks, ShowHScar or the hospital lookup, whichever the extra selects.
     */
    private ListView ListV;
    private ArrayAdapter<String> adapter;
    private LinearLayout Linear;
    private BlinkThread BlinkT;
    private Handler BlinkH;
    /**
     * blink_flag keeps BlinkThread looping and starts false; isborder_red starts true, so the
     * first border posted is red.
     */
    private boolean blink_flag, isborder_red = true;

    // Lists health education links, read from the local Health.txt if present, else the built-in defaults
    private void HealthInfo() {
        // One Intent is shared by the warning button and the list click listener; each click sets
        // its action and data again before starting it.
        Intent intent = new Intent();
        File file = new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/" + ".Health", "Health.txt");
        String Str1 = "Health", Str2 = "HealthLink", Warning = "Warning", Warning_Link = "WarningLink";
        String StrNew[], NewStr[];
        String[] Health, HealthLink;

        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList<String> StrColor = new ArrayList<String>();
        ArrayList<Object> ObjsList = new ArrayList<Object>();

        // Row 0 is a fixed header paired with "NULL" in ObjsList, so tapping it does nothing, and
        // health entry i sits at list position i + 1.
        arrayList.add("以下衛教資訊版權皆屬該原單位");
        StrColor.add("#000000");
        ObjsList.add("NULL");

        if (file.exists()) {
            String Temp = DataBackup.readFileText(file);

            // Each value lies between "<Tag\n" and "\n/>": piece 1 of the first split, then piece
            // 0 of the second, gives the block body. For "<Health\nA\nB\n/>" the body is "A\nB",
            // which later splits into ["A", "B"]. The parsing expects every tag to appear in the
            // file.
            StrNew = Temp.split("<" + Warning + "\n");
            NewStr = StrNew[1].split("\n/>");
            final String Warning2 = NewStr[0];

            // The marker includes the newline, so "<Warning\n" does not match inside
            // "<WarningLink\n"; the same holds for "<Health\n" and "<HealthLink\n" below.
            StrNew = Temp.split("<" + Warning_Link + "\n");
            NewStr = StrNew[1].split("\n/>");
            final String Warning2_Link = NewStr[0];

            // The literal "NULL" marks an absent warning or link. Only real warning text shows the
            // button and starts the blinking border; a "NULL" link leaves the button visible but
            // inert.
            if (!Warning2.equals("NULL")) {
                Button Btn = findViewById(R.id.Important_Btn);
                Btn.setVisibility(View.VISIBLE);
                Btn.setText(Warning2);
                Btn.setOnClickListener(view -> {
                    if (!Warning2_Link.equals("NULL")) {
                        Uri uri = Uri.parse(Warning2_Link);
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

                // Linear holds the border that BlinkThread repaints; the thread keeps running
                // until onDestroy clears blink_flag.
                Linear.setVisibility(View.VISIBLE);
                blink_flag = true;
                BlinkT = new BlinkThread();
                BlinkT.start();
            }

            StrNew = Temp.split("<" + Str1 + "\n");
            NewStr = StrNew[1].split("\n/>");
            // Names and links are paired by index, so the Health and HealthLink blocks need the
            // same number of lines for the loop below to read HealthLink[i].
            Health = NewStr[0].split("\n");

            StrNew = Temp.split("<" + Str2 + "\n");
            NewStr = StrNew[1].split("\n/>");
            HealthLink = NewStr[0].split("\n");
        } else {
            Health = new String[]{
                    "CDC COVID-19 專區",
                    "台大醫院藥劑部 – 一般用藥Q&A",
                    "台大醫院藥劑部 – 懷孕用藥Q&A",
                    "衛生福利部食品藥物管理署-女性用藥專區",
                    "衛生福利部食品藥物管理署-新住民安全用藥手冊",
                    "臺大醫院藥劑部-藥物與食物交互作用介紹"
            };

            HealthLink = new String[]{
                    "https://www.cdc.gov.tw/Disease/SubIndex/N6XvFa1YP9CXYdB0kNSA9A",
                    "https://www.ntuh.gov.tw/phr/Faq.action?q_type=A02",
                    "https://www.ntuh.gov.tw/phr/Faq.action?q_type=A03&agroup=a#top",
                    "https://www.fda.gov.tw/TC/siteList.aspx?sid=9904",
                    "https://www.fda.gov.tw/tc/siteList.aspx?sid=3679",
                    "https://epaper.ntuh.gov.tw/health/201705/project_3.html"
            };
        }

        for (int i = 0; i < Health.length; i++) {
            arrayList.add(Health[i]);
            StrColor.add("#000000");
            ObjsList.add(HealthLink[i]);
        }

        // StrColor gives every row the same black colour and stays index-aligned with arrayList.
        ListV.setAdapter(new HealthListAdapter(this, arrayList, StrColor));
        ListV.setOnItemClickListener((parent, view, position, id) -> {
            // The position is used directly as the ObjsList index, which works because the header
            // row and the health rows were added to both lists in the same order.
            if (!((String) ObjsList.get(position)).equals("NULL")) {
                Uri uri = Uri.parse((String) ObjsList.get(position));
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Name and GetImages are paired by position; a tap sends the drawable id as the "ImageName"
     * extra. For QrIntroduce, tapping position 2 sends teach_qr_3.
     */
    private void ShowImages(String[] Name, final int[] GetImages) {
        for (String aName : Name) {
            adapter.add(aName);
        }
        ListV.setAdapter(adapter);
        ListV.setOnItemClickListener((parent, view, position, id1) -> {
            Intent intent = new Intent();
            intent.setClass(ListViewActivity.this, ImageViewActivity.class);
            intent.putExtra("ImageName", GetImages[position]);
            startActivity(intent);
        });
    }

    /**
     * A tap opens GetLinks[position] with the VIEW action, so each name must sit at the same index
     * as its link.
     */
    private void Showlinks(String[] Name, final String[] GetLinks) {
        for (String aName : Name) {
            adapter.add(aName);
        }
        ListV.setAdapter(adapter);
        ListV.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            Uri uri = Uri.parse(GetLinks[position]);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        });
    }

    /**
     * The list is filled only when the network check passes; otherwise it stays empty with no
     * click handler. A tap passes the English key at the same index, such as "Taipei" for position
     * 1 of Taiwan_North, as "ListName" to SubListViewActivity.
     */
    private void ShowHScar(String[] Name, final String[] GetStrings) {
        HealthDataFetcher HDFetcher = new HealthDataFetcher();
        Boolean network_check;
        network_check = HDFetcher.isNetworkAvailable(this);
        if (network_check) {
            for (String aName : Name) {
                adapter.add(aName);
            }
            ListV.setAdapter(adapter);
            ListV.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent();
                intent.setClass(ListViewActivity.this, SubListViewActivity.class);
                intent.putExtra("ListName", GetStrings[position]);
                startActivity(intent);
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        ListV = findViewById(R.id.ListView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        Intent intent = getIntent();
        String ListName = intent.getStringExtra("ListName");
        Button Btn = findViewById(R.id.Important_Btn);
        // Both warning widgets start hidden here, so every list other than Drug_Information shows
        // no warning.
        Btn.setVisibility(View.GONE);
        Linear = findViewById(R.id.linear);
        Linear.setVisibility(View.GONE);

        // A null or unmatched ListName leaves the list empty.
        if (ListName != null) {
            switch (ListName) {
                case "VersionIntroduce": {
                    ShowImages(getResources().getStringArray(R.array.VersionIntroduce),
                            new int[]{
                                    R.drawable.teach_main_1,
                                    R.drawable.teach_main_2,
                                    R.drawable.teach_main_3,
                                    R.drawable.teach_main_4,
                                    R.drawable.teach_main_5,
                                    R.drawable.teach_main_6,
                                    R.drawable.teach_main_7,
                                    R.drawable.teach_main_8,
                                    R.drawable.teach_main_9,
                                    R.drawable.email});
                    break;
                }

                case "QrIntroduce": {
                    ShowImages(getResources().getStringArray(R.array.QrIntroduce),
                            new int[]{
                                    R.drawable.teach_qr_1,
                                    R.drawable.teach_qr_2,
                                    R.drawable.teach_qr_3});
                    break;
                }

                case "AlarmIntroduce": {
                    ShowImages(getResources().getStringArray(R.array.AlarmIntroduce),
                            new int[]{
                                    R.drawable.teach_alarm_1,
                                    R.drawable.teach_alarm_2,
                                    R.drawable.teach_alarm_3,
                                    R.drawable.teach_alarm_4,
                                    R.drawable.teach_alarm_5});
                    break;
                }

                case "RegisterIntroduce": {
                    ShowImages(getResources().getStringArray(R.array.RegisterIntroduce),
                            new int[]{
                                    R.drawable.teach_submain_1,
                                    R.drawable.teach_submain_2,
                                    R.drawable.teach_submain_3,
                                    R.drawable.teach_submain_4});
                    break;
                }

                case "Drug_Information": {
                    HealthDataFetcher HDFetcher = new HealthDataFetcher();
                    HDFetcher.isNetworkAvailable(this);
                    HealthInfo();
                    break;
                }

                case "NHI": {
                    HealthDataFetcher HDFetcher = new HealthDataFetcher();
                    HDFetcher.isNetworkAvailable(this);
                    Showlinks(new String[]{"健保資訊查詢連結", "健保資料統計連結"},
                            new String[]{"https://www.nhi.gov.tw/Content_List.aspx?n=5FE8C9FEAE863B46&topn=5FE8C9FEAE863B46",
                                    "https://data.nhi.gov.tw/"});
                    break;
                }

                // These seven codes share one path. HealthDataFetcher receives the code together
                // with this activity's adapter and ListView, and it fills and wires the list
                // itself.
                case "NTUH":
                case "NCKUH":
                case "CGMH":
                case "BTCMF":
                case "CGH":
                case "KVGH":
                case "GOVH": {
                    HealthDataFetcher HDFetcher = new HealthDataFetcher();
                    HDFetcher.populateHospitalList(this, ListName, adapter, ListV);
                    break;
                }

                case "Taiwan_North": {
                    // The first array holds the displayed names and the second holds the keys
                    // passed on, matched by index.
                    ShowHScar(new String[]{"基隆市", "臺北市", "新北市", "桃園市", "新竹縣", "新竹市", "苗栗縣", "宜蘭縣", "連江縣"},
                            new String[]{"Keelung", "Taipei", "NewTaipei", "Taoyuan", "Hsinchu_County", "Hsinchu_City", "Miaoli", "Yilan", "Lianjiang"});
                    break;
                }

                case "Taiwan_Middle": {
                    ShowHScar(new String[]{"臺中市", "彰化縣", "雲林縣", "南投縣"},
                            new String[]{"Taichung", "Changhua", "Yunlin", "Nantou"});
                    break;
                }

                case "Taiwan_South": {
                    ShowHScar(new String[]{"嘉義縣", "嘉義市", "臺南市", "高雄市", "屏東縣", "澎湖縣", "金門縣"},
                            new String[]{"Chiayi_County", "Chiayi_City", "Tainan", "Kaohsiung", "Pingtung", "Penghu", "Kinmen"});
                    break;
                }

                case "Taiwan_East": {
                    ShowHScar(new String[]{"臺東縣", "花蓮縣"},
                            new String[]{"Taitung", "Hualien"});
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (BlinkT != null) {
            // The flag is cleared before the interrupt, so a thread woken from sleep re-tests the
            // loop condition and leaves. Nulling BlinkT makes a second call skip this block.
            blink_flag = false;
            BlinkT.interrupt();
            BlinkT = null;
        }
        super.onDestroy();
    }

    // Alternates the warning border between red and blue every 500 ms
    private class BlinkThread extends Thread {
        @Override
        public void run() {
            int Temp;
            // Each pass posts the current colour, flips it and waits 500 ms, so the border
            // alternates twice a second.
            while (blink_flag) {
                Temp = R.drawable.border_red;
                if (!isborder_red) Temp = R.drawable.border_blue;
                // msg.what carries the drawable id itself, which the Handler applies as the
                // background.
                BlinkH.sendEmptyMessage(Temp);
                isborder_red = !isborder_red;

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    // Thread.interrupted() clears the interrupt status, so leaving the loop
                    // depends only on blink_flag.
                    Thread.interrupted();
                }
            }
        }
    }

    public ListViewActivity() {
        // The Handler is built in the constructor, so it is bound to the looper of the thread
        // creating the activity, the main thread. setBackgroundResource therefore runs there and
        // not on BlinkThread.
        BlinkH = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Linear.setBackgroundResource(msg.what);
                return false;
            }
        });
    }
}

/*
 * Shows a user's alarm log text file and lets the user export it to a folder picked through the
 * storage access framework. onCreate resolves the log file from the "UserName" extra and displays
 * it, and the export button opens the folder picker. When a folder comes back, its document tree,
 * the user name and the log path go to EventLogger.DataExporter, and the log text is reloaded when
 * the export reports back.
 */
package com.zenmerex.shane.drugs_new.main2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.zenmerex.shane.drugs_new.R;

import app.ads.DataBackup;
import app.ads.EventLogger;

import java.io.File;

public class AlarmLogActivity extends AppCompatActivity {

    private File logFile;
    private String userName;

    /**
     * Folder picking needs ACTION_OPEN_DOCUMENT_TREE, which exists from API 21. The flags ask for
     * read, write, prefix and persistable grants on the chosen tree.
     */
    private void requestExportFolder(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            exportLauncher.launch(intent);
        }
        else{
            // 裝置版本無法使用 Storage API
            Toast.makeText(this,"裝置版本無法支援此功能。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Handle the returned Uri
            Intent data = result.getData();
            // A cancelled picker returns no data or no Uri, and then nothing is exported.
            if(data != null) {
                Uri treeUri = data.getData();
                if(treeUri != null){
                    DocumentFile freeFolderFile = DocumentFile.fromTreeUri(AlarmLogActivity.this, treeUri);
                    EventLogger.DataExporter exporter =
                            new EventLogger.DataExporter(
                                    AlarmLogActivity.this,
                                    freeFolderFile,
                                    userName,
                                    logFile.getAbsolutePath());
                    // logFile and userName are set in onCreate before the button can be tapped.
                    // The callback redisplays the log after export.
                    exporter.export(() -> showLog());
                }
            }
        }
    });


    /**
     * Reads the whole file on every call and replaces the text box contents.
     */
    private void showLog() {
        TextView logBox = findViewById(R.id.TextBox);
        logBox.setText(DataBackup.readFileText(logFile));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_log);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        Button exportBtn = findViewById(R.id.export_btn);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        userName = intent.getStringExtra("UserName");
        // The user's folder is the base path, then the data directory resource, then the user
        // name. The log file name comes from a string resource.
        File userPath = new File(DataBackup.basePath +
                getString(R.string.DataDirectory) +
                File.separator + userName);
        logFile = new File(userPath, getString(R.string.AlarmLogFile));
        showLog();
        exportBtn.setOnClickListener(view -> requestExportFolder());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


}

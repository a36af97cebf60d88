/*
 * Shows one introduction image chosen by the "Action" extra. When that picture has a link, tapping
 * it opens the link or, without a network, shows an error dialog. urls and imageIds are parallel
 * arrays read at the same index, so both must keep the same length and order. Connectivity is read
 * once in onCreate and then tested on each tap.
 */
package com.zenmerex.shane.drugs_new.main2.healtheducation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenmerex.shane.drugs_new.R;

public class HealthSaveImage extends Activity{

    /**
     * An empty entry means the matching image gets no click listener.
     */
    private final String[] urls = {
            "https://www.youtube.com/watch?v=gO4rdMv5yd0",
            "https://www.youtube.com/watch?v=XGfW8aspgKo&list=PL6aC3x7PyBY8DqAm5AjqK--s3SFz4HQeT",
            "https://myhealthbank.nhi.gov.tw/IHKE0002/IHKE0002S01.aspx",
            "",
    };

    private final int[] imageIds = {
            R.drawable.introduce_health_save01,
            R.drawable.introduce_health_save02,
            R.drawable.introduce_health_save04,
            R.drawable.introduce_health_save05
    };

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_save);

        //取得前一個Activity傳過來的值
        Intent get_extras = getIntent();
        // Defaults to 0 when the extra is absent; a value outside 0 to 3 makes the array reads
        // below throw ArrayIndexOutOfBoundsException.
        int i = get_extras.getIntExtra("Action", 0);

        //取得網路連線狀態
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        assert connManager != null;
        // The snapshot is taken when the screen opens, and the listener checks this same object on
        // each tap rather than the current state.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        //set|設定|組件
        ImageView imageView = findViewById(R.id.introduce_imageView);
        imageView.setImageResource(imageIds[i]);

        //有連結才設定點擊事件
        if(!(urls[i]).isEmpty()){
            imageView.setOnClickListener(v->{
                if (networkInfo != null && networkInfo.isAvailable()) {
                    Uri uri = Uri.parse(urls[i]);
                    // ACTION_VIEW hands the URI to whichever installed app handles it, usually a
                    // browser.
                    Intent goHealthWeb = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goHealthWeb);
                } else {
                    showNetworkErrorDialog();
                }
            });
        }
    }

    //--------------------------------------------------------------
    //網路斷開，提供訊息
    private void showNetworkErrorDialog() {
        // The dialog has a single confirm button with no handler. Outside taps and the back key
        // are both disabled, so that button is the only way to close it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.NetWorkError);
        dialog.setMessage(R.string.NetWorkErrorMsg);
        dialog.setPositiveButton(R.string.Confirm,null);
        AlertDialog alertCheckCardConnect = dialog.create();
        alertCheckCardConnect.setCanceledOnTouchOutside(false); //是否點空白處跳出
        alertCheckCardConnect.setCancelable(false); // true:可以按返回鍵取消
        alertCheckCardConnect.show();
    }


}

/*
 * Shows two images. Each tap opens that image's own link, or shows a network-error dialog when the
 * device had no usable connection as the screen opened. onCreate builds one listener per URL
 * through createLinkListener and hands them, with the image views, to bindClickListeners, which
 * pairs them by index. Unlike HealthSaveImage, it reads no intent extra, so an "Action" value sent
 * to it has no effect.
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
import android.view.View;
import android.widget.ImageView;

import com.zenmerex.shane.drugs_new.R;

public class HealthSaveImage3 extends Activity {

    /**
     * The first URL belongs to the first image view and the second URL to the second.
     */
    private final String[] urls = {
            "https://cloudicweb.nhi.gov.tw/cloudic/system/SMC/mEventesting.htm",
            "https://cloudicweb.nhi.gov.tw/cloudic/system/SMC/Document/%E5%81%A5%E4%BF%9D%E5%8D%A1%E7%B6%B2%E8%B7%AF%E6%9C%8D%E5%8B%99%E8%A8%BB%E5%86%8A%E4%BD%BF%E7%94%A8%E8%AA%AA%E6%98%8E.pdf",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_save_image3);

        //取得網路連線狀態
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        assert connManager!= null;
        // Read once here; only the resulting boolean reaches the listeners, so later connectivity
        // changes are not seen until the activity is created again.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        ImageView imageView1 = findViewById(R.id.save3_imageView1), imageView2 = findViewById(R.id.save3_imageView2);

        // Sized from urls, but only slots 0 and 1 are filled below; the binding loop walks
        // imageViews, so that array must not have more entries than this one.
        View.OnClickListener[] openLinks = new View.OnClickListener[urls.length];
        // networkError is true when there is no active network or it is not available; the lambda
        // captures this boolean, which fixes the outcome of every tap at creation time.
        View.OnClickListener openLink_1 = createLinkListener(urls[0], (networkInfo == null || !networkInfo.isAvailable()));
        View.OnClickListener openLink_2 = createLinkListener(urls[1], (networkInfo == null || !networkInfo.isAvailable()));
        openLinks[0] = openLink_1;
        openLinks[1] = openLink_2;

        View[] imageViews = {imageView1, imageView2};

        bindClickListeners(imageViews, openLinks);
    }


    private View.OnClickListener createLinkListener(String url,boolean networkError){
        return v->{
            if(networkError){
                showNetworkErrorDialog();
            } else{
                // Example: with networkError false, a tap on the second image parses urls[1] and
                // sends it with ACTION_VIEW to whichever app handles it.
                Uri uri = Uri.parse(url);
                Intent goHealthWeb = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goHealthWeb);
            }
        };
    }

    private void showNetworkErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.NetWorkError);
        dialog.setMessage(R.string.NetWorkErrorMsg);
        dialog.setPositiveButton(R.string.Confirm,null);
        AlertDialog alertCheckCardConnect = dialog.create();
        alertCheckCardConnect.setCanceledOnTouchOutside(false); //是否點空白處跳出
        // Neither the back key nor an outside tap can dismiss it; only the confirm button closes
        // it.
        alertCheckCardConnect.setCancelable(false); // true:可以按返回鍵取消
        alertCheckCardConnect.show();
    }

    private void bindClickListeners(View[] bindClickListenerObjects, View.OnClickListener[] onClickListeners){
        // Iterates over the views, so the listener array must be at least as long or the loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i=0;i<bindClickListenerObjects.length;i++){
            bindClickListenerObjects[i].setOnClickListener(onClickListeners[i]);
        }
    }
}

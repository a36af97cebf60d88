/*
 * Binds a list of string maps to drug-list rows, each showing a scaled thumbnail, a multi-line
 * summary parsed from the map's "fileview" text and, for some drug names, a video button with
 * caption. getView inflates a row or reuses a recycled one through the ViewHolder kept in the
 * view's tag, and stores it in a shared field that setThumbnail then draws into, so setThumbnail
 * only targets the row currently being bound. The map's "category" value picks between a fixed
 * add-entry row and the alarm, history, info or fallback summaries. Click listeners keep only the
 * row position and re-read the map when tapped, to open a video page or an image viewer.
 */
package com.zenmerex.shane.drugs_new.listviewactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.DrugAlarmScheduler;

import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each map is read through the keys "category", "fileview", "filedata", "textsize" and "username";
 * "fileview" is a newline-separated record whose lines are further split on the full-width comma
 * "，".
 */
public class DrugListAdapter extends BaseAdapter {
    private final Context context;
    private final int screenWidth;
    private final int screenHeight;
    private final LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list show up the next time the list view asks
     * for counts or rows.
     */
    private ArrayList<HashMap<String, String>> items =  null;
    /**
     * Reassigned on every getView call and read by setThumbnail, so it always points at the row
     * being bound at that moment; click listeners do not use it.
     */
    private ViewHolder holder;

    /**
     * The context must be an Activity, because it is cast to read the display size; any other
     * Context throws ClassCastException here.
     */
    public DrugListAdapter(Context ctx, ArrayList<HashMap<String, String>> list) {
        super();
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        items = list;
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        // Screen size is captured once, so thumbnails keep the size computed at construction even
        // if the display later changes.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is simply the position, so it changes when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A null convertView means no recycled row is available; otherwise the holder created when
        // that row was first inflated is taken back from its tag.
        if (convertView == null) {
            // 載入item畫面配置
            itemView = inflater.inflate(R.layout.listview_drug, null);
            //檢視元件
            holder = new ViewHolder(
                    itemView.findViewById(R.id.ImgView)
                    , itemView.findViewById(R.id.DrugNameView)
                    , itemView.findViewById(R.id.imageButton1)
                    , itemView.findViewById(R.id.textView1)
            );
            // 綁在一塊
            itemView.setTag(holder);
        } else {
            // 取出元件
            holder = (ViewHolder) itemView.getTag();
        }
        // Collects the summary text for non-initial rows; it stays empty for the initial row,
        // which sets its own text.
        StringBuilder data = new StringBuilder();
        // The "initial" row is the fixed add-entry row with no video button, caption or image
        // click; a recycled row may still hold another row's image listener.
        if (items.get(position).get("category").equals("initial")){
            // Called after the holder is assigned above, which setThumbnail depends on.
            setThumbnail(BitmapFactory.decodeResource(itemView.getResources(), R.drawable.item_add));
            holder.imageView.setOnClickListener(null);
            holder.nameView.setText("按此新增手動輸入提醒");
            holder.nameView.setTextSize(16);
            holder.imageButton.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
        }else {
            //顯示圖片
            final String image_filePath = items.get(position).get("filedata");
            final String Drug_Setting_txt = items.get(position).get("fileview");

            // Takes the text after the last "(" on the first line, and the next line keeps only
            // what comes before the first ")"; for example "Name(Zanamivir)pic01.jpg" gives
            // "Zanamivir)pic01.jpg" and then "Zanamivir". A first line with no "(" yields the
            // whole line.
            String Drug= Drug_Setting_txt.split("\n")[0].split("\\(")[ Drug_Setting_txt.split("\n")[0].split("\\(").length-1];
            String check = Drug.split("\\)")[0];
            // These names must match the branches in VideoClickListener, which opens nothing for
            // any other name.
            if (check.equalsIgnoreCase("Zanamivir") || check.equalsIgnoreCase("Tiotropium Bromide") || check.equalsIgnoreCase("Salmeterol Xinafoate and Fluticasone Propionate") || check.equalsIgnoreCase("Indacaterol Maleate") || check.equalsIgnoreCase("ONB3MA89")) {
                holder.imageButton.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
            }else {
                holder.imageButton.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
            }

            // decodeFile returns null when the path cannot be decoded, so a bundled placeholder
            // image is shown instead.
            Bitmap bitmap = BitmapFactory.decodeFile(image_filePath);

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.no_image);
            }
            setThumbnail(bitmap);

            // Set on every bind, because a recycled row may still hold a listener carrying another
            // position.
            holder.imageButton.setOnClickListener(new VideoClickListener(position));
            //得到字體大小
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.valueOf(items.get(position).get("textsize")));

            //得到顯示文字
            final String DrugName;
            // When the record names a .jpg, the first line carries the image file name after the
            // last ")" and it is cut off. For "Name(Zanamivir)pic01.jpg" the last ")" piece is
            // "pic01.jpg", and splitting the line on it (as a regex, so "." matches any character)
            // leaves "Name(Zanamivir)".
            if(Drug_Setting_txt.contains(".jpg")){
                DrugName = Drug_Setting_txt.split("\n")[0].split(Drug_Setting_txt.split("\n")[0].split("\\)")[Drug_Setting_txt.split("\n")[0].split("\\)").length-1])[0];
            }
            else {
                DrugName = Drug_Setting_txt.split("\n")[0];
            }
            // Tested in order on the whole record, so the first code substring found wins, and a
            // record with none of them gets the self-entered label.
            String hospital;
            if (Drug_Setting_txt.contains("csh")) {
                hospital = "中山附醫";
            } else if (Drug_Setting_txt.contains("ntuh")){
                hospital = "台大醫院";
            }else if (Drug_Setting_txt.contains("EDAH")){
                hospital = "義大醫院";
            }else if (Drug_Setting_txt.contains("sltung")){
                hospital = "童綜合醫院";
            }else if (Drug_Setting_txt.contains("stjoho")){
                hospital = "若瑟醫院";
            }else if (Drug_Setting_txt.contains("nckuhYun")){
                hospital = "成大醫院斗六分院";
            }else if (Drug_Setting_txt.contains("nckuhNan")){
                hospital = "成大醫總院";
            }
            else if (Drug_Setting_txt.contains("joseph")){
                hospital = "聖功醫院";
            }else{hospital = "自行輸入";}

            // Every branch below sets or clears the image listener, so a recycled row never keeps
            // another row's click target.
            if (items.get(position).get("category").equals("alarm")) {
                holder.imageView.setOnClickListener(new ImageClickListener(position));
                // The first comma field of the third line chooses the layout: "自動" (automatic) or
                // "手動" (manual). Any other value leaves data empty, so the name view shows blank
                // text.
                if (Drug_Setting_txt.split("\n")[2].split("，")[0].equals("自動")) {
                    // 先寫入藥名档名
                    data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0] + "天份");
                    // Lines six and seven of the record are appended only when at least seven
                    // lines exist.
                    if (Drug_Setting_txt.split("\n").length >= 7) {
                        data.append("\n" + Drug_Setting_txt.split("\n")[5] + "\n" + Drug_Setting_txt.split("\n")[6]);
                    }
                } else if (Drug_Setting_txt.split("\n")[2].split("，")[0].equals("手動")) {
                    //先寫入藥名档名
                    if (Drug_Setting_txt.split("\n")[2].split("，")[3].equals(" ")) {
                        if (Drug_Setting_txt.split("\n")[2].split("，")[4].equals(" ")) {
                            if (DrugAlarmScheduler.hasTimeSlotMarker(Drug_Setting_txt)) {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            } else {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n" + Drug_Setting_txt.split("\n")[2].split("，")[5] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            }
                        } else {
                            if (DrugAlarmScheduler.hasTimeSlotMarker(Drug_Setting_txt)) {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n" + Drug_Setting_txt.split("\n")[2].split("，")[4] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            } else {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n" + Drug_Setting_txt.split("\n")[2].split("，")[4] + "\n" + Drug_Setting_txt.split("\n")[2].split("，")[5] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            }
                        }
                    } else {
                        if (Drug_Setting_txt.split("\n")[2].split("，")[4].equals(" ")) {
                            if (DrugAlarmScheduler.hasTimeSlotMarker(Drug_Setting_txt)) {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n每週" + Drug_Setting_txt.split("\n")[2].split("，")[3] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            } else {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n每週" + Drug_Setting_txt.split("\n")[2].split("，")[3] + "\n" + Drug_Setting_txt.split("\n")[2].split("，")[5] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            }
                        } else {
                            if (DrugAlarmScheduler.hasTimeSlotMarker(Drug_Setting_txt)) {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n每週" + Drug_Setting_txt.split("\n")[2].split("，")[3] + "，" + Drug_Setting_txt.split("\n")[2].split("，")[4] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            } else {
                                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("，")[0] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[1] + "，" + Drug_Setting_txt.split("\n")[1].split("，")[2] + "\n每週" + Drug_Setting_txt.split("\n")[2].split("，")[3] + "，" + Drug_Setting_txt.split("\n")[2].split("，")[4] + "\n" + Drug_Setting_txt.split("\n")[2].split("，")[5] + "\n剩餘" + Drug_Setting_txt.split("\n")[1].split("，")[Drug_Setting_txt.split("\n")[1].split("，").length - 1].split("天份")[0]);
                            }
                        }
                    }

                    // The manual branches above leave the remaining-days text without its unit,
                    // which is appended once here for all of them.
                    data.append("天份");
                    // The fifth line is a note and a single space means none; the manual layout
                    // expects at least five lines, or this index throws.
                    if (!Drug_Setting_txt.split("\n")[4].equals(" ")) {
                        data.append("\n備註: " + Drug_Setting_txt.split("\n")[4]);
                    }
                    if (Drug_Setting_txt.split("\n").length >= 7) {
                        data.append("\n" + Drug_Setting_txt.split("\n")[5] + "\n" + Drug_Setting_txt.split("\n")[6]);
                    }
                }
            }
            else if(items.get(position).get("category").equals("history")){
                holder.imageView.setOnClickListener(new ImageClickListener(position));
                // History rows add the fourth line up to its first "日" (with "日" put back) after
                // the hospital, then the name and the second line up to "天份".
                data.append(hospital + "，" + Drug_Setting_txt.split("\n")[3].split("日")[0] + "日\n" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("天份")[0] + "天份");
                if (!Drug_Setting_txt.split("\n")[4].equals(" ")) {
                    data.append("\n" + "備註: " + Drug_Setting_txt.split("\n")[4]);
                }
            }
            else if(items.get(position).get("category").equals("info")){
                holder.imageView.setOnClickListener(new ImageClickListener(position));
                // Info rows skip the date and note and show only hospital, name and supply.
                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("天份")[0] + "天份");
            }
            else{
                // Unknown categories still get a summary, but tapping the image does nothing.
                holder.imageView.setOnClickListener(null);
                data.append(hospital + "，" + DrugName + "\n" + Drug_Setting_txt.split("\n")[1].split("天份")[0] + "天份");
            }
            holder.nameView.setText(data.toString());
        }
        return itemView;
    }

    /**
     * Scales the bitmap to fit a box of 30% of the screen width by 20% of the screen height while
     * keeping its aspect ratio, and places it in the current holder's image view.
     */
    private void setThumbnail(Bitmap bitmap){
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int imageViewWidth = (screenWidth * 30)/100;
        int imageViewHeight = (screenHeight * 20)/100;
        float scaleBitmapWidth = imageViewWidth;
        scaleBitmapWidth /= bitmapWidth;
        float scaleBitmapHeight = imageViewHeight;
        scaleBitmapHeight /= bitmapHeight;
        // The bitmap's aspect ratio is compared with the box's: a relatively taller bitmap is
        // scaled by the height factor, a wider one by the width factor. For example, on a
        // 1080x1920 screen the box is 324x384 (ratio 0.84); a 640x480 bitmap (ratio 1.33) is
        // scaled by 324/640 = 0.506 to about 324x243.
        float bitmapRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        float boxRatio = (float)imageViewWidth / (float)imageViewHeight;

        Matrix matrix = new Matrix();
        if(bitmapRatio < boxRatio)
        {
            matrix.postScale(scaleBitmapHeight, scaleBitmapHeight);
        }
        else
        {
            matrix.postScale(scaleBitmapWidth, scaleBitmapWidth);
        }

        // Re-create the bitmap
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
                bitmapWidth, bitmapHeight, matrix, true);

        holder.imageView.setImageBitmap(bitmap2);
    }

    /**
     * Opens a fixed video page chosen by the drug name in parentheses on the record's first line,
     * extracted the same way as in getView.
     */
    private class VideoClickListener implements View.OnClickListener {
        private final int position;

        VideoClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            String fileView = items.get(position).get("fileview");
            String Drug= fileView.split("\n")[0].split("\\(")[ fileView.split("\n")[0].split("\\(").length-1];
            String check = Drug.split("\\)")[0];
            Intent youtubeIntent = null;
            if (check.equalsIgnoreCase("Zanamivir")){
                youtubeIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=7XA23fw0LXg"));
            }
            else if (check.equalsIgnoreCase("Tiotropium Bromide")){
                youtubeIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("http://youtu.be/7BVvpOO6dq0"));
            }
            else if(check.equalsIgnoreCase("Salmeterol Xinafoate and Fluticasone Propionate")){
                youtubeIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("http://youtu.be/TJIQnx41ixs"));
            }
            else if(check.equalsIgnoreCase("Indacaterol Maleate") || check.equalsIgnoreCase("ONB3MA89")){
                youtubeIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=xNUVb01JCRk"));
            }else{
                // Names with no video open nothing; getView hides the button for these names.
                return;
            }
            context.startActivity(youtubeIntent);
        }
    }

    /**
     * Opens the row's full image in an external viewer, but only when the row's filedata path can
     * be decoded as a bitmap.
     */
    private class ImageClickListener implements View.OnClickListener {
        private final int position;

        ImageClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // The bitmap is decoded only as a readability check; the file actually shown is
            // rebuilt below from the user name and the image name in fileview.
            String image_filePath = items.get(position).get("filedata");
            Bitmap bitmap = BitmapFactory.decodeFile(image_filePath);
            if (bitmap != null) {
                String user_name = items.get(position).get("username");
                String fileView = items.get(position).get("fileview");
                String imageName,imagePath;
                // Both branches take the image name after the last ")" on the first line up to
                // ".jpg". Alarm and info rows look in the user's .ALARMImages folder and all other
                // rows in .Images, both under DataBackup.basePath plus the DataDirectory string.
                if(items.get(position).get("category").equals("alarm") || items.get(position).get("category").equals("info")){
                    imageName = fileView.split("\n")[0].split("\\)")[fileView.split("\n")[0].split("\\)").length-1].split(".jpg")[0];
                    imagePath = DataBackup.basePath+context.getString(R.string.DataDirectory)+"/"+user_name+"/.ALARMImages";
                }
                else {
                    imageName = fileView.split("\n")[0].split("\\)")[fileView.split("\n")[0].split("\\)").length-1].split(".jpg")[0];
                    imagePath = DataBackup.basePath+context.getString(R.string.DataDirectory)+"/"+user_name+"/.Images";
                }
                // Below API 24 a plain file Uri is passed with NEW_TASK. From 24 on, the file is
                // exposed through FileProvider with this authority, which must match the provider
                // the app declares, and the viewer is granted read access.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    it.setDataAndType(Uri.fromFile(new File(imagePath + "/" + imageName + ".jpg")), "image/*");
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File input = new File(imagePath + "/" + imageName + ".jpg");
                    Uri photoURI = FileProvider.getUriForFile(context, "com.zenmerex.shane.drugs_new.fileProvider", input);
                    it.setDataAndType(photoURI, "image/*");
                }
                context.startActivity(it);
            }
        }
    }

    /**
     * Caches the four child views of one row so a recycled row is not searched again; the fourth
     * view is the caption shown with the video button.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView nameView;
        ImageButton imageButton;
        TextView textView;
        ViewHolder(ImageView img, TextView name, ImageButton btn, TextView video) {
            imageView = img;
            nameView = name;
            imageButton = btn;
            textView = video;
        }
    }
}

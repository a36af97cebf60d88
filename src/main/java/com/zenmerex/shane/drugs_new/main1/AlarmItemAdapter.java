/*
 * Shows one list row per alarm or image record, each record a map of string fields. getView
 * decodes the image at "filedata" and scales it to fit a frame of 30% of screen width by 20% of
 * screen height. It then builds the row text by splitting the multi-line "fileview" string on
 * newlines and on the full-width comma "，". Rows whose "category" is "alert" also get a tap
 * handler, ImageClickListener, which opens the matching stored image in an external viewer. Rows
 * are cached per position in viewCache, and the items list is read in place, never copied.
 */
package com.zenmerex.shane.drugs_new.main1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenmerex.shane.drugs_new.R;

import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapts a list of string maps to rows with a thumbnail and a text label; the screen size captured
 * at construction sets the thumbnail frame.
 */
public class AlarmItemAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Pixel sizes read once in the constructor; a later rotation does not update them.
     */
    private final int screenWidth;
    private final int screenHeight;
    private ArrayList<HashMap<String, String>> items = null;
    /**
     * One inflated row per position, kept for the adapter's lifetime, so a position never reuses
     * another position's view.
     */
    private final HashMap<Integer, View> viewCache = new HashMap<>();

    /**
     * The Context must be an Activity, because the cast below reads the display metrics from its
     * window manager.
     */
    public AlarmItemAdapter(Context c, ArrayList<HashMap<String, String>> i) {
        context = c;
        inflater = LayoutInflater.from(c);
        items = i;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels; // 螢幕寬度
        screenHeight = metrics.heightPixels; // 螢幕高度
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // The convertView passed in is ignored; a row is inflated only the first time its position
        // is shown and is reused from viewCache afterwards.
        if (viewCache.get(position) == null) {
            convertView = inflater.inflate(R.layout.listview_multichoiceitems, null);
            holder = new ItemHolder(convertView.findViewById(R.id.MulImg),
                    convertView.findViewById(R.id.MulTxt),
                    convertView.findViewById(R.id.MulCkb));
            viewCache.put(position, convertView);
            convertView.setTag(holder);
        } else {
            convertView = viewCache.get(position);
            holder = (ItemHolder) convertView.getTag();
        }

        String imgPath = items.get(position).get("filedata");
        String fileview = items.get(position).get("fileview");

        // A missing or unreadable file yields null, and the bundled no_image drawable is used
        // instead, so bitmap is non-null below.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.no_image);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Frame example on a 1080x1920 screen: 324x384, a frame ratio of 0.84375.
        int newWidth = screenWidth * 30 / 100;
        int newHeight = screenHeight * 20 / 100;
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        float scaleRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float frameRatio = (float) newWidth / (float) newHeight;

        Matrix matrix = new Matrix();
        // Picks one uniform scale so the whole image fits the frame. A 1000x500 image (ratio 2,
        // not below 0.84375) scales by 324/1000 to 324x162. A 500x1000 image (ratio 0.5) scales by
        // 384/1000 to 192x384.
        if (scaleRatio < frameRatio) {
            matrix.postScale(scaleHeight, scaleHeight);
        } else {
            matrix.postScale(scaleWidth, scaleWidth);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        holder.thumbnail.setImageBitmap(bitmap);
        // "textsize" must hold an integer string; anything else makes Integer.valueOf throw.
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(items.get(position).get("textsize")));
        if (items.get(position).get("category").equals("alert")) {
            holder.thumbnail.setOnClickListener(new ImageClickListener(position));
            // Keeps the first line through its last ")". Example: "Aspirin(100mg)abc.jpg" splits
            // on ")" into "Aspirin(100mg" and "abc.jpg". Splitting the line on "abc.jpg", a regex
            // in which "." matches any character, leaves "Aspirin(100mg)".
            String h = fileview.split("\n")[0].split(
                    fileview.split("\n")[0].split("\\)")[fileview.split("\n")[0].split("\\)").length - 1])[0];
            String Hospital;

            // Checks the markers in order, so the first one contained anywhere in fileview wins;
            // with no match the row shows the self-entered label.
            if (fileview.contains("csh")) {
                Hospital = "中山附醫";
            } else if (fileview.contains("ntuh")) {
                Hospital = "台大醫";
            } else if (fileview.contains("EDAH")) {
                Hospital = "義大醫";
            } else if (fileview.contains("sltung")) {
                Hospital = "童綜合";
            } else if (fileview.contains("nckuhYun")) {
                Hospital = "成大醫院斗六分院";
            } else if (fileview.contains("nckuhNan")) {
                Hospital = "成大醫總院";
            } else if (fileview.contains("joseph")) {
                Hospital = "聖功醫院";
            } else if (fileview.contains("stjoho")) {
                Hospital = "若瑟醫院";
            } else {
                Hospital = "自行輸入";
            }

            StringBuilder tempStr = new StringBuilder();
            // The first comma field of the third line selects the layout. Either way the second
            // line gives the first three comma fields, and its last field, cut at "天份", gives the
            // remaining days: "A，B，C，30天份" yields "剩餘30天份".
            if (fileview.split("\n")[2].split("，")[0].equals("自動")) {
                tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                        + "，" + fileview.split("\n")[1].split("，")[1]
                        + "，" + fileview.split("\n")[1].split("，")[2]
                        + "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]
                        + "天份");
                // Lines six and seven, when present, are appended as they are.
                if (fileview.split("\n").length >= 7) {
                    tempStr.append("\n" + fileview.split("\n")[5] + "\n" + fileview.split("\n")[6]);
                }
            } else if (fileview.split("\n")[2].split("，")[0].equals("手動")) {
                // In manual mode a single space in field 3 or 4 of the third line means empty.
                // Field 3 is shown after "每週", field 4 after it or on its own line, and field 5
                // only when DrugAlarmScheduler.hasTimeSlotMarker returns false.
                if (fileview.split("\n")[2].split("，")[3].equals(" ")) {
                    if (fileview.split("\n")[2].split("，")[4].equals(" ")) {
                        if (DrugAlarmScheduler.hasTimeSlotMarker(fileview)) {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);
                        } else {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n" + fileview.split("\n")[2].split("，")[5] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);
                        }
                    } else {
                        if (DrugAlarmScheduler.hasTimeSlotMarker(fileview)) {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n" + fileview.split("\n")[2].split("，")[4] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);

                        } else {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n" + fileview.split("\n")[2].split("，")[4] +
                                    "\n" + fileview.split("\n")[2].split("，")[5] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);

                        }
                    }
                } else {
                    if (fileview.split("\n")[2].split("，")[4].equals(" ")) {
                        if (DrugAlarmScheduler.hasTimeSlotMarker(fileview)) {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n每週" + fileview.split("\n")[2].split("，")[3] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);
                        } else {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n每週" + fileview.split("\n")[2].split("，")[3] +
                                    "\n" + fileview.split("\n")[2].split("，")[5] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);
                        }
                    } else {
                        if (DrugAlarmScheduler.hasTimeSlotMarker(fileview)) {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n每週" + fileview.split("\n")[2].split("，")[3] +
                                    "，" + fileview.split("\n")[2].split("，")[4] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);
                        } else {
                            tempStr.append(Hospital + "，" + h + "\n" + fileview.split("\n")[1].split("，")[0]
                                    + "，" + fileview.split("\n")[1].split("，")[1]
                                    + "，" + fileview.split("\n")[1].split("，")[2] +
                                    "\n每週" + fileview.split("\n")[2].split("，")[3] +
                                    "，" + fileview.split("\n")[2].split("，")[4] +
                                    "\n" + fileview.split("\n")[2].split("，")[5] +
                                    "\n剩餘" + fileview.split("\n")[1].split("，")[fileview.split("\n")[1].split("，").length - 1].split("天份")[0]);
                        }
                    }
                }
                // Each manual branch above ends at the day count, so the unit is appended once
                // here.
                tempStr.append("天份");
                // The fifth line holds the note; a single space means none.
                if (!fileview.split("\n")[4].equals(" ")) {
                    tempStr.append("\n備註: " + fileview.split("\n")[4]);
                }
                if (fileview.split("\n").length >= 7) {
                    tempStr.append("\n" + fileview.split("\n")[5] + "\n" + fileview.split("\n")[6]);
                }
            }
            // A third line starting with neither keyword leaves the label empty.
            holder.label.setText(tempStr.toString());
        } else {
            // For image entries, drop the trailing file name from the first line
            if (fileview.contains(".jpg")) {
                // Same trimming as h above: the first line is cut at the start of its last
                // ")"-delimited segment.
                String c = fileview.split("\n")[0].split(
                        fileview.split("\n")[0].split("\\)")[fileview.split("\n")[0].split("\\)").length - 1])[0];
                holder.label.setText(c + "\n" + fileview.split("\n")[1].split("天份")[0] + "天份");
            } else {
                // Without ".jpg" the whole first line is shown; the second line is cut at "天份" and
                // the unit re-added.
                holder.label.setText(fileview.split("\n")[0] + "\n" + fileview.split("\n")[1].split("天份")[0] + "天份");
            }
        }
        return convertView;
    }

    /**
     * Holds the row's image and text views, found once when the row is inflated and reached later
     * through the view's tag.
     */
    private class ItemHolder {
        ImageView thumbnail;
        TextView label;

        ItemHolder(ImageView i, TextView l, CheckBox c) {
            thumbnail = i;
            label = l;
        }
    }

    /**
     * Opens the stored image for the row at a fixed position in an external viewer.
     */
    private class ImageClickListener implements View.OnClickListener {
        private final int position;

        ImageClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            String imgPath = items.get(position).get("filedata");
            // Decoding here only checks that "filedata" points to a readable image; when it
            // doesn't, the tap does nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

            if (null != bitmap) {
                String username = items.get(position).get("username");
                String alarmcmt = items.get(position).get("fileview");
                File extDir;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // Uses app-specific external storage when it is mounted, otherwise internal
                    // storage.
                    extDir = context.getExternalFilesDir(null);
                } else {
                    extDir = context.getFilesDir();
                }
                // Overwrites the static DataBackup.basePath, which the image path below is then
                // built from.
                DataBackup.basePath = extDir.getAbsolutePath();

                // Takes the text after the last ")" on the first line, before ".jpg".
                // "Aspirin(100mg)abc.jpg" gives "abc", which opens
                // <basePath>/data/Drugs_Info/<username>/.ALARMImages/abc.jpg.
                String vIntent = alarmcmt.split("\n")[0].split("\\)")[alarmcmt.split("\n")[0].split("\\)").length - 1].split(".jpg")[0];
                String imageDir = DataBackup.basePath + "/data/Drugs_Info/"
                        + username + "/.ALARMImages";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(imageDir + "/" + vIntent + ".jpg");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(context, "com.zenmerex.shane.drugs_new.fileProvider", file);
                    intent.setDataAndType(uri, "image/*");
                }

                context.startActivity(intent);
            }
        }
    }

}

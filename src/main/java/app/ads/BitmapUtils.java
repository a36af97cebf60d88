/*
 * Decodes images at reduced size from app resources, file paths and content Uris, and writes
 * images back out as JPEG files. The file and Uri decoders first read only the image bounds,
 * derive an inSampleSize from them, then decode again with that sample. The Uri path gets its
 * sample from computeSampleSize through roundSampleSize. copyStream copies raw bytes from one
 * content Uri to another.
 */
package app.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * 動態調整尺寸
     */
    public static Bitmap decodeScaledResource(Resources res, int resId, int targetWidth, int targetHeight) {

        // 先获取原大小
        Bitmap scaledBitmap = BitmapFactory.decodeResource(res, resId);
        // The resource is decoded at full size first and then copied through a scaling matrix, so
        // the full bitmap stays in memory during the copy.
        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        float orgRatio = (float) width / (float) height;
        float destRatio = (float) targetWidth / targetHeight;

        float scaleWidth = ((float) targetWidth) / width;
        float scalHeight = ((float) targetHeight) / height;
        Matrix matrix = new Matrix();

        // One factor scales both sides, so the result fits within the target and keeps its shape.
        // A 200x100 source for a 100x100 target has ratio 2 against 1, so the width factor 0.5
        // gives 100x50. A 100x200 source takes the height factor and gives 50x100.
        if (orgRatio < destRatio) {
            matrix.postScale(scalHeight, scalHeight);
        } else {
            matrix.postScale(scaleWidth, scaleWidth);
        }
        // 得到新的图片
        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * 自動縮小
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        // A value of -1 turns off either limit. With minSideLength -1, the result is the
        // pixel-budget size, or 1 when both limits are -1. Otherwise it is the smaller side
        // quotient, raised to at least the pixel-budget size. A 1024x768 image with a 65536-pixel
        // budget gives ceil(sqrt(12)) = 4.
        int initialSize = 1;
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }
        int roundedSize = 0;
        if (minSideLength == -1) {
            roundedSize = 256;
        } else {
            double a = Math.floor(w / minSideLength);
            double b = Math.floor(h / minSideLength);
            roundedSize = (int) Math.min(a, b);
        }
        if (roundedSize < initialSize) {
            roundedSize = initialSize;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            roundedSize = 1;
        } else if (minSideLength == -1) {
            roundedSize = initialSize;
        }
        return roundedSize;
    }

    private static int roundSampleSize(BitmapFactory.Options options,
                                       int minSideLength, int maxNumOfPixels) {

        int roundedSize;
        int sampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        // Sizes up to 8 round up to the next power of two, so 3 becomes 4 and 5 becomes 8. Larger
        // sizes round up to the next multiple of 8, so 9 becomes 16.
        if (sampleSize <= 8) {
            roundedSize = 1;
            while (roundedSize < sampleSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (sampleSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Aims for about 256x256 pixels in total. Any exception, including a Uri that cannot be
     * opened, yields null.
     */
    private static Bitmap decodeSampledUri(Uri uri, Context ctx) {
        try {
            InputStream stream = ctx.getContentResolver().openInputStream(uri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(stream, null, onlyBoundsOptions);
            stream.close();

            int MAX_PIXEL = 256 * 256;
            int sampleSize = roundSampleSize(onlyBoundsOptions, -1, MAX_PIXEL);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = sampleSize;

            // The bounds pass consumed and closed the first stream, so the Uri is opened again for
            // the real decode.
            stream = ctx.getContentResolver().openInputStream(uri);
            Bitmap scaledBitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
            stream.close();

            return scaledBitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Requests a sample that brings the longer side near 1024 pixels: 3000x2000 gives 2.93, which
     * rounds up to 3. An unreadable file has outWidth -1, so the scale stays 1 and the second
     * decode returns null. Only OutOfMemoryError is caught, and it yields null.
     */
    public static Bitmap decodeSampledFile(String imagePath) {
        int sCALE_TARGET = 1024;
        int scale = 1;
        try {
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, onlyBoundsOptions);
            double w = onlyBoundsOptions.outWidth;
            double scaleW = w / sCALE_TARGET;
            double h = onlyBoundsOptions.outHeight;
            double scaleH = h / sCALE_TARGET;
            scale = Math.max((int) 1, (int) Math.ceil((scaleW > scaleH) ? scaleW : scaleH));
            onlyBoundsOptions.inSampleSize = scale;
            onlyBoundsOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, onlyBoundsOptions);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public static void copyStream(Context ctx, Uri fromUri, Uri toUri) throws IOException {
        InputStream is = ctx.getContentResolver().openInputStream(fromUri);
        OutputStream os = ctx.getContentResolver().openOutputStream(toUri);
        // Reads continue until end of stream; available() is only an estimate, and a provider's
        // stream often gives 0 however much it holds.
        byte[] buffer = new byte[8192];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
        os.close();
        is.close();
    }

     /* Save Jpg Thumbnail */
    public static void saveJpegThumbnail(Uri sourceUri, String saveTo, Context ctx) {
        // The name is the last path segment up to the first ".jpg". "/a/photo.jpg" gives "photo",
        // while "/a/photo.png" keeps "photo.png" and is saved as "photo.png.jpg".
        String fileName = sourceUri.getPath().split("/")[sourceUri.getPath().split("/").length - 1].split("\\.jpg")[0];
        File file = new File(saveTo + "/" + fileName + ".jpg");
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample of 2 halves each side before the image is compressed at quality 80.
            options.inSampleSize = 2;
            InputStream stream = ctx.getContentResolver().openInputStream(sourceUri);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }
        } catch (Exception ex) {
            // Any failure, including a null bitmap from a source that cannot be decoded, removes
            // the file that was already opened for writing.
            file.delete();
        }
    }

    /* Save Jpg */
    public static void saveJpeg(Uri sourceUri, String saveTo, String fileName, Context ctx) {
        if (sourceUri != null) {
            File file = new File(saveTo, fileName + ".jpg");
            try {
                // The image passes through decodeSampledUri, so it is cut to about 256x256 pixels
                // even though it is written at quality 100. A null result throws inside the try,
                // and the file is then deleted.
                Bitmap bitmap = decodeSampledUri(sourceUri, ctx);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
            } catch (Exception ex) {
                File tmpfile = new File(saveTo, fileName + ".jpg");
                tmpfile.delete();
            }
        }
    }
}

/*
 * Finds barcodes in an image file and opens activities for the results. decodeAndDisplay loads the
 * file and turns it gray, then runs a ZXing MultiFormatReader over a fixed cycle of rotations and
 * shrinking scales until a code decodes or the image gets too small. isISBN checks ISBN-10 and
 * ISBN-13 check digits, the two start methods launch WebActivity or OtherProviderActivity in a new
 * task, and crunch vibrates and starts ShareActivity. The static methods need no Cruncher
 * instance.
 */
package de.cynotix.fbsnapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Cruncher {
    private static final String TAG = "Cruncher";
    private Context context;

    public Cruncher(Context context) {
        this.context = context;
        Utils.setVibrate(false);
    }

    public void crunch(Context context, Uri scanImage) {
        Utils.vibrate(context, 100, 2);
        Log.i(TAG, "start ShareActivity");
        Intent iShare = new Intent(context, ShareActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        iShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(iShare);
    }

    public static Result decodeAndDisplay(Context context, Uri scanImage) {
        if (scanImage == null) {
            return null;
        }
        if (scanImage.toString().equals("")) {
            return null;
        }
        Log.i(TAG + "Uri:", scanImage.toString());
        InputStream stream = null;
        long current_time = System.currentTimeMillis();
        // i is the downscale divisor: it is set once on the first pass and doubled after each full
        // cycle of angles. reScanAngle is the rotation used by the current pass.
        int i = 0;
        int reScanAngle = 0;
        try {
            stream = context.getContentResolver().openInputStream(Uri.parse("file://" + scanImage));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + scanImage.toString() + "\n" + e.toString());
            return null;
        }
        Bitmap blackBoxBitmap = BitmapFactory.decodeStream(stream);
        if (blackBoxBitmap == null) {
            Log.e(TAG, "Uri is not a Bitmap," + scanImage.toString());
            return null;
        }
        int bitmapWidth = blackBoxBitmap.getWidth();
        int bitmapHeight = blackBoxBitmap.getHeight();
        Bitmap grayBitmap = toGrayscale(blackBoxBitmap);
        if (grayBitmap == null) {
            return null;
        }
        // The color original is freed once the gray copy exists, so the two are not both held
        // during scanning.
        blackBoxBitmap.recycle();
        System.gc();
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> tmpHintsMap = new Hashtable<>();
        Vector<BarcodeFormat> vector = new Vector<>();
        vector.addElement(BarcodeFormat.QR_CODE);
        vector.addElement(BarcodeFormat.EAN_13);
        vector.addElement(BarcodeFormat.EAN_8);
        vector.addElement(BarcodeFormat.CODE_128);
        vector.addElement(BarcodeFormat.UPC_E);
        vector.addElement(BarcodeFormat.UPC_A);
        vector.addElement(BarcodeFormat.CODE_39);
        vector.addElement(BarcodeFormat.CODE_93);
        vector.addElement(BarcodeFormat.DATA_MATRIX);
        vector.addElement(BarcodeFormat.PDF_417);
        vector.addElement(BarcodeFormat.ITF);
        vector.addElement(BarcodeFormat.ITF);
        vector.addElement(BarcodeFormat.AZTEC);
        vector.addElement(BarcodeFormat.RSS_14);
        vector.addElement(BarcodeFormat.RSS_EXPANDED);
        vector.addElement(BarcodeFormat.CODABAR);
        vector.addElement(BarcodeFormat.MAXICODE);
        vector.addElement(BarcodeFormat.UPC_EAN_EXTENSION);
        // decodeWithState below reuses these format hints on every pass, so they are set only once
        // here.
        tmpHintsMap.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        multiFormatReader.setHints(tmpHintsMap);
        // Each pass scans one angle at one scale. The angle cycle is 0, 180, 270, 90, 45, 135;
        // after it, i doubles and the cycle restarts at 0.
        while (true) {
            // The divisor is picked only on the first pass (i still 0), using integer division on
            // the long side. A 5000x3000 image gives i = 5000/2048 = 2, i.e. 2500x1500, and a
            // 2500-px width gives i = 1. A square image matches neither test and keeps i = 1.
            if (i == 0 && bitmapWidth > bitmapHeight && bitmapWidth > 2048) {
                i = bitmapWidth / 2048;
            }
            if (i == 0 && bitmapWidth < bitmapHeight && bitmapHeight > 2048) {
                i = bitmapHeight / 2048;
            }
            if (i == 0) {
                i = 1;
            }
            // scale is the unrotated width for this pass. The stop test at the end of the loop
            // uses it.
            int scale = bitmapWidth / i;
            Log.i(TAG, "scale:" + scale + " i:" + i + " bitmapHeight:" + bitmapHeight + " bitmapWidth:" + bitmapWidth);
            Bitmap middleBitmap;
            try {
                // createBitmap sizes its output to the transformed bounds. A 90 or 270 pass swaps
                // width and height, and a 45 or 135 pass comes out larger than width/i by
                // height/i, which is why scaledWidth and scaledHeight are read back from the
                // result.
                if (reScanAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(reScanAngle);
                    // With a rotation, the whole gray bitmap is scaled by 1/i and rotated.
                    matrix.postScale(1.0f / i, 1.0f / i);
                    middleBitmap = Bitmap.createBitmap(grayBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                } else {
                    middleBitmap = Bitmap.createScaledBitmap(grayBitmap, bitmapWidth / i, bitmapHeight / i, true);
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory at any scale ends the whole scan with null rather than
                // moving on to a smaller scale.
                return null;
            } catch (IllegalArgumentException e2) {
                // createScaledBitmap rejects a zero width or height; for example, a 3-px-high
                // image reaches that at i = 4.
                Log.e(TAG, "IllegalArgumentException [" + bitmapWidth / i + "][" + bitmapHeight / i + "]");
                return null;
            }
            int scaledWidth;
            int scaledHeight;
            try {
                scaledWidth = middleBitmap.getWidth();
                scaledHeight = middleBitmap.getHeight();
            } catch (IllegalArgumentException e2) {
                Log.e(TAG, "IllegalArgumentException [" + bitmapWidth / i + "][" + bitmapHeight / i + "]");
                return null;
            }
            try {
                int[] pixels;
                try {
                    System.gc();
                    // The array holds one int per pixel, so a 2048x1536 pass needs 2048*1536*4 =
                    // 12,582,912 bytes. A garbage collection runs first, and if the allocation
                    // still fails the scan ends.
                    pixels = new int[scaledWidth * scaledHeight];
                } catch (OutOfMemoryError e3) {
                    Log.e(TAG, "Not enough Memory for deeper Scan [" + scaledWidth + "][" + scaledHeight + "] :(" + i + ")");
                    return null;
                }
                try {
                    middleBitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                } catch (IllegalArgumentException e4) {
                    Log.e(TAG, "IllegalArgumentException [" + scaledWidth + "/" + scaledHeight + "]");
                    return null;
                } catch (ArrayIndexOutOfBoundsException ea) {
                    Log.e(TAG, "ArrayIndexOutOfBoundsException [" + scaledWidth + "/" + scaledHeight + "]");
                    return null;
                }
                // The scaled bitmap is freed before decoding because only the pixel array is used
                // from here on.
                middleBitmap.recycle();
                // RGBLuminanceSource derives luminance from the packed ARGB ints, and
                // HybridBinarizer turns that into the black-and-white matrix the reader scans.
                BinaryBitmap binBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(scaledWidth, scaledHeight, pixels)));
                try {
                    // ZXing signals a miss by throwing, not by returning null. The catch vibrates
                    // briefly and lets the loop go on to the next angle.
                    Result rawResult = multiFormatReader.decodeWithState(binBitmap);
                    if (rawResult != null) {
                        Log.i(TAG, "Code found:'" + rawResult.toString() + "'");
                        return rawResult;
                    }
                } catch (Exception e6) {
                    Utils.vibrate(context, 50, 1);
                    Log.i(TAG, "Decode failed 1" + e6.toString());
                    Log.i(TAG, "Decode failed try again with another scale.., scale=" + scale + " i=" + i + " scaledWidth=" + scaledWidth + " scaledHeight=" + scaledHeight);
                }
            } catch (Exception e5) {
                // unexpected failures just move on to the next angle/scale
            }
            // Only the 135 case doubles i, which halves both dimensions for the next cycle, and it
            // resets the angle so each scale starts unrotated.
            switch (reScanAngle) {
                case 0:
                    reScanAngle = 180;
                    break;
                case 45:
                    reScanAngle = 135;
                    break;
                case 90:
                    reScanAngle = 45;
                    break;
                case 135:
                    reScanAngle = 0;
                    i *= 2;
                    break;
                case 180:
                    reScanAngle += 90;
                    break;
                case 270:
                    reScanAngle = 90;
                    break;
            }
            // Once 2000 ms have passed since the scan began, every further pass vibrates briefly.
            if (System.currentTimeMillis() - current_time >= 2000) {
                Utils.vibrate(context, 50, 1);
            }
            // The loop stops after the first pass whose scale is under 160 px. A 1280-px-wide
            // image gets six angles at each of the widths 1280, 640, 320 and 160, then one pass at
            // 80, then returns null.
            if (scale > bitmapWidth || scale < 160) {
                return null;
            }
        }
    }

    /**
     * For ISBN-10, the sum of position (1 to 10) times digit must be divisible by 11. For ISBN-13,
     * only with a 978 or 979 prefix, digits weighted alternately 1 and 3 must sum to a multiple of
     * 10. Every other length gives false. X or x counts as 10 at any position, and any other
     * non-digit makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static boolean isISBN(String digits) {
        boolean valid = false;
        if (digits.length() == 10) {
            int digitSum = 0;
            for (int i = 0; i < 10; i++) {
                if (digits.charAt(i) == 'X' || digits.charAt(i) == 'x') {
                    digitSum += (i + 1) * 10;
                } else {
                    digitSum += (i + 1) * Integer.parseInt(digits.substring(i, i + 1));
                }
            }
            // Example: 0306406152 sums to 0+6+0+24+20+0+42+8+45+20 = 165 = 15*11, so it is valid.
            if (digitSum % 11 == 0) {
                valid = true;
            }
        }
        if (digits.length() == 13 && (digits.startsWith("978") || digits.startsWith("979"))) {
            int digitSum = 0;
            for (int i = 0; i < 13; i++) {
                int digit;
                if (digits.charAt(i) == 'X' || digits.charAt(i) == 'x') {
                    digit = 10;
                } else {
                    digit = Integer.parseInt(digits.substring(i, i + 1));
                }
                if (i % 2 == 1) {
                    digit *= 3;
                }
                digitSum += digit;
            }
            // Example: 9780306406157 gives 34 from the even-index digits plus 3*(7+0+0+4+6+5) = 66
            // from the odd-index digits, 100 in all, so it is valid.
            if (digitSum % 10 == 0) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Opens WebActivity with url as HTTP_URL and link as HTTP_LINK, in a new task.
     */
    public static void startWebActivity(Context context, String url, String link) {
        Intent i = new Intent(context.getApplicationContext(), WebActivity.class);
        // setFlags replaces any flags and addFlags ORs in NEW_TASK, so both flags apply. CLEAR_TOP
        // removes activities above an existing WebActivity in the task instead of stacking another
        // one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("HTTP_URL", url);
        i.putExtra("HTTP_LINK", link);
        context.startActivity(i);
    }

    /**
     * HTTP_URL is always a fixed search address. Only link comes from the caller.
     */
    public static void startOtherActivity(Context context, String url, String link) {
        Intent i = new Intent(context.getApplicationContext(), OtherProviderActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("HTTP_URL", "https://www.google.de/?gws_rd=ssl#q=");
        i.putExtra("HTTP_LINK", link);
        context.startActivity(i);
    }

    /**
     * Draws the original through a zero-saturation color matrix onto a same-size ARGB_8888 bitmap,
     * so each pixel ends up with equal red, green and blue. An OutOfMemoryError while allocating
     * leaves the result null, which decodeAndDisplay treats as failure.
     */
    private static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = null;
        try {
            bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            c.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        } catch (OutOfMemoryError e) {
        }
        return bmpGrayscale;
    }
}

/*
 * Stand-in for the image chooser library's ImageChooserManager, which no registry serves. choose()
 * starts a pick of an image; submit() copies the picked image through the ContentResolver into a
 * file of the app's and hands that file to the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies on the calling thread, with no background worker, into "chosen-<millis>.<extension>"
 * under the app's external files folder; a request code other than the constructor's type, a
 * missing Uri or any copy exception goes to onError instead.
 */
public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, type);
    }

    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode != type || uri == null) {
            listener.onError("No image picked");
            return;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File file = new File(activity.getExternalFilesDir(null), "chosen-" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            listener.onError(e.toString());
            return;
        }
        listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
    }
}

package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery into a source file in the app's
 * cache, and writes a scaled-down JPEG of it for upload.
 */
public class ImageUtils {
    private static final int PICK_IMAGE_REQUEST_CODE = 302;
    private static final int MAX_SIDE = 1024;
    private final Activity activity;
    public int cameraRequestCode = 301;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The camera writes the full picture into the source file.
     */
    public void startCamera() {
        File source = getSourceFile();
        source.delete();
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", source);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, cameraRequestCode);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Copies the picked image into the source file.
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image was picked");
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(getSourceFile())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Writes the source image as a JPEG whose longer side is at most 1024 px and returns its path,
     * or null when the source can't be read as an image.
     */
    public String compressImage() {
        File source = getSourceFile();
        if (!source.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        File compressed = new File(source.getParentFile(), "profile_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream output = new FileOutputStream(compressed)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
        return compressed.getAbsolutePath();
    }

    private File getSourceFile() {
        File directory = new File(activity.getCacheDir(), "images");
        directory.mkdirs();
        return new File(directory, "source.jpg");
    }
}

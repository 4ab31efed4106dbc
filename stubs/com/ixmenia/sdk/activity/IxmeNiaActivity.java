/*
 * Does all its work in onCreate and finishes there, copying the bytes to a file named by the
 * current time, so no screen is ever shown.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * STAND-IN for the photo editor SDK's editor activity, which is not to be had here. It edits
 * nothing: it writes the image at the intent's data URI as the edited file into DS_Photo_Editor in
 * external storage and returns RESULT_OK with that file's URI, or RESULT_CANCELED when the image
 * can't be read.
 */
public class IxmeNiaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(Environment.getExternalStorageDirectory(), "DS_Photo_Editor");
        dir.mkdirs();
        File edited = new File(dir, "edited_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream out = new FileOutputStream(edited)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

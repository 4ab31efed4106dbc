/*
 * Lets the user pick a photo source for a frame chosen from a grid, then opens the frame editor
 * with that photo. When the view is created, the fragment asks for any of its four permissions not
 * yet granted, and asks again through a dialog while a rationale should be shown. A click stores
 * the frame position and starts one chooser that merges camera apps and image pickers. Camera apps
 * write to a fixed cache file. onActivityResult turns the result into a URI and starts
 * FrameActivity with the URI and the position, then closes the current activity. picUri is saved
 * and restored across recreation.
 */
package com.daldelia.omkar.photoframes.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelia.omkar.photoframes.FrameActivity;
import com.daldelia.omkar.photoframes.R;
import com.daldelia.omkar.photoframes.adapters.SourceAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceChooserFragment extends Fragment implements SourceAdapter.SourceClickListener {

    Context context;
    RecyclerView recyclerView;
    SourceAdapter adapter;
    Uri picUri;
    /**
     * Kept in a field because the picker result arrives later, in onActivityResult, which no
     * longer has the click arguments.
     */
    int position; // Position of the clicked frame
    /**
     * The subset of permissionsToRequest that was not granted when the view was created. The
     * permission result is checked against this list.
     */
    private ArrayList<String> requestedPermissions = new ArrayList<>();
    /**
     * Rebuilt on every permission result. The dialog's OK button requests exactly these again.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private ArrayList<String> permissionsToRequest = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            // The key must match the one written in onSaveInstanceState so the URI survives
            // recreation while the picker is open.
            picUri = savedInstanceState.getParcelable("pic_uri");
        }
    }

    private Uri toFileUri(Uri uri){
        String[] queryFields = {MediaStore.Images.Media.DATA};
        Cursor cur = context.getContentResolver().query(uri, queryFields, null, null, null);
        if (cur == null)
            return uri;
        int colIndex = cur.getColumnIndex(queryFields[0]);
        // The column index is -1 when the provider has no such column, and moveToFirst is false
        // when there are no rows. Both cases give a null path.
        String path = cur.moveToFirst() && colIndex >= 0 ? cur.getString(colIndex) : null;
        cur.close();

        // A document or cloud provider has no file path, and its content URI is used as it is.
        if (path == null)
            return uri;
        return Uri.fromFile(new File(path));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pic_uri", picUri);
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageDialog(String msg, DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * The file name is fixed, so each camera capture overwrites the same cache file.
     * getExternalCacheDir returns null when external storage is not available, and then camera
     * intents get no output location.
     */
    private Uri getCacheFileUri(){
        Uri uri = null;
        File cacheDir = context.getExternalCacheDir();
        if(cacheDir != null)
            uri = Uri.fromFile(new File(cacheDir.getPath(), "placeholder.png"));
        return uri;
    }

    /**
     * Below API 23 permissions are granted at install time, so every permission counts as held
     * there.
     */
    private boolean hasPermission(String p){
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_frames, container, false);
        context = getActivity();

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        adapter = new SourceAdapter(this);
        recyclerView.setAdapter(adapter);


        // onCreateView can run again on the same instance, for example when the fragment returns
        // from the back stack. Clearing first keeps the list at its four entries.
        permissionsToRequest.clear();
        permissionsToRequest.add(Manifest.permission.CAMERA);
        permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsToRequest.add(Manifest.permission.SET_WALLPAPER);

        requestedPermissions = findUngrantedPermissions(permissionsToRequest);
        // Request code 107 is the value onRequestPermissionsResult switches on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestedPermissions.size() > 0)
                requestPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]), 107);
        }

        return rootView;
    }

    /**
     * Returns a new list with the ungranted permissions in their input order. It is empty when all
     * are held.
     */
    public ArrayList<String> findUngrantedPermissions(ArrayList<String> permissionsToRequest) {
        ArrayList<String> result = new ArrayList<String>();
        for (String p : permissionsToRequest){
            if(!hasPermission(p))
                result.add(p);
        }
        return result;
    }

    @Override
    public void onItemClick(int position) {
        // Saved before the chooser starts, because the result callback reads this field.
        this.position = position;

        Intent intent = createSourceChooser();
        // Request code 200 identifies this launch.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick changes nothing, and the user stays on this screen.
        if (resultCode == Activity.RESULT_OK){
            Bundle wallBd = new Bundle();
            // For a camera result this is the cache file URI, or null when no cache directory
            // exists. For a gallery pick it is a file URI when a path is found and the content URI
            // otherwise.
            if (resolveImageUri(data) != null){
                picUri = resolveImageUri(data);
                try {
                    wallBd.putString("uri", picUri.toString());
                    wallBd.putInt("position", position);
                    // The editor receives the image URI as a string and the frame index as
                    // "position".
                    startActivity(new Intent(context, FrameActivity.class)
                            .putExtras(wallBd)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    // Closes the hosting activity so that going back does not return to the source
                    // chooser.
                    getActivity().finish();
                } catch (Exception e){
                    // Any failure while starting the editor is only logged, and the user stays
                    // here.
                    e.printStackTrace();
                }
            }
            else if (data != null && data.getData() != null){
                // Reached when no cache file URI is available, so the result intent's own data URI
                // is passed on. A camera that returns none leaves the user on this screen.
                wallBd.putString("uri", data.getData().toString());
                wallBd.putInt("position", position);
                startActivity(new Intent(context, FrameActivity.class)
                .putExtras(wallBd)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
            }

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case 107:
                deniedPermissions.clear();
                // Grants are checked again with hasPermission instead of reading grantResults, so
                // a permission granted elsewhere in the meantime also counts.
                for (String p : requestedPermissions){
                    if (!hasPermission(p))
                        deniedPermissions.add(p);
                }
                // Only the first denied permission decides whether the dialog appears. When the
                // system says no rationale should be shown, for example after the user chose not
                // to be asked again, nothing is shown and the permissions stay denied.
                if (deniedPermissions.size() > 0){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        if (shouldShowRequestPermissionRationale(deniedPermissions.get(0)))
                            showMessageDialog("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Asks again with the same request code, so this
                                            // handler runs again. The cycle repeats until
                                            // everything is granted, the user taps Cancel, or no
                                            // rationale is due.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 107);
                                        }
                                    });
                }
        }

    }

    /**
     * Each camera and each picker activity is wrapped in its own explicit intent, with component
     * and package set. Only the camera copies carry EXTRA_OUTPUT.
     */
    public Intent createSourceChooser(){
        Uri output = getCacheFileUri();
        // collect all the Intents with the ACTION_IMAGE_CAPTURE action
        List<Intent> sourceIntents = new ArrayList<Intent>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> camList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo res : camList){
            Intent captureIntent = new Intent(intent);
            captureIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            captureIntent.setPackage(res.activityInfo.packageName);
            if (output != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            }
            sourceIntents.add(captureIntent);
        }

        // collect all the intent with ACTION_GET_CONTENT action
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> galList = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : galList){
            Intent i = new Intent(galleryIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(res.activityInfo.packageName);
            sourceIntents.add(i);
        }

        // The main filter: prefer the documents UI, else take the last collected Intent
        Intent mainIntent = sourceIntents.get(sourceIntents.size() - 1);
        for (Intent it : sourceIntents){
            if (it.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = it;
                break;
            }
        }
        // Removed so the main intent does not appear twice in the chooser.
        sourceIntents.remove(mainIntent);

        //Create the Intent chooser
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

        //Add all the other source intents to the chooser
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sourceIntents.toArray(new Parcelable[sourceIntents.size()]));

        return chooserIntent;
    }

    /**
     * A null result intent counts as a camera capture and gives the cache URI. An intent with a
     * content data URI and no action counts as a gallery pick and goes through toFileUri.
     */
    public Uri resolveImageUri(Intent data){
        boolean isCameraIntent = true;

        if (data != null){
            String action = data.getAction();
            // A result with no data URI is a camera capture too. Any other action, including none,
            // with a data URI is treated as a gallery pick.
            isCameraIntent = data.getData() == null || action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // When data is null, isCameraIntent stays true, so data.getData() is never evaluated on
        // the null reference.
        return isCameraIntent ? getCacheFileUri() : toFileUri(data.getData());
    }
}

/*
 * Base screen for getting a photo from the gallery or the camera and optionally cropping it.
 * showMenuDialog opens a ChooseAvatarDialog whose menu click starts the gallery or the camera for
 * a result. onActivityResult routes each request code to its handler, which either starts a crop
 * through ImageUtil when fuckingCrop is true or hands the file straight to onCropResult.
 * Subclasses receive the final file in cropFile through onCropResultSuccess. The pending camera
 * file, the crop flag and the crop sizes survive recreation through onSaveInstanceState and
 * onCreate.
 */
package com.torritro.shop.base;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torritro.shop.util.ImageUtil;
import com.torritro.shop.view.ChooseAvatarDialog;

import java.io.File;

public abstract class PhotoPickActivity extends ShopActivity implements ChooseAvatarDialog.OnMenuClickListener {
    /**
     * Request codes for the three external activities; onActivityResult dispatches on exactly
     * these and ignores all others.
     */
    protected static final int REQUEST_CODE_GALLERY = 1408;
    protected static final int REQUEST_CODE_PHOTO = 1421;
    protected static final int REQUEST_CODE_CROP = 1423;
    /**
     * Camera output file, set when the camera is launched and cleared once its result is handled,
     * so non-null means a capture is still pending.
     */
    protected File photoFile;
    /**
     * Result image for subclasses: the crop output, the camera file, or the gallery file path when
     * cropping is off.
     */
    public File cropFile;
    private int action = -1;
    /**
     * Crop sizes, where -1 means unset; a sized crop is used only when all four are positive.
     */
    private int outputX = -1;
    private int outputY = -1;
    private int aspectX = -1;
    private int aspectY = -1;
    public boolean fuckingCrop = true;

    /**
     * Reads the _data column of the first row matching the URI and selection, returning null when
     * the query gives no cursor or no rows; the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri,
                                        String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static String getFilePathFromContentUri(Context context, Uri uri) {
        // Null input returns an empty string, but the lookups below can also yield null, so
        // callers must check for both.
        String filePath = "";
        if (context == null || uri == null) {
            return filePath;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageDocument(uri)) {
                // An id such as primary:DCIM/a.jpg becomes the external storage directory plus
                // /DCIM/a.jpg; volumes other than primary leave the path empty.
                String[] split = wholeID.split(":");
                if (split.length >= 2) {
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            } else if (isDownloadsDocument(uri)) {
                // Newer downloads providers give non-numeric ids, which name no public download.
                if (TextUtils.isDigitsOnly(wholeID)) {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
                    filePath = getDataColumn(context, contentUri, null, null);
                }
            } else if (isMediaDocument(uri)) {
                // An id such as image:42 selects the images table and queries it with _id=42.
                String[] split = wholeID.split(":");
                if (split.length >= 2) {
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String[] selectionArgs = {split[1]};
                    String selection = "_id=?";
                    filePath = getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        } else {
            // Other content URIs are queried directly for their _data column.
            filePath = getDataColumn(context, uri, null, null);
        }

        return filePath;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private void resetCropParams() {
        outputX = -1;
        outputY = -1;
        aspectX = -1;
        aspectY = -1;
    }

    protected int getAction() {
        return action;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PHOTO:
                onPhotoResult(resultCode, data);
                break;
            case REQUEST_CODE_CROP:
                onCropResult(resultCode, data);
                break;
            case REQUEST_CODE_GALLERY:
                onGalleryResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A saved bundle means the activity was recreated; the crop settings are restored first
        // because onPhotoResult reads them.
        if (bundle != null) {
            String path = bundle.getString("photoFilePath");
            fuckingCrop = bundle.getBoolean("fuckingCrop");
            action = bundle.getInt("action");
            outputX = bundle.getInt("outputX");
            outputY = bundle.getInt("outputY");
            aspectX = bundle.getInt("aspectX");
            aspectY = bundle.getInt("aspectY");
            if (!TextUtils.isEmpty(path)) { // 内存不足恢复数据用
                photoFile = new File(path);
                // A saved camera path means the camera returned while the activity was gone, so
                // the capture is processed as a success with no intent.
                onPhotoResult(RESULT_OK, null);
            }
        }
    }

    protected void onCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Subclasses read cropFile in onCropResultSuccess; failures go to a hook that does
            // nothing unless overridden.
            onCropResultSuccess(data);
        } else {
            onCropResultFail(data);
        }
    }

    protected void onCropResultFail(Intent data) {
    }

    protected abstract void onCropResultSuccess(Intent data);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onGalleryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { // 从相册
            // The picked image's content URI; cropping works from it directly, while the no-crop
            // path needs a real file path.
            Uri uri = data.getData();
            if (fuckingCrop) {
                // A sized crop is used only when setCropParams supplied four positive values after
                // the last showMenuDialog; otherwise ImageUtil's default crop runs.
                if (outputX > 0 && outputY > 0 && aspectX > 0 && aspectY > 0) {
                    cropFile = ImageUtil.cropImage(this, uri, aspectX, aspectY, outputX, outputY);
                } else {
                    cropFile = ImageUtil.cropImage(this, uri);
                }
            } else {
                String filePath = getFilePathFromContentUri(context, uri);
                // A provider that gives no file path leaves the pick unused.
                if (!TextUtils.isEmpty(filePath)) {
                    cropFile = new File(filePath);
                    onCropResult(RESULT_OK, null);
                }
            }
        }
    }

    @Override
    public void onMenuClick(int action) {
        // 1100 launches the gallery picker and 1200 the camera; the camera first gets a new file
        // from ImageUtil so its output location is known and can be saved.
        switch (action) {
            case 1100:
                ImageUtil.createImageFile();
                Intent it = new Intent("android.intent.action.PICK");
                it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(it, REQUEST_CODE_GALLERY);
                break;
            case 1200:
                photoFile = ImageUtil.createImageFile();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The output extra tells the camera app where to write, so the photo is read from
                // photoFile rather than from the result intent.
                intent.putExtra("output", Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
                break;
            default:
                break;
        }
    }

    protected void onPhotoResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && photoFile != null) { // 拍照
            if (fuckingCrop) {
                if (outputX > 0 && outputY > 0 && aspectX > 0 && aspectY > 0) {
                    cropFile = ImageUtil.cropImage(
                            this, Uri.fromFile(photoFile), aspectX, aspectY, outputX, outputY);
                } else {
                    cropFile = ImageUtil.cropImage(this, Uri.fromFile(photoFile));
                }
            } else {
                // Without cropping, the captured file is delivered to subclasses as if it were the
                // crop result.
                cropFile = photoFile;
                onCropResult(RESULT_OK, null);
            }
            // Used once: a later recreation neither saves nor handles this photo again.
            photoFile = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending capture is saved, so onCreate can handle it again; the keys here must
        // match the ones onCreate reads.
        if (photoFile != null) {
            outState.putString("photoFilePath", photoFile.getAbsolutePath());
        }
        outState.putBoolean("fuckingCrop", fuckingCrop);
        outState.putInt("action", action);
        outState.putInt("outputX", outputX);
        outState.putInt("outputY", outputY);
        outState.putInt("aspectX", aspectX);
        outState.putInt("aspectY", aspectY);
    }

    /**
     * Takes the aspect ratio first and the output size second; showMenuDialog resets these, so
     * call this after opening the menu.
     */
    protected void setCropParams(int ratioX, int ratioY, int targetX, int targetY) {
        outputX = targetX;
        outputY = targetY;
        aspectX = ratioX;
        aspectY = ratioY;
    }

    public void showMenuDialog() {
        showMenuDialog(-1);
    }

    protected void showMenuDialog(int action) {
        showMenuDialog(new ChooseAvatarDialog(), action);
    }

    protected void showMenuDialog(ChooseAvatarDialog dialog, int action) {
        // The dialog reports its choice through onMenuClick on this activity, and the crop
        // settings are cleared on each opening.
        dialog.setOnMenuClickListener(this).show(getFragmentManager(), getClass().getName());
        this.action = action;
        resetCropParams();
    }
}

/*
 * Two-step image flow for activities that need a picked and cropped picture. pickAndCropImage
 * opens the photo chooser, the first returned photo is sent to a crop step that writes to a
 * temporary URI, and the cropped file is rotation-corrected and handed to onImagePrepared.
 * mResultUri carries the crop target between the two steps and is saved in instance state, so it
 * survives the activity being recreated while another screen is in front.
 */
package com.elvonia.merchant.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.photo.ShopImageData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public abstract class BaseImagePickCropActivity extends LKBaseActivity {

    /**
     * These request codes tell the two results apart in onActivityResult.
     */
    protected static int REQUESTCODE_PHOTO = 8;
    protected static int REQUESTCODE_CROP = 16;
    private Uri mResultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mResultUri = savedInstanceState.getParcelable("resultUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("resultUri", mResultUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored at both steps.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUESTCODE_PHOTO) {
                ArrayList<ShopImageData> arrayPhotos = data.getParcelableArrayListExtra("arrayPhotos");
                // Only the first picked photo is cropped, even if the chooser allowed several.
                if (arrayPhotos.size() > 0) {
                    mResultUri = UploadPhotoUtils.getTempUri();
                    UploadPhotoUtils.doCropPhoto(BaseImagePickCropActivity.this,
                            arrayPhotos.get(0).oriPath, REQUESTCODE_CROP, mResultUri);
                }
            } else if (requestCode == REQUESTCODE_CROP) {

                // mResultUri is set by the photo step and kept across recreation; the crop result
                // relies on it being non-null.
                String path = mResultUri.toString();
                if ("file".equals(mResultUri.getScheme())) {
                    try {
                        path = URLDecoder.decode(path.replaceFirst("file://", ""), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // Ignore
                    }
                }
                // The rotation is read from the picture and then applied before the path is handed
                // on.
                int rotation = UploadPhotoUtils.parsePictureCorrectionRotation(path);
                String newPath = UploadPhotoUtils.rotatePicture(path, rotation, true);
                onImagePrepared(newPath);
            }
        }
    }

    protected abstract void onImagePrepared(final String newPath);

    protected void pickAndCropImage(int maxNum) {
        // Requires mounted external storage; without it the user sees a toast and no picker opens.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            showToast("您手机里没有内存卡，无法上传照片");
            return;
        }
        Intent intent = LKIntentFactory.geneChoosePhotoBuilder().setMaxNum(maxNum).build();
        startActivityForResult(intent, REQUESTCODE_PHOTO);
    }
}

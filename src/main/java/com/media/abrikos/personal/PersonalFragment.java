/*
 * Profile screen for the signed-in user: it shows the name, the avatar and a count from the "me"
 * request, and lets the user rename through the "name.change" request. The avatar is changed by
 * picking or taking a photo, shrinking and square-cropping it to 300 pixels, and posting it as
 * multipart to "avatar.change". setAuthStatus fills the views from AuthHelper on creation and
 * again on every auth change until onDestroyView removes the listener; when the user is signed out
 * it switches the activity to the feed. The photo path runs through one fixed temporary file:
 * createImageFile makes it for the camera, onActivityResult starts the upload task, and that task
 * deletes the file when done.
 */
package com.media.abrikos.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.media.abrikos.MainActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.drawer.NavigationDrawerFragment;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.utils.AuthHelper;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.ResizableFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

public class PersonalFragment extends Fragment {
    private TextView mSubsCountTextView;
    private TextView mNameTextView;
    private EditText mEditText;
    private View mEditLayout;
    private View mViewLayout;
    private ImageView mAvatarImageView;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    /**
     * Kept in a field so the same instance can be removed in onDestroyView.
     */
    private AuthHelper.OnAuthStatusChangeListener mAuthStatusChangeListener = new AuthHelper.OnAuthStatusChangeListener() {
        @Override
        public void onChange() {
            setAuthStatus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Guarded cast: the action bar is shown only when the host is MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).showActionBar();
        }

        final View root = inflater.inflate(R.layout.fragment_personal, container, false);

        mViewLayout = root.findViewById(R.id.name_view_layout);
        mEditLayout = root.findViewById(R.id.name_edit_layout);
        mNameTextView = (TextView) root.findViewById(R.id.name_text_view);
        mSubsCountTextView = (TextView) root.findViewById(R.id.subs_count_text_view);
        mEditText = (EditText) root.findViewById(R.id.edit_text);
        mAvatarImageView = (ImageView) root.findViewById(R.id.avatar_image_view);
        root.findViewById(R.id.edit_image_view).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Swaps the read-only name for the edit field; the save handler swaps them back.
                mViewLayout.setVisibility(View.GONE);
                mEditLayout.setVisibility(View.VISIBLE);
                // Focus and keyboard are requested 200 ms later, after the swap has been applied.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setFocusAndShowKeyboard(activity, mEditText);
                    }
                }, 200);
            }
        });
        if (root instanceof ResizableFrameLayout) {
            ((ResizableFrameLayout) root).setOnSizeChangeListener(new ResizableFrameLayout.OnSizeChangeListener() {
                @Override
                public void onChange(int w, int h, int oldw, int oldh) {
                    // keyboard shown while editing the name: scroll the edit field into view
                    if (h < oldh) {
                        // Acts only while the edit field is showing; a shrink while the name is
                        // being viewed leaves the scroll alone.
                        if (mEditLayout.getVisibility() == View.VISIBLE) {
                            // Waits 300 ms, then scrolls to 220 dp converted to pixels for the
                            // device.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScrollView scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
                                    scrollView.scrollTo(0, Utils.DPtoPixels(getContext(), 220));
                                }
                            }, 300);
                        }
                    }
                }
            });
        }
        root.findViewById(R.id.save_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                new ApiAsyncTask(getActivity(), true, "name.change", new ApiAsyncTask.ApiAnswerListener() {
                    @Override
                    public void onAnswer(boolean isOk, String error, JSONObject answer) {
                        if (isOk) {
                            // Only a successful answer stores the new name; whatever the answer,
                            // the edit field closes and the analytics event fires.
                            AuthHelper.setName(getActivity(), mEditText.getText().toString());
                        }
                        Utils.hideKeyboard(activity, mEditText);
                        mViewLayout.setVisibility(View.VISIBLE);
                        mEditLayout.setVisibility(View.GONE);
                        MainApplication.analyticsUserEvent("userChangeName", "");
                    }
                }) {
                    @Override
                    protected void fillParams(HashMap<String, String> params) {
                        // Sends the field text as it is when the params are filled, the same text
                        // that is stored on success.
                        params.put("name", mEditText.getText().toString());
                    }
                };
            }
        });
        root.findViewById(R.id.personal_all_text_view).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) activity).onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem.FAVORITE_BLOGGERS);
                MainApplication.analyticsUserEvent("userSubscriptions", "");
            }
        });
        // Fills the subscription count from response.count_favorite; on failure or a missing field
        // the exception is swallowed and the label keeps its layout text.
        new ApiAsyncTask(activity, false, "me", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                if (isOk) {
                    try {
                        int count = (Utils.json2int(answer.getJSONObject("response"), "count_favorite"));
                        mSubsCountTextView.setText("" + count);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Fills the views once now; the listener registered next repeats this on each auth change.
        setAuthStatus();
        AuthHelper.addOnAuthStatusChangeListener(mAuthStatusChangeListener);

        // Both the avatar image and the separate button open the same photo chooser.
        mAvatarImageView.setOnClickListener(mOnPhotoClick);
        root.findViewById(R.id.avatar_button).setOnClickListener(mOnPhotoClick);

        return root;
    }

    @Override
    public void onDestroyView() {
        AuthHelper.removeOnAuthStatusChangeListener(mAuthStatusChangeListener);
        super.onDestroyView();
    }

    private void setAuthStatus() {
        Activity activity = getActivity();
        // An auth type of NONE_AUTH means signed out. The screen then sends the user back to the feed.
        boolean isAuth = AuthHelper.getAuthType(activity) != AuthHelper.NONE_AUTH;
        // Signed in: the name goes to both the label and the edit field, so editing starts from
        // the current name.
        if (isAuth) {
            AppUtils.loadAvatar(mAvatarImageView, AuthHelper.getSelfAvatar(activity));
            mNameTextView.setText(AuthHelper.getSelfName(activity));
            mEditText.setText(AuthHelper.getSelfName(activity));
        } else {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onNavigationDrawerItemSelected(
                        NavigationDrawerFragment.DrawerItem.FEED);
            }
        }
    }

    private View.OnClickListener mOnPhotoClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            try {
                Intent pickIntent = new Intent();
                // The chooser lists gallery pickers for any image type, and the camera capture is
                // added as an extra entry through EXTRA_INITIAL_INTENTS.
                pickIntent.setType("image/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);

                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its photo to the fixed temporary file; if createImageFile
                // fails, this extra is null.
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, createImageFile());

                String pickTitle = getString(R.string.personal_photo_menu);
                Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        new Intent[]{takePhotoIntent});

                // 1233 must match the check in onActivityResult, the only place this result is
                // handled.
                startActivityForResult(chooserIntent, 1233);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes go to the superclass, and no upload starts.
        if (requestCode == 1233 && resultCode == Activity.RESULT_OK) {
            getPhotoAndUpload(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Uri createImageFile() {
        Uri result = null;
        try {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // A fixed name in the public Pictures folder, so each new photo reuses the same file;
            // createNewFile leaves an existing file in place.
            File image = new File(storageDir, "abrikos_temp_image.jpg");
            image.createNewFile();
            result = Uri.fromFile(image);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return result;
    }

    private Uri getImageFile() {
        Uri result = null;
        try {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Same path as createImageFile but without creating the file, so the two names must
            // stay equal.
            File image = new File(storageDir, "abrikos_temp_image.jpg");
            result = Uri.fromFile(image);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return result;
    }

    private void getPhotoAndUpload(final Intent intent) {
        new AsyncTask<Void, Void, Void>() {
            // Read on the main thread in onPreExecute and used by the background upload as the
            // cookie value.
            private String mToken;
            // Set only by a successful upload; onPostExecute stores it when it is not empty.
            private String mNewAvatar;
            private static final int AVATAR_SIZE = 300;

            @Override
            protected void onPreExecute() {
                mToken = AuthHelper.getToken(getActivity());
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Uri imageUri = null;
                    // A result intent carrying a URI, as a gallery pick does, is used directly;
                    // otherwise the photo is taken from the temporary camera file.
                    if (intent != null && intent.getData() != null) {
                        imageUri = intent.getData();
                    } else {
                        imageUri = getImageFile();
                    }

                    Bitmap bitmap;
                    // imageUri is null only when getImageFile failed; then the bitmap in the
                    // "data" extra is used, and a null intent throws into the catch below.
                    if (imageUri == null) {
                        bitmap = (Bitmap) intent.getExtras().get("data");
                    } else {
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                        if (inputStream == null) {
                            return null;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the bounds and consumes the stream, so the
                        // stream is closed and reopened for the real decode.
                        int imageSize = getImageSize(inputStream);
                        inputStream.close();
                        // The sample size is the shorter side divided by 300, at least 1; for
                        // example, 1000x800 gives 800 / 300 = 2, which decodes to 500x400.
                        int inSampleSize = imageSize / AVATAR_SIZE;
                        if (inSampleSize < 1) inSampleSize = 1;
                        options.inSampleSize = inSampleSize;

                        inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                        if (inputStream == null) {
                            return null;
                        }
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();

                        // Crops the middle square, rotates it by the EXIF angle and scales it to
                        // at most 300 pixels a side.
                        bitmap = scaleCenterCrop(bitmap, AVATAR_SIZE, getOrientation(getActivity(), imageUri));
                    }

                    if (bitmap != null) {
                        // The boundary comes from an MD5 of the current time and is shared by the
                        // Content-Type header and the multipart builder, so both agree.
                        String boundary = "----------" + Utils.md5("" + System.currentTimeMillis()) + "--";
                        URL url = new URL(ApiAsyncTask.getApiUrl(getContext()) + "avatar.change");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(20000);
                        conn.setReadTimeout(25000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        // The token is sent as a cookie only when one is stored.
                        if (!Utils.isStringEmpty(mToken)) {
                            conn.setRequestProperty("Cookie", "token=" + mToken + ";");
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // JPEG quality 70; the bytes become the single part named "image".
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                        ContentBody contentPart = new ByteArrayBody(byteArrayOutputStream.toByteArray(), ContentType.create("image/jpeg"), "qwe.jpg");
                        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                        builder.setBoundary(boundary);
                        builder.setMode(HttpMultipartMode.RFC6532);
                        builder.addPart("image", contentPart);
                        builder.build().writeTo(conn.getOutputStream());

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        // Only HTTP 200 is read; any other code or any exception, including
                        // OutOfMemoryError, leaves mNewAvatar null and nothing is stored.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String answer = Utils.inputStreamToString(
                                    conn.getInputStream());
                            mNewAvatar = new JSONObject(answer).getJSONObject("response").getString("avatar");
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!Utils.isStringEmpty(mNewAvatar)) {
                    AuthHelper.setAvatar(getActivity(), mNewAvatar);
                    MainApplication.analyticsUserEvent("userChangeAvatar", "");
                }

                // The temporary file is deleted after every run, whether or not the image came
                // from the camera and whether or not the upload worked.
                Uri imageFile = getImageFile();
                if (imageFile != null) {
                    File file = new File(imageFile.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }

            }

            public int getOrientation(Context context, Uri photoUri) {
                int rotate = 0;
                try {

                    ExifInterface exif = null;
                    // Reads EXIF by treating the URI path as a file path; any failure, such as a
                    // path ExifInterface cannot open, gives 0 and the image is not rotated.
                    exif = new ExifInterface(photoUri.getPath());

                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }

                return rotate;
            }

            private Bitmap scaleCenterCrop(Bitmap source, int newSize, int rotate) {
                Bitmap result = null;
                try {

                    // A null source throws here, and the method returns null, which makes the
                    // caller skip the upload.
                    int sourceWidth = source.getWidth();
                    int sourceHeight = source.getHeight();

                    // The target side is capped by both source sides, so small images are cropped
                    // but never enlarged.
                    newSize = Math.min(newSize, sourceWidth);
                    newSize = Math.min(newSize, sourceHeight);

                    float xScale = (float) newSize / sourceWidth;
                    float yScale = (float) newSize / sourceHeight;
                    // Taking the larger ratio makes the shorter source side fit the target
                    // exactly.
                    float scale = Math.max(xScale, yScale);

                    // Converts the target back to source pixels. Example: a 500x400 source with
                    // target 300 gives xScale 0.6, yScale 0.75 and scale 0.75, so newSize is 400,
                    // left 50 and top 0, and the 400x400 crop is scaled to 300x300.
                    newSize = (int)(newSize / scale);

                    int left = (sourceWidth - newSize) / 2;
                    if (left < 0) left = 0;
                    int top = (sourceHeight - newSize) / 2;
                    if (top < 0) top = 0;
                    int width = newSize;
                    int height = newSize;
                    if (left + newSize > sourceWidth) width = sourceWidth - left;
                    if (top + newSize > sourceHeight) height = sourceHeight - top;

                    Matrix matrix = new Matrix();
                    // Rotation is applied before the scale; createBitmap then applies both, with
                    // filtering on.
                    if (rotate != 0) {
                        matrix.postRotate(rotate);
                    }
                    matrix.postScale(scale, scale);

                    result = Bitmap.createBitmap(source, left, top, width, height, matrix, true);

                } catch (Exception | OutOfMemoryError e) {
                    Utils.printStackTrace(e);
                }

                return result;
            }

            private int getImageSize(InputStream inpustStream) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the size, not the pixels, and returns the shorter side; when the
                // bounds cannot be read, BitmapFactory reports -1, which the caller raises to a
                // sample size of 1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inpustStream, null, options);
                return Math.min(options.outWidth, options.outHeight);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

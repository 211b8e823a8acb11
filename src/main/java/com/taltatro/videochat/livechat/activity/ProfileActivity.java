/*
 * Shows and edits the signed-in user's profile: name, gender label and picture, with update,
 * logout and guest sign-up actions. onCreate chooses between a guest layout and the full profile
 * view, and initViews loads the session from App and wires the buttons. Tapping the picture runs
 * checkPermissions, which leads through the permission dialogs and onRequestPermissionsResult to
 * openGallery, and the picked image comes back in onActivityResult to uploadPhoto. Both uploads
 * post multipart form fields through ApiClient. On success each one changes the shared session
 * object, saves it serialized on a background thread and publishes it as App.userProfile.
 */
package com.taltatro.videochat.livechat.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.NativeAdsLoader;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.ProfileBinding;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.network.ApiClient;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    ProfileBinding binding;
    /**
     * The profile being edited. It is assigned in initViews and changed in place by both upload
     * callbacks before it is saved.
     */
    UserProfile session;
    /**
     * Records, keyed by the permission string, whether a permission has been requested before.
     * checkPermissions uses this to tell a first request from a refusal that can now only be
     * undone in settings.
     */
    private SharedPreferences prefs;

    /**
     * Posts the file at path as a multipart form with an event name, the user id and an image part
     * named after the user id plus .png, so user 42 uploads as 42.png. A success response sets the
     * profile image to that same name and reloads the view. An HTTP error and a network failure
     * both show the same upload error.
     */
    private void uploadPhoto(String path) {
        RequestBody eventName = RequestBody.create(MultipartBody.FORM, "UpdatePhoto");
        RequestBody userId = RequestBody.create(MultipartBody.FORM, session.getUserId());
        RequestBody photoBody = RequestBody.create(MultipartBody.FORM,
                new File(path));
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("image", session.getUserId() + ".png", photoBody);

        Call<JsonObject> uploadPhotoCall = ApiClient.getService(this).uploadPhoto(eventName, userId, photoPart);
        showProgress();
        uploadPhotoCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    session.setProfileImage(session.getUserId() + ".png");
                    loadProfileView();
                    // Saving runs off the main thread, and App.userProfile is assigned on that
                    // same thread only after the file has been written.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.saveSerialized(ProfileActivity.this, session);
                            App.userProfile = session;
                        }
                    }).start();
                    showSuccess(getString(R.string.profile_update));
                } else {
                    showError(getString(R.string.profile_upload_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showError(getString(R.string.profile_upload_error));
            }
        });
    }

    /**
     * Shows the profile picture, or the gender placeholder when none is stored (gender 0 gives
     * male, any other value gives female). The name field shows the stored name in either case.
     */
    private void loadProfileView() {
        binding.nameInput.setText(session.getName());
        if (session.getProfileImage() != null) {
            String uri;
            // A full http URL is used as it stands. A bare file name is resolved under the API
            // base URL, so 42.png becomes the base URL followed by ProfilePic/42.png.
            if (CommonUtils.isHttpUrl(session.getProfileImage())) {
                uri = session.getProfileImage();
            } else {
                uri = getString(R.string.api_base_url) + "ProfilePic/" + session.getProfileImage();
            }
            // The spinner stays visible until the Ion callback hides it, whether the load succeeds
            // or fails.
            binding.progressBar.setVisibility(View.VISIBLE);
            // noCache makes Ion download the image each time. This matters because a new upload
            // keeps the same file name and therefore the same URL.
            Ion.with(this)
                    .load(uri).noCache().withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    binding.progressBar.setVisibility(View.INVISIBLE);
                    // A null bitmap means the download failed, so the same gender placeholder as
                    // in the no-image branch is shown.
                    if (result != null) {
                        binding.userImage.setImageBitmap(result);
                    } else {
                        binding.userImage.setBackgroundResource(session.getGender() == 0 ?
                                R.drawable.male :
                                R.drawable.female);
                    }
                }
            });
        } else {
            binding.userImage.setBackgroundResource(session.getGender() == 0 ?
                    R.drawable.male :
                    R.drawable.female);
        }
    }

    /**
     * Reads the session from App, fills the views and attaches this activity as the click
     * listener. It runs only for non-guest accounts, so session is set only in that case.
     */
    private void initViews() {

        session = App.getUserProfile(this);

        loadProfileView();

        String userGender;

        // A gender above zero gives the female label, and zero or below gives the male label,
        // formatted into the gender string resource.
        if (session.getGender() > 0) {
            userGender = String.format(getString(R.string.gender), getString(R.string.female));
        } else {
            userGender = String.format(getString(R.string.gender), getString(R.string.male));
        }

        binding.genderText.setText(userGender);

        binding.updateButton.setOnClickListener(this);
        binding.logoutButton.setOnClickListener(this);
        binding.userImage.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
    }

    /**
     * Opens the system picker for any image type with request code 106, which onActivityResult
     * handles. An exception while starting the picker is only logged.
     */
    private void openGallery() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 106);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the name exactly as typed, without trimming, together with the user id and event name
     * as form fields. On success the session name is read from the input field again and saved the
     * same way as in uploadPhoto. The view is not reloaded because the field already shows the
     * name.
     */
    private void uploadProfile() {
        RequestBody eventName = RequestBody.create(MultipartBody.FORM, "UpdateProfile");
        RequestBody userId = RequestBody.create(MultipartBody.FORM, session.getUserId());
        RequestBody userName = RequestBody.create(MultipartBody.FORM,
                binding.nameInput.getText().toString());

        Call<JsonObject> uploadProfileCall = ApiClient.getService(this).updateProfile(eventName, userId, userName);
        showProgress();
        uploadProfileCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {

                    session.setName(binding.nameInput.getText().toString());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.saveSerialized(ProfileActivity.this, session);
                            App.userProfile = session;
                        }
                    }).start();
                    showSuccess(getString(R.string.profile_update));
                } else {
                    showError(getString(R.string.profile_upload_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showError(getString(R.string.profile_upload_error));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 106 returns from the image picker, and 102 returns from the app settings screen opened
        // by checkPermissions.
        switch (requestCode) {

            case 106:

                // A cancelled pick is ignored. Failures while resolving the path or starting the
                // upload are caught and shown as an upload error.
                if (resultCode == RESULT_OK) {
                    try {
                        uploadPhoto(CommonUtils.getPathFromUri(this, data.getData()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(getString(R.string.profile_upload_error));
                    }
                }

                break;
            // After the settings screen, checkPermissions runs again, so a permission granted
            // there opens the gallery at once.
            case 102:

                checkPermissions(new String[]{PermissionHelper.getInstance().permissions[2]});

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click does nothing unless isConnected reports a connection, so logout, update and
        // sign-up all need a network.
        if (!isConnected(getContext(), true)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_logout:

                // Logout asks for confirmation first, and only the positive button clears any
                // state.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setTitle(getString(R.string.logout));
                alertDialog.setMessage(getString(R.string.logout_txt));

                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing runs on a background thread. It drops the in-memory profile,
                        // resets the database helper and deletes the serialized UserProfile file
                        // under the serlization folder. It deletes the database file only when
                        // WRITE_EXTERNAL_STORAGE is granted, then opens LoginActivity with
                        // NEW_TASK and CLEAR_TASK so no earlier screen stays on the back stack.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                App.userProfile = null;

                                VideoDatabaseHelper.getInstance(ProfileActivity.this).resetInstance();

                                File serFile = new File(getFilesDir().getAbsolutePath() + File.separator + "serlization");
                                File delFile = new File(serFile + File.separator + UserProfile.class.getSimpleName() + ".ser");

                                CommonUtils.deleteRecursively(delFile);

                                if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    delFile = new File(VideoDatabaseHelper.databasePath);

                                    CommonUtils.deleteRecursively(delFile);
                                }

                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).start();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
                break;
            case R.id.tv_update:
                // The name must contain a non-space character. For example, "  " trims to length 0
                // and shows the name error without sending any request.
                if (binding.nameInput.getText().toString().trim().length() > 0) {
                    uploadProfile();
                } else {
                    showError(getString(R.string.name_error));
                }

                break;
            case R.id.tv_signup:

                // Guest sign-up clears the in-memory profile and the serialized file as logout
                // does, but on the main thread and without touching the database, then starts
                // LoginActivity on a cleared task.
                App.userProfile = null;

                File serFile = new File(getFilesDir().getAbsolutePath() + File.separator + "serlization");
                File delFile = new File(serFile + File.separator + UserProfile.class.getSimpleName() + ".ser");

                CommonUtils.deleteRecursively(delFile);

                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.ci_user_image:
                // Tapping the picture checks the third entry of PermissionHelper's permission
                // list, and once that permission is held this opens the gallery.
                checkPermissions(new String[]{PermissionHelper.getInstance().permissions[2]});

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        binding = DataBindingUtil.setContentView(this, R.layout.fragment_profile);
        binding.toolbar.titleText.setText(getString(R.string.profile));

        AdsConfig.showFailAd(this);

        NativeAdsLoader nativeAdsLoader = new NativeAdsLoader();
        nativeAdsLoader.showNativeAd(this, binding.adContainer);

        // An account type below zero shows the guest layout and wires only the sign-up button.
        // prefs and initViews are skipped in that case, so the other handlers depend on the
        // non-guest branch having run.
        if (App.getUserProfile(this).getAccountType() < 0) {
            binding.guestLayout.setVisibility(View.VISIBLE);
            binding.signupButton.setOnClickListener(this);
        } else {
            prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);

            initViews();
        }
    }

    /**
     * Handles request 103 from checkPermissions. An empty grantResults, as delivered when the
     * request is interrupted, grants nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103) {
            // Starts as false for an empty result and ends true only when every entry is granted.
            // For {GRANTED, DENIED}, the second entry sets it back to false and stops the loop.
            boolean allgranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            boolean somePermissionsDenied = false;
            // Any permission for which the system still allows a rationale marks the request as
            // refused but still open to a new prompt.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    somePermissionsDenied = true;
                    break;
                }
            }

            // If all are granted the gallery opens. A refusal that can still be asked about offers
            // to request again with 103, and any other case shows an error.
            if (allgranted) {
                openGallery();
            } else if (somePermissionsDenied) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setTitle("Need Multiple Permissions");
                alertDialog.setMessage("This app needs contact permissions.");

                alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        requestPermissions(permissions, 103);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            } else {
                showError(getString(R.string.unable_permission));
            }
        }

    }

    /**
     * Opens the gallery when every permission is already held. Otherwise it takes one of three
     * paths: a rationale dialog that requests again with 103; a settings dialog when no rationale
     * is due but the first permission was requested before; or a direct request with 103 on first
     * use. Before API 23 permissions come with installation, so the gallery opens directly.
     */
    public void checkPermissions(final String[] permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allgranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this,
                        permission) == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                openGallery();
            } else {

                boolean somePermissionsDenied = false;
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        //denied
                        somePermissionsDenied = true;
                        break;
                    }
                }

                if (somePermissionsDenied) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                    alertDialog.setTitle("Need Multiple Permissions");
                    alertDialog.setMessage("This app needs  contact permissions.");

                    alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            requestPermissions(permissions, 103);
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();

                } else {
                    // No rationale plus an earlier request means the system will not prompt again,
                    // so only the app settings screen can grant the permission. That screen
                    // returns with request code 102.
                    if (prefs.getBoolean(permissions[0], false)) {
                        //blocked
                        //goto settings
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                        alertDialog.setTitle("Need Multiple Permissions");
                        alertDialog.setMessage("This app needs contact permissions.");

                        alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.taltatro.videochat.livechat", null);
                                intent.setData(uri);
                                startActivityForResult(intent, 102);

                                showError(getString(R.string.grant_call));
                            }
                        });
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialog.show();
                    } else {
                        requestPermissions(permissions, 103);
                    }
                }

                // Marks the first permission as requested after any path that did not open the
                // gallery, so the next refusal without a rationale takes the settings branch. Only
                // permissions[0] is recorded.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(permissions[0], true);
                editor.apply();
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            openGallery();
        }
    }
}

/*
 * Runs the sign-in screen, where the user can sign in with Facebook, sign in with Google, or skip
 * and continue without an account. Each choice is allowed only after both agreement checkboxes are
 * ticked. Social sign-ins are turned into an event JSON and posted through ApiClient's sendEvent.
 * A successful reply is parsed into a ProfileResponse, serialized to storage, set as
 * App.userProfile, and HomeActivity opens in place of this screen. At creation the activity binds
 * the layout, builds the views, configures the Google client and signs out of any Facebook
 * session, so each visit starts without a lingering social login.
 */
package com.taltatro.videochat.livechat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.GenderLoginBinding;
import com.taltatro.videochat.livechat.data.user.ProfileResponse;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.DialogHelper;
import com.taltatro.videochat.livechat.helper.FacebookLoginHelper;
import com.taltatro.videochat.livechat.helper.GoogleApiHelper;
import com.taltatro.videochat.livechat.helper.Logger;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.network.ApiClient;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
    GoogleApiClient.OnConnectionFailedListener {
  /**
   * Built in initGoogleSignIn with auto-management tied to this activity; used to launch the
   * Google sign-in intent and to sign out or revoke.
   */
  private GoogleApiClient googleApiClient;
  /**
   * Messaging token filled asynchronously from FirebaseInstanceId; it stays null until that lookup
   * succeeds, so requests built earlier send a null token.
   */
  String fcmToken;
  GenderLoginBinding binding;
  private SharedPreferences preferences;

  /**
   * Order matters: the binding must exist before setupViews and bindClickListeners touch its
   * views.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
    setupViews();
    initGoogleSignIn();
    logoutFacebook();
  }
  /**
   * Mirrors the content-policy checkbox; every login path in onClick checks this flag together
   * with privacyAccepted.
   */
  private boolean gucAccepted;
  private boolean privacyAccepted;
  /**
   * setup views
   */
  private void setupViews() {
    // The clickable part is "Privacy Policy": "User" ends at index 31, the first newline sits at
    // 32, "And" plus three spaces and a newline run to 64, and the space at 65 precedes "Privacy".
    // That places characters 66 to 79 under the span.
    SpannableString spanString = new SpannableString("By Signing you agree to our User\nGenerated Content Policy And   \n Privacy Policy");
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(@Nullable View widget) {
        // Tapping the linked text reopens the same policy dialog shown at startup.
        showPolicyDialog();
      }

      @Override
      public void updateDrawState(@Nullable TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
      }
    };
    // The end index 80 is exclusive and equals the string length, so the span runs to the last
    // character of "Policy".
    spanString.setSpan(clickableSpan, 66, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    binding.checkAccept.setText(spanString);
    // Without LinkMovementMethod the ClickableSpan would render but ignore taps.
    binding.checkAccept.setMovementMethod(LinkMovementMethod.getInstance());
    binding.checkAccept.setHighlightColor(Color.GRAY);

    binding.checkAccept.setOnCheckedChangeListener((buttonView, isChecked) -> {
      gucAccepted=isChecked;
    });
    binding.checkReadAccept.setOnCheckedChangeListener((buttonView, isChecked) -> {
      privacyAccepted=isChecked;
    });
    // The CheckKey event goes through sendLoginRequest, so a successful reply is handled like a
    // login: a profile is stored and Home is opened.
    TokenStore tokenStore=new TokenStore(this);
    JsonObject jsonObject=new JsonObject();
    jsonObject.addProperty("eventName","CheckKey");
    jsonObject.addProperty("getFacebookKey",TokenStore.getFacebookKey());
    jsonObject.addProperty("headerKey",tokenStore.getHeaderKey());
    sendLoginRequest(jsonObject);
    // The policy dialog opens on every creation, whatever was stored in preferences earlier.
    showPolicyDialog();
    UserProfile userProfile = App.getUserProfile(this);
    if (userProfile != null) {
      // A stored profile with an account type above -1 is re-checked with the server under a fresh
      // token. Otherwise it goes straight to Home without a network call.
      if (userProfile.getAccountType() > -1) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginActivity.this, new OnSuccessListener<InstanceIdResult>() {
          @Override
          public void onSuccess(InstanceIdResult instanceIdResult) {
            fcmToken = instanceIdResult.getToken();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("eventName", "ValidUser");
            jsonObject.addProperty("userId", userProfile.getUserId());
            jsonObject.addProperty("token", fcmToken);
            sendValidUserRequest(jsonObject);
          }
        });
      } else {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
      }
    } else {
      // With no stored profile, the token is only cached for a later login request.
      FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginActivity.this, new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
          fcmToken = instanceIdResult.getToken();
        }
      });

    }
    // Listeners are attached last, even if an earlier branch already called finish.
    bindClickListeners();
  }

  /**
   * bind onclick listeners on views
   */
  private void bindClickListeners() {
    binding.fbLoginIcon.setOnClickListener(this);
    binding.skipButton.setOnClickListener(this);
    binding.gmailLoginIcon.setOnClickListener(this);
  }

  /**
   * logout facebook
   */
  private void logoutFacebook() {
    try {
      // Exceptions from the helper are caught and printed so that creation continues.
      if (FacebookLoginHelper.getInstance().isLoggedIn()) {
        FacebookLoginHelper.getInstance().logout();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * initiate google sign in
   */
  private void initGoogleSignIn() {
    try {
      // Requests the ID token for the configured web client plus email and profile, which
      // GoogleSignInTask later reads from the account.
      GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestIdToken(getString(R.string.default_web_client_id))
              .requestEmail()
              .requestProfile()
              .build();
      googleApiClient = new GoogleApiClient.Builder(this)
              .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                  showError(getString(R.string.error_google_sign_in_failed));
                  GoogleApiHelper.revokeAccess(googleApiClient);
                }
              })
              .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
              .build();

      // Right after build the client is usually not connected yet, so this sign-out runs only if a
      // connection is already active.
      if (googleApiClient.isConnected()) {
        GoogleApiHelper.signOut(googleApiClient);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * method to login with facebook
   */
  private void loginWithFacebook() {
    // Passing true presumably tells the base check to notify the user; the method returns early
    // when offline.
    if (!isConnected(this, true)) {
      return;
    }
    FacebookLoginHelper.getInstance().login(this, new FacebookLoginHelper.LoginCallback() {
      @Override
      public void onSuccess(JSONObject profile) {
        if (profile != null) {
          try {
            JsonObject request = new JsonObject();
            request.addProperty("eventName", "UserRegistered");
            request.addProperty("userId", profile.getString("id"));
            request.addProperty("Name", profile.getString("name"));
            request.addProperty("token", fcmToken);
            // Requires a checked gender radio button whose tag is an integer string. findViewById
            // with the -1 "none checked" id yields null, and a non-numeric tag makes parseInt
            // throw.
            request.addProperty("Gender",Integer.parseInt(findViewById(
                    binding.genderGroup.getCheckedRadioButtonId()).getTag().toString()));
            request.addProperty("type", PermissionHelper.LoginType.FB.getValue());
            // The Facebook id is placed into the fb_profile_url format string to build the picture
            // link.
            request.addProperty("Profile", String.format(getString(R.string.fb_profile_url), profile.getString("id")));
            // Email is optional in the Facebook profile. It is registered with OneSignal only when
            // present, and it is not sent to the server.
            if (profile.has("email")) {
              OneSignal.setEmail(profile.getString("email"));
            }

            sendLoginRequest(request);


          } catch (JSONException jse) {
            jse.printStackTrace();
          }
        } else {
          showError(getResources().getString(R.string.error_facebook_sign_in_failed));
        }
      }

      @Override
      public void onError(String error) {
        Logger.logMessage("LoginActivity", error);
        showError(getResources().getString(R.string.error_facebook_sign_in_failed));
      }

      @Override
      public void onCancel() {
        Logger.logMessage("LoginActivity", "onLoginCancelled");
      }
    });
  }


  // privacy policy dialog
  private void showPolicyDialog() {
    // The preferences handle is kept in a field so that the OK listener can write to it.
    preferences = this.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);


    Dialog dialog = DialogHelper.getInstance().createDialog(this, false);
    dialog.setContentView(R.layout.dialog_policy);
    WebView webView = dialog.findViewById(R.id.webview);
    String data = "";
    try {
      // Reads the bundled privacy.html line by line and rebuilds it with newlines. If reading
      // fails, the dialog still shows an empty WebView.
      InputStream is = getAssets().open("privacy.html");
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      StringBuilder builder = new StringBuilder();
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        builder.append(line).append("\n");
      }
      reader.close();
      data = builder.toString();
      // A null base URL and history URL load the string as standalone HTML.
      webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    } catch (Exception e) {
      e.printStackTrace();
    }


    dialog.findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // Accepting dismisses the dialog and records PRIVACY_POLICY_ACCEPTED in the
        // "permissionStatus" preferences. It does not tick either checkbox.
        dialog.dismiss();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CallExtras.PRIVACY_POLICY_ACCEPTED, true);
        editor.apply();

      }
    });
    dialog.findViewById(R.id.okbtn1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       // Declining closes the whole login activity.
       finish();
      }
    });

    dialog.show();

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 105 is the request code used for the Google sign-in intent. Every other result is handed to
    // the Facebook callback manager, which completes the loginWithFacebook flow.
    if (requestCode != 105) {
      FacebookLoginHelper.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    } else {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleGoogleSignInResult(result);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tvSkip:
        if (gucAccepted && privacyAccepted) {
          // Thread.run executes the body on the calling thread rather than starting a new one. The
          // profile is therefore written before the intent below.
          new Thread(() -> {
            UserProfile profile = new UserProfile();
            // A guest id is the current time in milliseconds, for example 1700000000000, so two
            // guests created in the same millisecond would share an id.
            profile.setUserId(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            // The guest profile is marked with the NONE login type. On the next launch, setupViews
            // compares this value against -1.
            profile.setAccountType(PermissionHelper.LoginType.NONE.getValue());
            profile.setGender(Integer.parseInt(findViewById(
                    binding.genderGroup.getCheckedRadioButtonId()).getTag().toString()));
            CommonUtils.saveSerialized(this, profile);
            App.userProfile = profile;
          }).run(); // saved before Home reads it
          Intent intent = new Intent(this, HomeActivity.class);
          startActivity(intent);
          finish();
        } else {
          Toast.makeText(this, "Please Accept Privacy Policy", Toast.LENGTH_SHORT).show();
        }

        break;


      case R.id.tvFbLogin:
        if (gucAccepted && privacyAccepted) {
          loginWithFacebook();
        } else {
          Toast.makeText(this, "Please Accept GUC and Privacy Policy", Toast.LENGTH_SHORT).show();
        }


        break;

      case R.id.tvGmailLogin:
        // Connectivity is checked before consent here, unlike the Facebook path, so offline users
        // see the network notice first.
        if (!isConnected(this, true)) {
          return;
        }
        if (gucAccepted && privacyAccepted) {
          // The progress indicator is hidden again in handleGoogleSignInResult once the sign-in
          // activity returns.
          showProgress();
          if (googleApiClient != null && googleApiClient.isConnected()) {
            GoogleApiHelper.signOut(googleApiClient);
          }
          // Its result arrives in onActivityResult under request code 105.
          startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 105);
        } else {
          Toast.makeText(this, "Please Accept Privacy Policy", Toast.LENGTH_SHORT).show();
        }


        break;

    }

  }

  /**
   * handle connection failed for google api client
   *
   * @param connectionResult
   */
  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    showError(getResources().getString(R.string.error_google_sign_in_failed));
    // Clears the chosen account and reconnects; if the client reports connected at this point,
    // access is also revoked, and the result is ignored.
    googleApiClient.clearDefaultAccountAndReconnect();
    if (googleApiClient.isConnected()) {
      Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(com.google.android.gms.common.api.Status status) {

        }
      });
    }
  }

  /**
   * send request to server for valid user
   *
   * @param jsonObject
   */
  private void sendValidUserRequest(JsonObject jsonObject) {
    Call<JsonObject> call = ApiClient.getService(this).sendEvent(jsonObject);
    showProgress();
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        hideProgress();
        // A non-successful HTTP response only hides the progress, which leaves the user on this
        // screen with no message.
        if (response.isSuccessful()) {
          // Assumes a non-null body that parses into a ProfileResponse carrying a profile.
          ProfileResponse profileResponse = CommonUtils.fromJson(response.body().toString(), ProfileResponse.class);
          CommonUtils.saveSerialized(LoginActivity.this, profileResponse.getProfile());
          App.userProfile = profileResponse.getProfile();
          startActivity(new Intent(LoginActivity.this, HomeActivity.class));
          finish();
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        hideProgress();
      }
    });
  }

  /**
   * sending login request to server
   *
   * @param jsonObject request parameters
   */
  private void sendLoginRequest(JsonObject jsonObject) {
    Call<JsonObject> call = ApiClient.getService(this).sendEvent(jsonObject);
    // Progress is shown before enqueueing, and both callbacks hide it. Retrofit delivers these
    // callbacks on the main thread on Android.
    showProgress();
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
        hideProgress();
        if (response.isSuccessful()) {

          // Because run() is called directly, parsing and saving happen on the callback thread
          // before Home is started.
          new Thread(new Runnable() {
            @Override
            public void run() {
              ProfileResponse profileResponse =
                      CommonUtils.fromJson(response.body().toString(), ProfileResponse.class);
              CommonUtils.saveSerialized(LoginActivity.this, profileResponse.getProfile());
              App.userProfile = profileResponse.getProfile();
            }
          }).run(); // saved before Home reads it
          startActivity(new Intent(LoginActivity.this, HomeActivity.class));
          finish();
        } else {
          // An HTTP error keeps the user here with the login_failed message.
          showError(getString(R.string.login_failed));
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        showError(getString(R.string.login_failed));
        hideProgress();
      }
    });
  }

  /**
   * handle google sign in result
   *
   * @param result google sign in result
   */
  private void handleGoogleSignInResult(GoogleSignInResult result) {
    hideProgress();
    // On success, the request is built in GoogleSignInTask. On failure, access is revoked so that
    // the next attempt starts over.
    if (result.isSuccess()) {
      GoogleSignInAccount account = result.getSignInAccount();
      GoogleSignInTask googleSignInTask = new GoogleSignInTask(account);
      googleSignInTask.execute();
    } else {
      showError(getString(R.string.error_google_sign_in_failed));
      GoogleApiHelper.revokeAccess(googleApiClient);
    }
  }

  /**
   * google sign in task
   */
  private class GoogleSignInTask extends AsyncTask<String, JsonObject, JsonObject> {
    /**
     * The signed-in account whose id, name, photo and email fill the registration event.
     */
    private GoogleSignInAccount account;

    private GoogleSignInTask(GoogleSignInAccount account) {
      this.account = account;
    }

    @Override
    protected JsonObject doInBackground(String... strings) {
      // Builds the same UserRegistered event shape as the Facebook path, but tagged with the GMAIL
      // login type.
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("eventName", "UserRegistered");
      jsonObject.addProperty("userId", account.getId());
      // If the asynchronous token lookup has not finished, this falls back to the synchronous
      // getToken, which may also return null.
      jsonObject.addProperty("token", fcmToken == null ? FirebaseInstanceId.getInstance().getToken() : fcmToken);
      jsonObject.addProperty("Name", account.getDisplayName());
      // Same gender precondition as the Facebook path. Here it reads a view from the background
      // thread.
      jsonObject.addProperty("Gender",Integer.parseInt(findViewById(
              binding.genderGroup.getCheckedRadioButtonId()).getTag().toString()));
      jsonObject.addProperty("type", PermissionHelper.LoginType.GMAIL.getValue());
      // accounts without a profile photo have no photo url
      jsonObject.addProperty("Profile", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
      if (account.getEmail()!=null)
      OneSignal.setEmail(account.getEmail());
      return jsonObject;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Hidden again in onPostExecute, just before sendLoginRequest shows its own progress.
      showProgress();
    }

    @Override
    protected void onPostExecute(JsonObject jsonObject) {
      super.onPostExecute(jsonObject);
      hideProgress();

      // Runs on the main thread, which is where the network call is enqueued and the login result
      // handled.
      sendLoginRequest(jsonObject);
    }
  }


}

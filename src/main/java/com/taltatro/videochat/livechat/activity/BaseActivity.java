/*
 * Screens that extend this class share a progress dialog built on first use, a snackbar helper and
 * a network check. The dialog is created on the first showProgress and reused afterwards, and
 * hideProgress only dismisses it. showError, showSuccess and showMessage differ only in the
 * background colour they pass to showSnackbar. isConnected calls showError when asked to report a
 * missing connection.
 */
package com.taltatro.videochat.livechat.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.snackbar.Snackbar;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.SnackbarBinding;
import com.taltatro.videochat.livechat.helper.DialogHelper;

/** Progress dialog, snackbar messages and the connectivity check shared by the app's screens. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first showProgress call, which builds it once for this activity.
     */
    private Dialog progressDialog;

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.getInstance().createDialog(this, false);
            progressDialog.setContentView(new ProgressBar(this));
        }
        // A dialog shown on an activity that is already finishing can fail to attach to its
        // window, so the show is skipped in that case.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // If showProgress was never called, there is no dialog and nothing happens.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showError(String message) {
        showSnackbar(message, 0xFFB00020);
    }

    public void showSuccess(String message) {
        showSnackbar(message, 0xFF2E7D32);
    }

    public void showMessage(String message) {
        showSnackbar(message, 0xFF323232);
    }

    /** The custom_snackbar layout (text and a dismiss button) inside a snackbar of the given colour. */
    private void showSnackbar(String message, int color) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        // The built-in text is made invisible rather than gone, so it keeps its place in the
        // layout while the custom view shows the message.
        layout.findViewById(com.google.android.material.R.id.snackbar_text).setVisibility(View.INVISIBLE);
        SnackbarBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.custom_snackbar, layout, false);
        TextView text = binding.getRoot().findViewById(R.id.tv_snackbar);
        text.setText(message);
        binding.getRoot().findViewById(R.id.btn_snackbar).setOnClickListener(v -> snackbar.dismiss());
        layout.setBackgroundColor(color);
        layout.addView(binding.getRoot(), 0);
        snackbar.show();
    }

    public Context getContext() {
        return this;
    }

    /** Whether a network is connected; when not and showMessage is set, says so. */
    public boolean isConnected(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When no network is active, info is null and the result is false.
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage) {
            showError(getString(R.string.no_internet));
        }
        return connected;
    }
}

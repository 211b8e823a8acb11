/*
 * Shared static helpers for the app's screens. JSON goes through one Gson instance. saveSerialized
 * and deserialize meet on one file per class under the files dir, so an object is read back by
 * passing its class. getPathFromUri and readFileBytes both stream through copy. The confirm,
 * rating and update dialogs each ask one question; the rating and update dialogs share
 * openStorePage, and showUpdateDialog first compares a version code kept in preferences with the
 * installed one.
 */
package com.taltatro.videochat.livechat.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.taltatro.videochat.livechat.BuildConfig;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.listener.CompletionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class CommonUtils {
    /**
     * One instance serves every call; Gson instances are thread-safe, so concurrent callers can
     * share it.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** <filesDir>/serlization/<class simple name>.ser */
    private static File serializedFile(Context context, Class<?> type) {
        // The name comes from the simple class name, so a save and a read meet only when the saved
        // object's runtime class is the class passed to deserialize.
        return new File(new File(context.getFilesDir(), "serlization"), type.getSimpleName() + ".ser");
    }

    public static void saveSerialized(Context context, Serializable object) {
        File file = serializedFile(context, object.getClass());
        // FileOutputStream does not create missing directories, so the folder is made first; if
        // that fails, opening the stream throws and the error is only printed.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            // The caller gets no signal of a failed write; a later deserialize may then find no
            // file or an old one.
            e.printStackTrace();
        }
    }

    /** The object saved by saveSerialized, or null when there is none (or it can't be read). */
    public static <T> T deserialize(Context context, Class<T> type) {
        File file = serializedFile(context, type);
        // A missing file gives null without opening any stream.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file holding another class makes cast throw ClassCastException, which is not
            // caught here.
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isHttpUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /** Server timestamps: "yyyy-MM-dd HH:mm:ss" in GMT. */
    public static SimpleDateFormat createDateTimeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // GMT makes formatting and parsing independent of the device's zone, so a server timestamp
        // reads the same on every phone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static SimpleDateFormat createTimeFormat() {
        // No zone is set, so this format uses the device's default zone, unlike
        // createDateTimeFormat.
        return new SimpleDateFormat("HH:mm:ss", Locale.US);
    }

    public static String createUniqueName(String prefix) {
        // A random UUID follows the prefix, so every call gives a new name, such as "pick_"
        // followed by 36 characters.
        return prefix + "_" + UUID.randomUUID();
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file (or on error), so a file goes straight to
        // delete; a directory's children go first because only an empty directory can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end, and only n bytes are written because the last read may fill
        // the buffer partly; neither stream is closed here, and callers own them.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    public static byte[] readFileBytes(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the file stream needs closing; the byte array stream holds everything in memory.
        try (InputStream in = new FileInputStream(path)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    /** A file path for a picked Uri: a file Uri's own path, else a copy of the content in the cache dir. */
    public static String getPathFromUri(Context context, Uri uri) throws IOException {
        // A file Uri already has a path, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Each call leaves a new copy in the cache dir under a unique name; nothing here deletes
        // it.
        File file = new File(context.getCacheDir(), createUniqueName("pick"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        return file.getPath();
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Puts the fragment (with the given arguments) in the container, tagged with its class name. */
    public static void replaceFragment(Activity activity, FragmentManager manager, boolean addToBackStack,
                                       Fragment fragment, Bundle arguments, int containerId) {
        fragment.setArguments(arguments);
        // The tag is the fully qualified class name, so findFragmentByTag with that name finds the
        // fragment, and the back stack entry carries the same name.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = manager.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit only schedules the transaction; it runs later on the main thread and throws if
        // the activity's state was already saved.
        transaction.commit();
    }

    /** Asks the question; "yes" calls the listener, "cancel" only closes. */
    public static void showConfirmDialog(Context context, String message, CompletionListener listener) {
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onComplete())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void openStorePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
    }

    public static void showRatingDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> openStorePage(activity))
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    /**
     * Offers the store page when the newest version code known (int "latestVersion" in the
     * "LiveChatAppPref" preferences) is above the installed one.
     */
    public static void showUpdateDialog(Activity activity) {
        // A missing key reads as 0, so no dialog shows until a higher code is stored; for example
        // an installed code of 5 shows the dialog for 6 and not for 5.
        int latest = activity.getSharedPreferences("LiveChatAppPref", Context.MODE_PRIVATE)
                .getInt("latestVersion", 0);
        if (latest > BuildConfig.VERSION_CODE) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.update_title)
                    .setMessage(R.string.update_message)
                    .setPositiveButton(R.string.update_now, (dialog, which) -> openStorePage(activity))
                    .setNegativeButton(R.string.rate_later, null)
                    .show();
        }
    }
}

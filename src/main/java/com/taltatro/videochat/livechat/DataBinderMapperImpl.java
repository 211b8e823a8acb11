// Stands in for the data binding compiler's generated output: the app's mapper from each bound
// layout (root tag "layout/<name>_0") to its binding class.
package com.taltatro.videochat.livechat;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.binding.*;

/**
 * Turns a layout id into the binding class for its inflated root, after checking the tag the root
 * view carries; getLayoutId goes the other way, from such a tag back to a layout id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View view, int layoutId) {
        // Each case wraps the one root view in a new binding, and any id not listed falls through
        // to the null below.
        switch (layoutId) {
            case R.layout.activity_splash: return new SplashBinding(c, tagged(view, layoutId));
            case R.layout.home_layout: return new ProfileMenuBinding(c, tagged(view, layoutId));
            case R.layout.activity_login: return new GenderLoginBindingImpl(c, tagged(view, layoutId));
            case R.layout.fragment_profile: return new ProfileBindingImpl(c, tagged(view, layoutId));
            case R.layout.fragment_calling: return new CallingBindingImpl(c, tagged(view, layoutId));
            case R.layout.activity_calling: return new CallBindingImpl(c, tagged(view, layoutId));
            case R.layout.fragment_call: return new CallBinding2Impl(c, tagged(view, layoutId));
            case R.layout.chat_screen: return new ChatBinding(c, tagged(view, layoutId));
            case R.layout.custom_chat: return new ContactItemBinding(c, tagged(view, layoutId));
            case R.layout.custom_chat_txt: return new MessageItemBinding(c, tagged(view, layoutId));
            case R.layout.custom_friend: return new FriendItemBinding(c, tagged(view, layoutId));
            case R.layout.custom_friend_request: return new FriendRequestItemBinding(c, tagged(view, layoutId));
            case R.layout.custom_history: return new HistoryItemBinding(c, tagged(view, layoutId));
            // fragment_request, fragment_history and fragment_chat fall through to one case, so
            // all three get a HistoryBinding2.
            case R.layout.fragment_request:
            case R.layout.fragment_history:
            case R.layout.fragment_chat: return new HistoryBinding2(c, tagged(view, layoutId));
            case R.layout.fragment_friend: return new HistoryFragmentBinding(c, tagged(view, layoutId));
            case R.layout.new_header: return new NewHeaderBinding(c, tagged(view, layoutId));
            case R.layout.custom_snackbar: return new SnackbarBinding(c, tagged(view, layoutId));
        }
        // Null tells the caller that this mapper has no binding for the id.
        return null;
    }

    /** The view, once its tag is the one the layout's root carries. */
    private static View tagged(View view, int layoutId) {
        // Example: for R.layout.activity_splash the entry name is "activity_splash", so the root
        // must be tagged "layout/activity_splash_0"; a null tag or any other string throws here
        // before any binding is built.
        String name = view.getResources().getResourceEntryName(layoutId);
        if (!("layout/" + name + "_0").equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + view.getTag());
        }
        return view;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View[] views, int layoutId) {
        // A binding is never built here from several root views, so this call always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Example: "layout/chat_screen_0" passes these checks, and the substring from index 7 (the
        // length of "layout/") to two before the end drops "_0" and leaves "chat_screen", which is
        // then read by reflection as a field of R.layout.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        try {
            return R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only BR._all has a name here, and every other id maps to null.
        return id == BR._all ? "_all" : null;
    }
}

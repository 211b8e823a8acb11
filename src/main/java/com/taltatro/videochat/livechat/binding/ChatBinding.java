/*
 * Binds the chat screen layout. The constructor walks the inflated view tree once, collects the
 * root and nineteen id-tagged views into an array, and hands them to ChatBindingBase by index. The
 * pendingUpdateFlags field, read and written under the instance lock, records whether a rebind is
 * due: invalidateAll sets it and requests a rebind, hasPendingBindings reads it, and
 * executeBindings clears it without writing to any view. No variables or observed fields are
 * bound, so after construction the views are reached only through the inherited fields.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatro.videochat.livechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatBinding extends ChatBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, with slot 0 left for the root. For
        // example, R.id.backbtn is put at 2, so mapBindings places that view in bindings[2] and
        // the constructor passes it on as backButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_chat, 1);
        sViewsWithIds.put(R.id.backbtn, 2);
        sViewsWithIds.put(R.id.profile_icon, 3);
        sViewsWithIds.put(R.id.tv_user_name, 4);
        sViewsWithIds.put(R.id.tv_online_txt, 5);
        sViewsWithIds.put(R.id.tv_typing_txt, 6);
        sViewsWithIds.put(R.id.forwardtopcontainer, 7);
        sViewsWithIds.put(R.id.copyBtn, 8);
        sViewsWithIds.put(R.id.forwardBtn, 9);
        sViewsWithIds.put(R.id.tv_date_txt, 10);
        sViewsWithIds.put(R.id.rv_chat, 11);
        sViewsWithIds.put(R.id.forawd_sub_container, 12);
        sViewsWithIds.put(R.id.forward_name, 13);
        sViewsWithIds.put(R.id.shareImg, 14);
        sViewsWithIds.put(R.id.closebtn, 15);
        sViewsWithIds.put(R.id.forward_chat_text, 16);
        sViewsWithIds.put(R.id.chat_ed, 17);
        sViewsWithIds.put(R.id.camerabtn, 18);
        sViewsWithIds.put(R.id.sendbtn, 19);
    }

    /**
     * Starts with every bit set, so the binding counts as stale. The constructor's invalidateAll
     * then narrows it to 0x1, and executeBindings sets it to 0.
     */
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final CoordinatorLayout rootCoordinator;

    public ChatBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 20 covers the root at slot 0 plus slots 1 to 19 from sViewsWithIds, so every
        // index put there must stay below this size.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ChatBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type declared in the layout, or construction fails with
        // ClassCastException. The 0 means no observable local fields are tracked.
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[2]
                , (AppCompatButton) bindings[18]
                , (AppCompatEditText) bindings[17]
                , (ImageView) bindings[15]
                , (AppCompatImageView) bindings[8]
                , (RelativeLayout) bindings[12]
                , (AppCompatImageView) bindings[9]
                , (AppCompatTextView) bindings[16]
                , (AppCompatTextView) bindings[13]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[1]
                , (CircleImageView) bindings[3]
                , (RecyclerView) bindings[11]
                , (AppCompatButton) bindings[19]
                , (ImageView) bindings[14]
                , (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[4]
        );
        this.rootCoordinator = (CoordinatorLayout) bindings[0];
        // The layout tag was needed only so mapBindings could locate the root. setRootTag then
        // attaches this binding to the root view so it can be looked up from the view.
        this.rootCoordinator.setTag(null);
        setRootTag(root);
        // Marks the binding stale right away, so the first scheduled pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write ordered with the read in hasPendingBindings and the reset in
        // executeBindings.
        synchronized (this) {
            pendingUpdateFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingUpdateFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and reports true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change callback never marks anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag and writes nothing to the views, so a rebind leaves them as they
        // were.
        synchronized (this) {
            pendingUpdateFlags = 0;
        }
    }
}

/*
 * Base for header bindings such as the one HistoryBinding2 casts from its slot 2. It passes the
 * binding component, root and local field count to ViewDataBinding and keeps the title text view
 * as a public final field.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView titleText;

    protected ToolbarBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , ImageButton backbtn, Toolbar toolbar, AppCompatTextView subTitle
            , AppCompatTextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
    }

}

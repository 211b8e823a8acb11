/*
 * Base for SnackbarBinding. Its constructor passes the binding component, root view and local
 * field count to ViewDataBinding.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class SnackbarBindingBase extends ViewDataBinding {

    protected SnackbarBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton snackbarButton, AppCompatTextView snackbarText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}

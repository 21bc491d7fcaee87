/*
 * A plain Dialog, not a fragment, that shows a fixed-size progress layout with a message in the
 * SDK dialog style. The message is stored at construction and written into the view when onCreate
 * builds the content.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util.DisplayUtils;

public class LoadingDialog extends Dialog {

    private String message;
    private TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context, ResourceHelper.getStyleId(context, "MpgSDKDialogFragmentStyle"));
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId("mpg_common_progress_dialog"), null);
        setContentView(view);
        messageView = view.findViewById(ResourceHelper.getViewId("tv_message"));
        // The view is looked up by name, so a layout without that id shows no text instead of
        // failing.
        if (messageView != null) {
            messageView.setText(message);
        }
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Fixes the window at 100 by 100 dp, converted to pixels for the current display.
            params.width = DisplayUtils.dip2px(getContext(), 100f);
            params.height = DisplayUtils.dip2px(getContext(), 100f);
            getWindow().setAttributes(params);
        }
    }
}

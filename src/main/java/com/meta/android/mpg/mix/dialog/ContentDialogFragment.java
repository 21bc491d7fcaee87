/*
 * Inflates a layout supplied by a subclass, applies the SDK style and forwards its lifecycle to an
 * optional LifecycleListener. The listener hears onResumed, onPaused, onDismiss and
 * onViewDestroyed before the framework handles each event. It hears onViewCreated after the view
 * exists and receives the root view and this fragment, so it can bind the content itself.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

public abstract class ContentDialogFragment extends DialogFragment {

    protected boolean useDefaultStyle = true;

    protected boolean keepAlive = true;

    protected LifecycleListener listener;

    public interface LifecycleListener {
        void onViewCreated(View root, ContentDialogFragment dialogFragment);

        void onResumed();

        void onPaused();

        void onDismiss(DialogInterface dialog);

        void onViewDestroyed();
    }

    protected abstract int getLayoutId();

    protected void setupStyle() {
        // The style is looked up from the activity's base context and set in onCreate, before the
        // dialog exists; subclasses may override setupStyle to change it.
        setStyle(DialogFragment.STYLE_NORMAL,
                ResourceHelper.getStyleId(getActivity().getBaseContext(), "MpgSDKDialogFragmentStyle"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onViewDestroyed();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        if (listener != null) {
            listener.onPaused();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (listener != null) {
            listener.onResumed();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onViewCreated(view, this);
        }
    }
}

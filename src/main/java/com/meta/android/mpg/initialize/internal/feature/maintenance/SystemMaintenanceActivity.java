/*
 * Shows the maintenance notice from the init config in its own activity. Its layout and view ids
 * are looked up by name.
 */
package com.meta.android.mpg.initialize.internal.feature.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.shared.data.model.MaintainInfo;

/**
 * The maintenance screen: the init config's maintenance notice in place of the game.
 */
public class SystemMaintenanceActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("mpg_activity_system_maintenance"));
        MaintainInfo notice = SdkManager.getInstance().getConfig().maintainNotice;
        // With no notice, the layout's own texts stay. Both view ids must exist in the layout, or
        // setText is called on a null view.
        if (notice != null) {
            ((TextView) findViewById(ResourceHelper.getId("tv_maintain_title"))).setText(notice.title);
            ((TextView) findViewById(ResourceHelper.getId("tv_maintain_content"))).setText(notice.content);
        }
    }
}

/*
 * A handler step that reacts to the maintenance state carried in the initialization config of a
 * request.
 */
package com.meta.android.mpg.mix.handler;

import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.maintenance.MaintenanceTracker;
import com.meta.android.mpg.shared.data.model.InitConfig;

public class MaintenanceHandler extends BaseHandler {

    @Override
    public void handle(Request request) {
        Logger.debug("run MaintenanceHandler");
        InitConfig config = request.config;
        // A non-null config with status set opens the dialog. A missing config or a cleared status
        // records the maintenance event and starts SystemMaintenanceActivity.
        if (config != null && config.status) {
            openDialog(request);
        } else {
            MaintenanceTracker.trackMaintenance();
            SystemMaintenanceActivity.start(request.context);
        }
    }
}

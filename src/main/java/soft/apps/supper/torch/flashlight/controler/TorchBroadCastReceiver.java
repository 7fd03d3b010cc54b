/*
 * Toggles the torch on a broadcast by sending TorchBackgroundService the opposite of its current
 * state. No controller means no running service, so the torch counts as off and an on request goes
 * out. From Oreo on, the service is started with startForegroundService.
 */
package soft.apps.supper.torch.flashlight.controler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class TorchBroadCastReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent broadcast) {
        final Intent serviceIntent = new Intent(context, TorchBackgroundService.class);
        final boolean torchOn = TorchBackgroundService.torchController != null ?
                TorchBackgroundService.torchController.isOn() :
                false;
        serviceIntent.setAction(
                torchOn ?
                        TorchBackgroundService.torchOffAction :
                        TorchBackgroundService.torchOnAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}

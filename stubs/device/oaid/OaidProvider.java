/*
 * Stand-in for the phone's OAID provider, a service of the phone that is not here.
 * It answers the device's OAID, made once for this device, on the main thread.
 */
package device.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OaidProvider {

    public interface Listener {
        void onOaid(String oaid);
    }

    private static String oaid;

    public static void requestOaid(Context context, Listener listener) {
        synchronized (OaidProvider.class) {
            if (oaid == null) {
                oaid = UUID.randomUUID().toString();
            }
        }
        String answer = oaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onOaid(answer));
    }
}

package screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Fits an activity's window to the orientation it has asked for: a landscape request makes the
 * window full screen (status bar hidden), any other request shows the status bar again.
 */
public final class ScreenAdapter {

    private ScreenAdapter() {
    }

    public static void adapt(Activity activity) {
        Window window = activity.getWindow();
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }
}

/*
 * Listens to the device orientation sensor at normal delay and keeps the last angle bucket, which
 * getOrientation turns into "portrait" or "landscape".
 */
package party.analytics.android.sdk;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

class ScreenOrientationDetector extends OrientationEventListener {
    /**
     * Starts at 0, so getOrientation reports "portrait" before the first sensor reading.
     */
    private int mCurrentOrientation;
    /**
     * These are final fields initialized with literals, which makes them constant variables that
     * can serve as switch case labels.
     */
    private final int mOrientation90 = 90;
    private final int mOrientation180 = 180;
    private final int mOrientation270 = 270;

    public ScreenOrientationDetector(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) { // 手机平放时，检测不到有效的角度
            return;
        }

        // portrait
        if (orientation > 315 || orientation < 45) {
            mCurrentOrientation = 0;
        } else {
            // landscape
            if ((orientation > 45) && (orientation < 135)) {
                mCurrentOrientation = mOrientation90;
            } else if ((orientation > 135) && (orientation < 225)) {
                mCurrentOrientation = mOrientation180;
            } else if ((orientation > 225) && (orientation < 315)) {
                mCurrentOrientation = mOrientation270;
            }
        }
    }

    public String getOrientation() {
        String result = null;
        switch (mCurrentOrientation) {
            case 0:
            // Upside-down (180) counts as portrait.
            case mOrientation180:
                result = "portrait";
                break;
            case mOrientation90:
            case mOrientation270:
                result = "landscape";
                break;
            // No value stored above reaches this branch; if one did, the result would stay null.
            default:
                break;
        }
        return result;
    }
}

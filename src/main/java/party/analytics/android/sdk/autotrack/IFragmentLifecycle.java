package party.analytics.android.sdk.autotrack;

import android.os.Bundle;
import android.view.View;

/**
 * Fragment 相关监听回调
 *
 */
public interface IFragmentLifecycle {

    /**
     * @see android.app.Fragment#onCreate(Bundle)
     * @see android.support.v4.app.Fragment#onCreate(Bundle)
     */
    void onCreate(Object fragment);

    /**
     * @see android.app.Fragment#onViewCreated(View, Bundle)
     * @see android.support.v4.app.Fragment#onViewCreated(View, Bundle)
     */
    void onViewCreated(Object fragment, View view, Bundle savedInstanceState);

    /**
     * @see android.app.Fragment#onStart()
     * @see android.support.v4.app.Fragment#onStart()
     */
    void onStart(Object fragment);

    /**
     * @see android.app.Fragment#onResume()
     * @see android.support.v4.app.Fragment#onResume()
     */
    void onResume(Object fragment, Helper.ITrackFragmentResume callback);

    /**
     * @see android.app.Fragment#setUserVisibleHint(boolean)
     * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
     */
    void setUserVisibleHint(Object fragment, boolean isVisibleToUser,
                            Helper.ITrackFragmentResume callback);

    /**
     * @see android.app.Fragment#onHiddenChanged(boolean)
     * @see android.support.v4.app.Fragment#onHiddenChanged(boolean)
     */
    void onHiddenChanged(Object fragment, boolean hidden, Helper.ITrackFragmentResume callback);

    /**
     * @see android.app.Fragment#onPause()
     * @see android.support.v4.app.Fragment#onPause()
     */
    void onPause(Object fragment);

    /**
     * @see android.app.Fragment#onStop()
     * @see android.support.v4.app.Fragment#onStop()
     */
    void onStop(Object fragment);
}

package party.analytics.android.sdk;

/**
 * Bit flags for the auto-track mask. Combine them with |. For example, APP_START | APP_CLICK = 5,
 * and all seven together = 127.
 */
public interface DataApiOptionAutoTrackType {

    /**
     * Disable all auto-tracking events automatically
     */
      int TYPE_NONE = 0;

    /**
     * App check-in(checked in after Launch the APP）
     */
      int APP_START = 1 << 0;

    /**
     * APP check-out(App is backgrounding)
     *
     */
      int APP_END = 1 << 1;

    /**
     * APP click
     */
      int APP_CLICK = 1 << 2;

    /**
     * APP browsing page
     */
  int APP_VIEW_SCREEN = 1 << 3;

    /**
     * APP leaves the page
     */
      int APP_LEAVE_SCREEN = 1 << 4;

    /**
     * log in an account
     */
      int USER_LOGIN = 1 << 5;

    /**
     * log out an account
     */
      int USER_LOGOUT = 1 << 6;
}

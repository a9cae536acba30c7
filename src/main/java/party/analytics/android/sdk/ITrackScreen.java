package party.analytics.android.sdk;

/**
 * Implemented by a page that supplies its own screen url.
 */
public interface ITrackScreen {
    String getScreenUrl();
}

package party.analytics.android.sdk.data;

/**
 * Authority of DataContentProvider for a package. The manifest entry of the provider must use the
 * same value.
 */
class DataContentProviderHelper {

    static String generateAuthority(String packageName) {
        return packageName + ".party.analytics.DataContentProvider";
    }
}

/*
 * Holds a view's content text and type label, both fixed at construction.
 */
package party.analytics.android.sdk.model;

public class BaseViewNode {
    private final String viewType;
    private final String viewContent;


    public BaseViewNode(String viewContent, String viewType) {
        this.viewContent = viewContent;
        this.viewType = viewType;
    }


    /**
     * get viewType
     *
     * @return viewType
     */
    public String getViewType() {
        // A null type is returned as an empty string, while getViewContent returns its value
        // unchanged and may return null.
        return viewType == null ? "" : viewType;
    }

    /**
     * get viewContent
     *
     * @return viewContent
     */
    public String getViewContent() {
        return viewContent;
    }
}

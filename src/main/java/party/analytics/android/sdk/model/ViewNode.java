/*
 * Extends BaseViewNode with a weakly held View and three strings for its position, original path
 * and path, plus a list flag. Each shorter constructor passes through to the seven-argument one,
 * filling the missing values with null or false.
 */
package party.analytics.android.sdk.model;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewNode extends BaseViewNode {
    /**
     * 当前的view
     */
    private final WeakReference<View> view;


    /**
     * 当前view的位置
     */
    private final String viewPosition;
    /**
     * view原始路径
     */
    private final String viewOriginalPath;

    /**
     * view的路径
     */
    private final String viewPath;
    /**
     * view是否有列表
     */
    private final boolean isListView;


    /**
     * Builds a node with no view, position or paths. The weak reference then wraps null, and all
     * three getters here return null.
     */
    public ViewNode(String viewContent, String viewType) {
        this(null, null, null, null, viewContent, viewType, false);

    }

    /**
     * The type is null here, so getViewType on this node returns an empty string.
     */
    public ViewNode(View view, String viewPosition, String viewOriginalPath, String viewPath, String viewContent) {
        this(view, viewPosition, viewOriginalPath, viewPath, viewContent, null);
    }

    public ViewNode(View view, String viewPosition, String viewOriginalPath, String viewPath, String viewContent, String viewType) {
        this(view, viewPosition, viewOriginalPath, viewPath, viewContent, viewType, false);
    }

    public ViewNode(View view, String viewPosition, String viewOriginalPath, String viewPath, String viewContent, String viewType, boolean isListView) {
        super(viewContent, viewType);
        // A weak reference lets the View be garbage-collected while this node still exists, so
        // code reading it must expect null after collection.
        this.view = new WeakReference<>(view);

        this.viewPosition = viewPosition;
        this.viewOriginalPath = viewOriginalPath;
        this.viewPath = viewPath;
        this.isListView = isListView;
    }

    /**
     * get view path
     *
     * @return view path
     */
    public String getViewPath() {
        return viewPath;
    }

    /**
     * get path of the view
     *
     * @return path
     */
    public String getViewOriginalPath() {
        return viewOriginalPath;
    }

    public String getViewPosition() {
        return viewPosition;
    }
}

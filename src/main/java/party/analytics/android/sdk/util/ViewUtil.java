package party.analytics.android.sdk.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import java.lang.reflect.Method;

import party.analytics.android.sdk.model.ViewNode;

/**
 * Describes a clicked view: its type, its text and its path from the window root.
 */
class ViewUtil {

    private static final String RECYCLER_VIEW = "androidx.recyclerview.widget.RecyclerView";

    /**
     * Each path segment is "Type[index]", plus "#idName" when the view has an id. The original
     * path has the real child indexes; in the path, the position of a list item is "-", so all
     * items of one list share a path. The position of the node is its (innermost) list position,
     * else its index in its parent.
     *
     * @param ignoreAndroidViewIds leave out ids of the "android" package (android.R.id.*)
     */
    static ViewNode getViewPathAndPosition(View view, boolean ignoreAndroidViewIds) {
        if (view == null) {
            return null;
        }
        final StringBuilder originalPath = new StringBuilder();
        final StringBuilder path = new StringBuilder();
        String viewPosition = null;
        boolean isListView = false;

        View child = view;
        ViewParent parent = view.getParent();
        while (child != null) {
            String index = parent instanceof ViewGroup ? String.valueOf(((ViewGroup) parent).indexOfChild(child)) : "0";
            String pathIndex = index;
            final int listPosition = getListPosition(parent, child);
            if (listPosition >= 0) {
                index = String.valueOf(listPosition);
                pathIndex = "-";
                if (!isListView) {
                    isListView = true;
                    viewPosition = index;
                }
            }
            if (viewPosition == null) {
                viewPosition = index;
            }
            String type = child.getClass().getSimpleName();
            if (TextUtils.isEmpty(type)) {
                type = child.getClass().getName();
            }
            final String idName = getIdName(child, ignoreAndroidViewIds);
            final String id = idName == null ? "" : "#" + idName;
            originalPath.insert(0, "/" + type + "[" + index + "]" + id);
            path.insert(0, "/" + type + "[" + pathIndex + "]" + id);

            if (!(parent instanceof View)) {
                break;
            }
            child = (View) parent;
            parent = child.getParent();
        }

        String viewType = view instanceof ViewGroup ? AutoUtil.getViewGroupTypeByReflect(view) : AutoUtil.getViewTypeByReflect(view);
        viewType = AutoUtil.getViewType(viewType, view.getClass().getSimpleName());
        String viewContent;
        if (view instanceof ViewGroup) {
            viewContent = AutoUtil.traverseView(new StringBuilder(), (ViewGroup) view);
            if (!TextUtils.isEmpty(viewContent)) {
                // drop the separator after the last text
                viewContent = viewContent.substring(0, viewContent.length() - 1);
            }
        } else {
            viewContent = AutoUtil.getViewText(view);
        }
        return new ViewNode(view, viewPosition, originalPath.toString(), path.toString(), viewContent, viewType, isListView);
    }

    /**
     * Adapter position of child in a list parent (AdapterView or RecyclerView), else -1.
     */
    private static int getListPosition(ViewParent parent, View child) {
        try {
            if (parent instanceof AdapterView) {
                return ((AdapterView<?>) parent).getPositionForView(child);
            }
            if (parent != null && isInstance(RECYCLER_VIEW, parent)) {
                final Method method = parent.getClass().getMethod("getChildAdapterPosition", View.class);
                return (Integer) method.invoke(parent, child);
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return -1;
    }

    private static boolean isInstance(String className, Object object) {
        try {
            return Class.forName(className).isInstance(object);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String getIdName(View view, boolean ignoreAndroidViewIds) {
        final int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            if (ignoreAndroidViewIds && "android".equals(view.getResources().getResourcePackageName(id))) {
                return null;
            }
            return view.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            // generated ids have no name
            return null;
        }
    }
}

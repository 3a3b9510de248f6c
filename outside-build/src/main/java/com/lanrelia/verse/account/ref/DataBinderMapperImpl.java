/*
 * Answers data binding lookups for this module without resolving any binding itself. It lists the
 * base adapters mapper and the module's own mapper as dependencies, which the data binding library
 * consults for real layouts. The tag table and the key map are both created empty.
 */
package com.lanrelia.verse.account.ref;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        final ArrayList binderMappers = new ArrayList(2);
        binderMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        binderMappers.add(new com.lanrelia.verse.account.DataBinderMapperImpl());
        return binderMappers;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
        // This throws only when the layout is marked as needing a tag and the root view has none.
        // An unmarked layout reads as 0 from the table, so the call falls through and returns
        // null.
        if (tagRequiredLayouts.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] views, final int layoutId) {
        // Only the first view's tag is checked. A null or empty array skips the check entirely and
        // returns null.
        if (views != null && views.length != 0 && tagRequiredLayouts.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(final String key) {
        if (key == null) {
            // A null key is answered with 0 before the map is touched.
            return 0;
        }
        final Integer tmpVal = (Integer) LayoutKeys.keyToLayoutId.get(key);
        // A key missing from the map gives null, which is turned into 0, the same result as for a
        // null key.
        return (tmpVal != null) ? tmpVal : 0;
    }

    public abstract static class LayoutKeys {
        public static final HashMap keyToLayoutId;

        static {
            keyToLayoutId = new HashMap(0);
        }
    }
}

/*
 * Acts as this module's data binding mapper but binds nothing itself. It hands lookups on to the
 * base adapters mapper and the aibot implementation mapper through its dependency list, while its
 * own tag table and key map start empty.
 */
package com.lanrelia.verse.aibot.ref;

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
        binderMappers.add(new com.lanrelia.verse.aibot.impl.DataBinderMapperImpl());
        return binderMappers;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
        // This fails only for a layout whose table entry is above 0 when the view carries no tag.
        // Any other case returns null.
        if (tagRequiredLayouts.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] views, final int layoutId) {
        // The guard reads views[0] only after ruling out a null or zero-length array, so an empty
        // array cannot cause an index error.
        if (views != null && views.length != 0 && tagRequiredLayouts.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(final String key) {
        if (key == null) {
            return 0;
        }
        final Integer tmpVal = (Integer) LayoutKeys.keyToLayoutId.get(key);
        // Unknown keys and null keys both end up as 0.
        return (tmpVal != null) ? tmpVal : 0;
    }

    public abstract static class LayoutKeys {
        public static final HashMap keyToLayoutId;

        static {
            keyToLayoutId = new HashMap(0);
        }
    }
}

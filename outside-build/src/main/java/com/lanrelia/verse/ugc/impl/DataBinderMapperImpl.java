/*
 * Creates the data binding object for six content-screen layouts and maps view tags back to layout
 * resource ids. layoutIds turns a layout resource id into a local index from 1 to 6, getDataBinder
 * switches on that index after checking the view's tag, and LayoutTags.tagToLayoutId runs the
 * reverse way from tag to resource id. Both tables are filled in static blocks when their class is
 * first loaded.
 */
package com.lanrelia.verse.ugc.impl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.UgcContentActivityBinding;
import databinding.UgcContentAddDialogBinding;
import databinding.UgcContentImageListAddBinding;
import databinding.UgcContentImageListItemBinding;
import databinding.UgcContentLinkListItemBinding;
import databinding.UgcContentTopicListItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indexes start at 1 because SparseIntArray.get returns 0 for an absent key, and the
     * checks below take 0 to mean the layout does not belong to this module.
     */
    private static final int LAYOUT_UGCCONTENTACTIVITY = 1;
    private static final int LAYOUT_UGCCONTENTADDDIALOG = 2;
    private static final int LAYOUT_UGCCONTENTIMAGELISTADD = 3;
    private static final int LAYOUT_UGCCONTENTIMAGELISTITEM = 4;
    private static final int LAYOUT_UGCCONTENTLINKLISTITEM = 5;
    private static final int LAYOUT_UGCCONTENTTOPICLISTITEM = 6;
    /**
     * Keyed by layout resource id and valued with the indexes above; the static block fills all
     * six entries.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(6);
    static {
        layoutIds.put(R.layout.ugc_content_activity, LAYOUT_UGCCONTENTACTIVITY);
        layoutIds.put(R.layout.ugc_content_add_dialog, LAYOUT_UGCCONTENTADDDIALOG);
        layoutIds.put(R.layout.ugc_content_image_list_add, LAYOUT_UGCCONTENTIMAGELISTADD);
        layoutIds.put(R.layout.ugc_content_image_list_item, LAYOUT_UGCCONTENTIMAGELISTITEM);
        layoutIds.put(R.layout.ugc_content_link_list_item, LAYOUT_UGCCONTENTLINKLISTITEM);
        layoutIds.put(R.layout.ugc_content_topic_list_item, LAYOUT_UGCCONTENTTOPICLISTITEM);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Seven mappers, one per add below; the list is rebuilt on every call and keeps this
        // order.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.lanrelia.verse.arc.DataBinderMapperImpl());
        result.add(new com.lanrelia.verse.core.DataBinderMapperImpl());
        result.add(new com.lanrelia.verse.imagepicker.api.DataBinderMapperImpl());
        result.add(new com.lanrelia.verse.ugc.api.DataBinderMapperImpl());
        result.add(new com.lanrelia.verse.utils.DataBinderMapperImpl());
        result.add(new com.lanrelia.verse.widget.DataBinderMapperImpl());
        return result;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.ugc_content_activity gives 1 and selects the first case. An id
        // from another module gives 0 and returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only a layout found in this table needs a tag; any other id skips straight to the null
        // return.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The cases below compare against this tag, so a known layout with an untagged view
            // fails here rather than with a mismatch message.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag string and otherwise throws
            // IllegalArgumentException with the received tag. With the indexes the static block
            // puts in, every value reaching here has a case, so the switch returns or throws.
            // Example: R.layout.ugc_content_add_dialog gives 2, and a tag of
            // "layout/ugc_content_add_dialog_0" builds a UgcContentAddDialogBinding.
            switch(localizedLayoutId) {
                case  LAYOUT_UGCCONTENTACTIVITY: {
                    if ("layout/ugc_content_activity_0".equals(tag)) {
                        return new UgcContentActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ugc_content_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_UGCCONTENTADDDIALOG: {
                    if ("layout/ugc_content_add_dialog_0".equals(tag)) {
                        return new UgcContentAddDialogBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ugc_content_add_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_UGCCONTENTIMAGELISTADD: {
                    if ("layout/ugc_content_image_list_add_0".equals(tag)) {
                        return new UgcContentImageListAddBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ugc_content_image_list_add is invalid. Received: " + tag);
                }
                case  LAYOUT_UGCCONTENTIMAGELISTITEM: {
                    if ("layout/ugc_content_image_list_item_0".equals(tag)) {
                        return new UgcContentImageListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ugc_content_image_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_UGCCONTENTLINKLISTITEM: {
                    if ("layout/ugc_content_link_list_item_0".equals(tag)) {
                        return new UgcContentLinkListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ugc_content_link_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_UGCCONTENTTOPICLISTITEM: {
                    if ("layout/ugc_content_topic_list_item_0".equals(tag)) {
                        return new UgcContentTopicListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ugc_content_topic_list_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
                             int layoutId) {
        // A null or empty array yields null before any lookup.
        if(view == null || view.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // For a known layout only the first view's tag is checked, and even then the method
        // returns null, so the array form never produces a binding.
        if(localizedLayoutId > 0) {
            final Object tag = view[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // A null map result becomes 0 here instead of being unboxed; for example
        // "layout/ugc_content_activity_0" gives R.layout.ugc_content_activity, which layoutIds
        // turns into index 1.
        Integer tmpVal = LayoutTags.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }
    public abstract static class LayoutTags {
        /**
         * The map is filled when LayoutTags is first touched. Its keys are the same tag strings
         * the switch accepts, so getLayoutId and getDataBinder agree on all six layouts.
         */
        public static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(6);
        static {
            tagToLayoutId.put("layout/ugc_content_activity_0", R.layout.ugc_content_activity);
            tagToLayoutId.put("layout/ugc_content_add_dialog_0", R.layout.ugc_content_add_dialog);
            tagToLayoutId.put("layout/ugc_content_image_list_add_0", R.layout.ugc_content_image_list_add);
            tagToLayoutId.put("layout/ugc_content_image_list_item_0", R.layout.ugc_content_image_list_item);
            tagToLayoutId.put("layout/ugc_content_link_list_item_0", R.layout.ugc_content_link_list_item);
            tagToLayoutId.put("layout/ugc_content_topic_list_item_0", R.layout.ugc_content_topic_list_item);
        }
    }
}

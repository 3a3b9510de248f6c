/*
 * Copies the "image_list" value for a UGCEditActivity into its selectedImages field by asking each
 * parser registered with RouterCore to read it.
 */
package com.lanrelia.verse.ugc.impl;

import androidx.annotation.Keep;

import java.util.ArrayList;

import router.RouterCore;

import routeritem.AutowiredItem;

import routerparser.AutowiredParser;

@Keep
public class UGCEditActivity__TheRouter__Autowired {
    public static final String TAG = "Created by jdoe, and APT Version is 1.2.2-rc6.";
    public static final String THEROUTER_APT_VERSION = "1.2.2-rc6";

    public static void autowiredInject(Object target) {
        // Any other target type is ignored.
        if (target instanceof UGCEditActivity) {
            UGCEditActivity realTarget = (UGCEditActivity) target;
            // The loop does not stop at a hit, so when several parsers return a list, the last
            // non-null one is kept.
            for (AutowiredParser autoInject : RouterCore.getAutowiredParsers()) {
                try {
                    ArrayList<String> imageList = (ArrayList<String>) autoInject.parse("java.util.ArrayList<java.lang.String>", realTarget, new AutowiredItem("java.util.ArrayList<java.lang.String>", "image_list", 0, "", "com.lanrelia.verse.ugc.impl.UGCEditActivity", "imageList", false, "No desc."));
                    if (imageList != null) {
                        realTarget.selectedImages = imageList;
                    }
                } catch (Exception e) {
                    if (RouterCore.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

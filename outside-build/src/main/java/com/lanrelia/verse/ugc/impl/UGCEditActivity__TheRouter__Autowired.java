package com.lanrelia.verse.ugc.impl;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.LinkedList;

import l10.i_2;

import p10.b_2;

import s10.a_2;

@Keep
public class UGCEditActivity__TheRouter__Autowired {
    public static final String TAG = "Created by jdoe, and APT Version is 1.2.2-rc6.";
    public static final String THEROUTER_APT_VERSION = "1.2.2-rc6";

    /**
     * Targets of any other type are ignored.
     */
    public static void autowiredInject(Object target) {
        if (target instanceof UGCEditActivity) {
            UGCEditActivity realTarget = (UGCEditActivity) target;
            // Every injector in the list is tried in order. A later non-null result overwrites an
            // earlier one.
            for (a_2 autoInject : (LinkedList<a_2>) i_2.i()) {
                try {
                    // The value is requested under the key "image_list" as an ArrayList<String>.
                    // The flag marks it as not required.
                    ArrayList<String> imageList = (ArrayList<String>) autoInject.a("java.util.ArrayList<java.lang.String>", realTarget, new b_2("java.util.ArrayList<java.lang.String>", "image_list", 0, "", "com.lanrelia.verse.ugc.impl.UGCEditActivity", "imageList", false, "No desc."));
                    // A null result leaves the existing selectedImages value unchanged.
                    if (imageList != null) {
                        realTarget.selectedImages = imageList;
                    }
                } catch (Exception e) {
                    if (i_2.p()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

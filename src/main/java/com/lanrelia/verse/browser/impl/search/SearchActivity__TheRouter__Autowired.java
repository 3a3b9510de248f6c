/*
 * Fills a SearchActivity's fields from route data. For each parser registered with RouterCore, it
 * asks for the string values keyed search_from and search_text and stores any non-null result in
 * searchFrom and searchText. Parsers run in list order, so a later parser's non-null value
 * overwrites an earlier one.
 */
package com.lanrelia.verse.browser.impl.search;

import androidx.annotation.Keep;

import java.util.LinkedList;

import router.RouterCore;

import routeritem.AutowiredItem;

import routerparser.AutowiredParser;

@Keep
public class SearchActivity__TheRouter__Autowired {

    public static final String THEROUTER_APT_VERSION = "1.2.2-rc6";
    public static final String TAG = "Created by routerbot, and APT Version is " + THEROUTER_APT_VERSION + '.';

	public static void autowiredInject(Object target) {
		// Any target that is not a SearchActivity is ignored without error.
		if (target instanceof SearchActivity) {
			SearchActivity vTarget = (SearchActivity) target;
			LinkedList<AutowiredParser> autowiredDoneService = RouterCore.getAutowiredParsers();
			Object finalValue;
			for (AutowiredParser service : autowiredDoneService) {
				try {
					// Autowired for string:search_from
					finalValue = (String) service.parse("java.lang.String", vTarget, new AutowiredItem("java.lang.String", "search_from", 0, "", "com.lanrelia.verse.browser.impl.search.SearchActivity", "searchFrom", false, "No desc."));
					// A null parse result leaves the field's current value as it was.
					if (null != finalValue) {
						vTarget.searchFrom = (String) finalValue;
					}
				} catch (Exception e) {
					// A failure for one field is swallowed and printed only in debug mode, so the
					// other field and later parsers still run.
					if (RouterCore.isDebug()) e.printStackTrace();
				}
				try {
					// Autowired for string:search_text
					finalValue = (String) service.parse("java.lang.String", vTarget, new AutowiredItem("java.lang.String", "search_text", 0, "", "com.lanrelia.verse.browser.impl.search.SearchActivity", "searchText", false, "No desc."));
					if (null != finalValue) {
						vTarget.searchText = (String) finalValue;
					}
				} catch (Exception e) {
					if (RouterCore.isDebug()) e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Holds two fixed tables keyed by integer id that callers read to get display names.
 */
package com.lanrelia.verse.browser.browser.entity

/**
 * Display names of YouTube's video category ids and of the server's resource types.
 */
object CategoryMaps {
    /**
     * Ids not listed here, such as 3, have no name, and looking them up in the returned map gives
     * null.
     */
    private val youtube = mapOf(
        1 to "Film & Animation", 2 to "Autos & Vehicles", 10 to "Music", 15 to "Pets & Animals",
        17 to "Sports", 19 to "Travel & Events", 20 to "Gaming", 22 to "People & Blogs",
        23 to "Comedy", 24 to "Entertainment", 25 to "News & Politics", 26 to "Howto & Style",
        27 to "Education", 28 to "Science & Technology", 29 to "Nonprofits & Activism"
    )
    private val resource = mapOf(1 to "Resource Circle", 2 to "Webmaster", 3 to "YouTube")

    /**
     * Each call returns the same map, which callers cannot change through the Map interface.
     */
    fun youtubeCategories(): Map<Int, String> = youtube

    fun resourceTypes(): Map<Int, String> = resource
}

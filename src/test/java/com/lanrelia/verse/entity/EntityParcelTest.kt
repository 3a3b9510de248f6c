/*
 * Checks that several parcelable entities come back equal after a Parcel round trip, and checks
 * derived values of ServerVideoRes. roundTrip is the shared path: it writes, rewinds and reads
 * with the type's CREATOR. It then asserts that reading consumed every byte written. Many fields
 * are set to null to check that nullable values are written and read in matching order.
 */
package com.lanrelia.verse.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jaldevel.drive.embedded.player.video.model.AISubtitleListData
import com.jaldevel.drive.embedded.player.video.model.AISubtitleListDataList
import com.lanrelia.verse.browser.browser.entity.EpisodesResponse
import com.lanrelia.verse.browser.browser.entity.ServerVideoRes
import com.lanrelia.verse.browser.browser.entity.Thumbs
import com.lanrelia.verse.history.db.entity.ViewingHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntityParcelTest {

    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Writing leaves the position at the end, so reading must start again from 0.
        parcel.setDataPosition(0)
        // A read that stops short of dataSize means reading and writing disagree on fields, even
        // when the result compares equal.
        return creator.createFromParcel(parcel).also { assertEquals(parcel.dataSize(), parcel.dataPosition()) }
    }

    @Test
    fun serverVideoResKeepsAbsentParts() {
        // resourceInfo is left at its default, which the test expects to be non-null.
        val res = ServerVideoRes(from = 3, shareInfo = null, shareUser = null)
        res.resourceInfo!!.name = "clip.mp4"
        val back = roundTrip(res, ServerVideoRes.CREATOR)
        assertEquals(res, back)
        assertNull(back.shareInfo)
        assertNull(back.shareUser)
        // The title is expected with .m3u8 in place of the stored .mp4 ending.
        assertEquals("clip.m3u8", back.getResourceTitle())
    }

    @Test
    fun serverVideoResCategoryAndEpisodes() {
        // By youtubeInfo, category 10 gives Music, shorts status 1 gives Shorts and an unmapped id
        // gives empty. By resourceInfo with type 2, adult 1 gives NSFW and otherwise Webmaster.
        assertEquals("Music", ServerVideoRes(from = 3, youtubeInfo = ServerVideoRes.YoutubeInfo(categoryId = 10)).category)
        assertEquals("Shorts", ServerVideoRes(from = 3, youtubeInfo = ServerVideoRes.YoutubeInfo(shortsStatus = 1)).category)
        assertEquals("", ServerVideoRes(from = 3, youtubeInfo = ServerVideoRes.YoutubeInfo(categoryId = 999)).category)
        assertEquals("NSFW", ServerVideoRes(resourceInfo = ServerVideoRes.ResourceInfo(adult = 1, type = 2)).category)
        assertEquals("Webmaster", ServerVideoRes(resourceInfo = ServerVideoRes.ResourceInfo(type = 2)).category)

        // isDir 1 is what makes this item a series.
        val series = ServerVideoRes(resourceInfo = ServerVideoRes.ResourceInfo(isDir = 1, name = "show"))
        val episodes = series.assembleEpisodeList(
            mutableListOf(EpisodesResponse.EpisodeItem(serverFilename = "show 0012.mp4", thumbs = Thumbs(url3 = "t"), fsId = 5))
        )
        assertTrue(series.isTvSeries)
        // The episode number comes from the file name with leading zeros dropped, so 0012 becomes
        // 12. Thumbnail and fsId carry over, and an episode is not itself a series.
        assertEquals("12", episodes.single().resourceInfo!!.seriesEpisode)
        assertEquals("t", episodes.single().getResourceThumbnail())
        assertEquals(5L, episodes.single().shareInfo!!.fsId)
        assertTrue(!episodes.single().isTvSeries)
    }

    @Test
    fun subtitleListAndViewingHistoryNullableFields() {
        val list = AISubtitleListData(
            listOf(AISubtitleListDataList("en", 2, true, "English"), AISubtitleListDataList("fr", 0, false)), "m", "f"
        )
        assertEquals(list, roundTrip(list, AISubtitleListData.CREATOR))
        // The JSON has no display text, and after the round trip it must read as empty.
        val parsed = Gson().fromJson("""{"lang":"de","convert_record":1,"isconvert":true}""", AISubtitleListDataList::class.java)
        assertEquals("", roundTrip(parsed, AISubtitleListDataList.CREATOR).showText)

        // Nulls in several positions check that each nullable field is written and read in step.
        val history = ViewingHistory(1, "u", "t", null, null, null, 9L, null, 120000L, null, 50, 3L, 0, 1)
        assertEquals(history, roundTrip(history, ViewingHistory.CREATOR))
    }
}

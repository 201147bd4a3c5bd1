/*
 * Runs the message and rating calls of ApiClient.api against what StandIn answers, checking that
 * the state one call changes shows up in the next call.
 */
package com.example.pfadfinderplus.data.api

import com.example.pfadfinderplus.freshProcess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Before fun setUp() = freshProcess()

    @Test
    fun messagesAndRatingsRoundTrip() = runBlocking {
        // Messages are listed in the order they were added.
        StandIn.messages += StandIn.Message(7, "Willkommen", "Viel Spaß beim Spielen!")
        StandIn.messages += StandIn.Message(8, "Neu", "Ein neues Abenteuer ist da.")

        val listed = ApiClient.api.listMessages(ListMessagesRequest())
        assertEquals(listOf(7, 8), listed.messages!!.map { it.id })
        assertEquals("Willkommen", listed.messages!![0].subject)

        // markRead reports ok, and message 7 then drops out of the listing, so only unread
        // messages are listed.
        assertEquals(true, ApiClient.api.markRead(MarkReadRequest(ids = listOf(7))).ok)
        assertEquals(listOf(8), ApiClient.api.listMessages(ListMessagesRequest()).messages!!.map { it.id })

        ApiClient.api.submitRating(SubmitRatingRequest(gwr_number = "GWR-00001", player_names = listOf("Anna"),
            symbol = "compass", stars = 4, comment = "Toll"))
        // The submitted rating is the only one for this code, and the summary starts with the
        // rating count.
        val ratings = ApiClient.api.listRatings(ListRatingsRequest(gwr_number = "GWR-00001"))
        assertEquals(1, ratings.ratings!!.size)
        assertEquals("compass", ratings.ratings!![0].symbol)
        assertEquals(4, ratings.ratings!![0].stars)
        assertTrue(ratings.summary!!.startsWith("1 Bewertungen"))
    }
}

/*
 * Maps the backend's PHP scripts to suspend functions that Retrofit turns into HTTP calls, sending
 * each request object as the body and parsing the reply into the matching response type. Relative
 * paths resolve against the base URL of the Retrofit instance that builds this interface.
 */
package com.example.pfadfinderplus.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit interface for the Pfadfinder+ web backend.
 */
interface PfadfinderApi {

    @POST("auth.php")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    /**
     * Shares auth.php with login; RegisterRequest's default action field marks this call as a
     * registration.
     */
    @POST("auth.php")
    suspend fun register(@Body body: RegisterRequest): AuthResponse

    @POST("adventures.php")
    suspend fun getAdventure(@Body body: GetAdventureRequest): AdventureResponse

    @POST("completions.php")
    suspend fun submitCompletion(@Body body: SubmitCompletionRequest): SubmitResponse

    @POST("messages.php")
    suspend fun listMessages(@Body body: ListMessagesRequest): MessagesResponse

    @POST("messages.php")
    suspend fun markRead(@Body body: MarkReadRequest): SubmitResponse

    @POST("ratings.php")
    suspend fun listRatings(@Body body: ListRatingsRequest): RatingsResponse

    @POST("ratings.php")
    suspend fun submitRating(@Body body: SubmitRatingRequest): SubmitResponse

    // Absolute URL: served outside the API base path
    @GET("https://app-host.example/pfadfinderplus/get_playtime.php")
    suspend fun getPlaytime(): PlaytimeResponse
}

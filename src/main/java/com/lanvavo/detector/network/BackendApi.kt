/*
 * Declares the app's HTTP client for the backend as a Retrofit interface, where each suspend
 * method stands for one endpoint. Retrofit builds the request from the method's annotations: verb,
 * relative path, query, path and header parameters, and a body encoded by the configured
 * converter. The response body is decoded into the declared type, and for these body-returning
 * suspend methods a non-2xx status is thrown as an HttpException. The interface keeps no state, so
 * every protected call must be handed its Authorization value on each call.
 */
package com.lanvavo.detector.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface BackendApi {

    @POST("api/register")
    suspend fun register(@Body body: RegisterRequest): RegisterResponse

    @GET("api/health")
    suspend fun health(): HealthResponse

    /**
     * A null Authorization argument makes Retrofit leave the header out entirely. A non-null value
     * is sent exactly as passed, so the caller must include any scheme prefix.
     */
    @POST("api/user-alert")
    suspend fun postUserAlert(
        @Header("Authorization") bearer: String?,
        @Body body: UserAlertRequest
    ): UserAlertResponse

    /**
     * A null region leaves the query parameter off the URL rather than sending an empty value.
     */
    @GET("api/alerts/pending")
    suspend fun getPendingAlerts(
        @Header("Authorization") bearer: String?,
        @Query("region") region: String? = null
    ): AlertsResponse

    @POST("api/alerts/ack")
    suspend fun ackAlerts(
        @Header("Authorization") bearer: String?,
        @Body body: AckRequest
    ): GenericOk

    /**
     * The radius default of 8000 is filled in by Kotlin at the call site, so the parameter is
     * always sent. Unlike aiShelters, this request carries no Authorization header.
     */
    @GET("api/shelters")
    suspend fun getShelters(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("radius") radius: Int = 8000
    ): SheltersResponse

    @POST("api/shelters/ai")
    suspend fun aiShelters(
        @Header("Authorization") bearer: String?,
        @Body body: ShelterAiRequest
    ): SheltersResponse

    @GET("api/account/settings")
    suspend fun getAccountSettings(@Header("Authorization") bearer: String?): SettingsResponse

    @PUT("api/account/settings")
    suspend fun putAccountSettings(
        @Header("Authorization") bearer: String?,
        @Body body: SettingsRequest
    ): GenericOk

    @Multipart
    @POST("api/upload")
    suspend fun upload(
        @Header("Authorization") bearer: String?,
        @Part file: MultipartBody.Part
    ): UploadResponse

    /**
     * When omitted, since is sent as 0 and channel as "general", so a bare call fetches the
     * general channel from the start.
     */
    @GET("api/chat")
    suspend fun getChat(
        @Header("Authorization") bearer: String?,
        @Query("since") since: Long = 0,
        @Query("channel") channel: String = "general"
    ): ChatResponse

    @POST("api/chat")
    suspend fun sendChat(
        @Header("Authorization") bearer: String?,
        @Body body: SendChatRequest
    ): SendChatResponse

    /**
     * This differs from getPendingAlerts by taking no Authorization header and by adding a since
     * cursor with a default of 0.
     */
    @GET("api/alerts")
    suspend fun getAlerts(@Query("since") since: Long = 0, @Query("region") region: String? = null): AlertsResponse

    @GET("api/version")
    suspend fun getVersion(): VersionResponse

    @GET("api/auth/me")
    suspend fun authMe(@Header("Authorization") bearer: String?): AccountResponse

    @POST("api/auth/register")
    suspend fun authRegister(@Body body: AuthRequest): AccountResponse

    @POST("api/auth/login")
    suspend fun authLogin(@Body body: AuthRequest): AccountResponse

    @PUT("api/profile")
    suspend fun updateProfile(@Header("Authorization") bearer: String?, @Body body: ProfileRequest): ProfileResponse

    @POST("api/reactor")
    suspend fun postReactor(@Header("Authorization") bearer: String?, @Body body: ReactorRequest): GenericOk

    @GET("api/reactor/active")
    suspend fun getReactorActive(): ReactorActiveResponse

    @GET("api/donations")
    suspend fun getDonations(): DonationsResponse

    @POST("api/support")
    suspend fun submitSupport(@Header("Authorization") bearer: String?, @Body body: SupportRequest): GenericOk

    @GET("api/online")
    suspend fun getOnline(): OnlineResponse

    @POST("api/reporter/apply")
    suspend fun reporterApply(@Header("Authorization") bearer: String?, @Body body: ReporterApplyRequest): ReporterStatusResponse

    @GET("api/reporter/status")
    suspend fun reporterStatus(@Header("Authorization") bearer: String?): ReporterStatusResponse

    @POST("api/ai/aircraft")
    suspend fun analyzeAircraft(@Header("Authorization") bearer: String?, @Body body: AiRequest): AiResponse

    /**
     * The Long id is written into the path in decimal, so id 42 gives "api/chat/42/delete". This
     * POST and reportMessage send no body.
     */
    @POST("api/chat/{id}/delete")
    suspend fun deleteChatMessage(@Header("Authorization") bearer: String?, @Path("id") id: Long): GenericOk

    @POST("api/chat/{id}/report")
    suspend fun reportMessage(@Header("Authorization") bearer: String?, @Path("id") id: Long): GenericOk

    @GET("api/admin/accounts")
    suspend fun adminAccounts(@Header("Authorization") bearer: String?): AdminAccountsResponse

    /**
     * Omitting status sends "pending", so by default this lists only reporters with that status.
     */
    @GET("api/admin/reporters")
    suspend fun adminReporters(@Header("Authorization") bearer: String?, @Query("status") status: String = "pending"): AdminReportersResponse

    @POST("api/admin/reporter/approve")
    suspend fun adminApproveReporter(@Header("Authorization") bearer: String?, @Body body: AccountIdRequest): GenericOk

    @POST("api/admin/reporter/reject")
    suspend fun adminRejectReporter(@Header("Authorization") bearer: String?, @Body body: AccountIdRequest): GenericOk

    @POST("api/admin/account/role")
    suspend fun adminSetRole(@Header("Authorization") bearer: String?, @Body body: RoleRequest): GenericOk

    @POST("api/admin/account/ban")
    suspend fun adminBanAccount(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    @POST("api/admin/account/unban")
    suspend fun adminUnbanAccount(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    @POST("api/admin/account/delete")
    suspend fun adminDeleteAccount(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    @GET("api/admin/support")
    suspend fun adminSupport(@Header("Authorization") bearer: String?): SupportListResponse

    /**
     * The id is placed into the path, so resolving support request 7 posts to
     * "api/admin/support/7/resolve" with no body.
     */
    @POST("api/admin/support/{id}/resolve")
    suspend fun adminResolveSupport(@Header("Authorization") bearer: String?, @Path("id") id: Long): GenericOk

    /** action "close" saves the reply and closes the request; "reply" leaves it open. */
    @POST("api/admin/support/{id}/reply")
    suspend fun adminSupportReply(@Header("Authorization") bearer: String?, @Path("id") id: Long, @Body body: SupportReplyRequest): GenericOk

    @GET("api/admin/reports")
    suspend fun adminReports(@Header("Authorization") bearer: String?): AdminReportsResponse

    @GET("api/admin/alerts")
    suspend fun adminAlerts(@Header("Authorization") bearer: String?): AdminAlertsResponse

    @POST("api/admin/message/hide")
    suspend fun adminHideMessage(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    @POST("api/admin/message/unhide")
    suspend fun adminUnhideMessage(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    @POST("api/admin/alert/hide")
    suspend fun adminHideAlert(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    /** Sets the alert's hidden flag, and its merged_into when given. */
    @PATCH("api/admin/alert")
    suspend fun adminPatchAlert(@Header("Authorization") bearer: String?, @Body body: AlertPatchRequest): GenericOk

    @POST("api/admin/alert/delete")
    suspend fun adminDeleteAlert(@Header("Authorization") bearer: String?, @Body body: IdRequest): GenericOk

    /**
     * This uses the same "api/admin/alert" path as adminPatchAlert, and only the HTTP verb
     * separates creating an alert from patching one.
     */
    @POST("api/admin/alert")
    suspend fun adminCreateAlert(@Header("Authorization") bearer: String?, @Body body: AdminCreateAlertRequest): GenericOk

    /**
     * This POST has no body, so only the Authorization header travels with it.
     */
    @POST("api/admin/dedup")
    suspend fun adminDedup(@Header("Authorization") bearer: String?): GenericOk

    @GET("api/admin/moderation")
    suspend fun adminGetModeration(@Header("Authorization") bearer: String?): ModerationResponse

    /**
     * The reply is decoded into the same ModerationResponse type as the GET on this path.
     */
    @POST("api/admin/moderation")
    suspend fun adminSetModeration(@Header("Authorization") bearer: String?, @Body body: ModerationRequest): ModerationResponse

    /**
     * This is a separate endpoint from adminBanAccount: it uses a different path and takes a
     * BanRequest instead of an IdRequest.
     */
    @POST("api/admin/ban")
    suspend fun adminBan(@Header("Authorization") bearer: String?, @Body body: BanRequest): GenericOk
}

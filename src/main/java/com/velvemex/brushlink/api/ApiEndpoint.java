/*
 * Declares the backend's HTTP calls as a Retrofit interface and hands out implementations of it.
 * Each method returns a coroutine Deferred of a typed response. Most calls pass the session's
 * access token as the access_token query parameter, while passwords, invitation identifiers,
 * reward offer ids and the guardian address go in a form-encoded body. The nested Companion gets
 * the active region from App and maps it to a base URL with ApiUrls. It then builds or reuses one
 * Retrofit implementation per base URL, using the OkHttp client from HttpClientFactory and the
 * app's Gson for JSON.
 */
package com.velvemex.brushlink.api;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.api.entities.LocalUserProfile;
import com.velvemex.brushlink.api.requests.BrushingSessionsRequest;
import com.velvemex.brushlink.api.requests.SetBrushingPlanRequest;
import com.velvemex.brushlink.api.responses.AcceptInvitationResponse;
import com.velvemex.brushlink.api.responses.AddBrushingSessionsResponse;
import com.velvemex.brushlink.api.responses.AnglesResponse;
import com.velvemex.brushlink.api.responses.BrushingPlanResponse;
import com.velvemex.brushlink.api.responses.ChangePasswordResponse;
import com.velvemex.brushlink.api.responses.CheckConnectionResponse;
import com.velvemex.brushlink.api.responses.ChildAuthorizationStateResponse;
import com.velvemex.brushlink.api.responses.DeclineInvitationResponse;
import com.velvemex.brushlink.api.responses.DentistResponse;
import com.velvemex.brushlink.api.responses.ForgottenPasswordResponse;
import com.velvemex.brushlink.api.responses.InsuranceRewardsResponse;
import com.velvemex.brushlink.api.responses.LoginResponse;
import com.velvemex.brushlink.api.responses.LogoutResponse;
import com.velvemex.brushlink.api.responses.PendingInvitationResponse;
import com.velvemex.brushlink.api.responses.ProfileResponse;
import com.velvemex.brushlink.api.responses.RedeemRewardResponse;
import com.velvemex.brushlink.api.responses.RewardsResponse;
import com.velvemex.brushlink.api.responses.SaveProfileResponse;
import com.velvemex.brushlink.api.responses.SendChildAuthorizationEmailResponse;
import com.velvemex.brushlink.api.responses.SetBatteryLevelResponse;
import com.velvemex.brushlink.api.responses.SetBrushingPlanResponse;
import com.velvemex.brushlink.api.responses.SetCompanyIdResponse;
import com.velvemex.brushlink.api.responses.SetCustomIdResponse;
import com.velvemex.brushlink.api.responses.SetPairedDeviceResponse;
import com.velvemex.brushlink.api.responses.SetupResponse;
import com.velvemex.brushlink.api.responses.UpdateDeviceTokenResponse;
import com.velvemex.brushlink.api.responses.UpdatesListResponse;
import com.velvemex.brushlink.api.serializers.GsonFactory;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import java.util.HashMap;

import kotlinx.coroutines.Deferred;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiEndpoint {

    /**
     * Interface fields are implicitly public static final, so Java callers reach the singleton as
     * ApiEndpoint.COMPANION; reading it first loads Companion, whose static block creates INSTANCE
     * and the cache.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The token travels in the URL query, so the request has no body; with the Kotlin coroutine
     * adapter, awaiting the Deferred throws retrofit2.HttpException for a non-2xx reply.
     */
    @POST("users/logout")
    Deferred<LogoutResponse> logout(
            @Query("access_token")
            String accessToken);

    @POST("users/set_battery_level")
    Deferred<SetBatteryLevelResponse> setBatteryLevel(
            @Query("access_token")
            String accessToken,
            @Query("battery_level")
            int batteryLevel);

    /**
     * The profile object is the JSON request body, written by the Gson converter that
     * createEndpoint installs; only the token goes in the URL.
     */
    @POST("users/save_profile")
    Deferred<SaveProfileResponse> saveProfile(
            @Query("access_token") String accessToken,
            @Body LocalUserProfile localUserProfile);

    /**
     * Same shape as saveProfile: token in the query, request object serialized to JSON as the
     * body.
     */
    @POST("users/add_brushing_sessions")
    Deferred<AddBrushingSessionsResponse> addBrushingSessions(
            @Query("access_token") String accessToken,
            @Body BrushingSessionsRequest request);

    @POST("users/set_current_brushing_plan")
    Deferred<SetBrushingPlanResponse> setCurrentBrushingPlan(
            @Query("access_token") String accessToken,
            @Body SetBrushingPlanRequest request);

    @POST("users/set_paired_device")
    Deferred<SetPairedDeviceResponse> setPairedDevice(
            @Query("access_token") String accessToken,
            @Query("serial_number") String serialNumber);

    @POST("users/change_password")
    @FormUrlEncoded
    Deferred<ChangePasswordResponse> changePassword(
            @Query("access_token") String accessToken,
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword);

    /**
     * Only the password is a form field; serial number, email, platform and device token are query
     * values, and Retrofit leaves out any query parameter passed as null, so a null device token
     * just drops that key.
     */
    @POST("users/login")
    @FormUrlEncoded
    Deferred<LoginResponse> login(
            @Query("serial_number") String serialNumber,
            @Query("email") String email,
            @Field("password") String password,
            @Query("platform") String platform,
            @Query("device_token") String deviceToken);

    /**
     * Same split as login, with brushlink_number added; like login, it sends no access token.
     */
    @POST("users/setup")
    @FormUrlEncoded
    Deferred<SetupResponse> setupUser(
            @Query("serial_number") String serialNumber,
            @Query("brushlink_number") String brushlinkNumber,
            @Query("email") String email,
            @Field("password") String password,
            @Query("platform") String platform,
            @Query("device_token") String deviceToken);

    @POST("users/forgot_password")
    Deferred<ForgottenPasswordResponse> forgotPassword(
            @Query("email")
            String email);

    @POST("rewards/redeem")
    @FormUrlEncoded
    Deferred<RedeemRewardResponse> redeemReward(
            @Query("access_token") String accessToken,
            @Field("reward_offer_id") int rewardOfferId);

    @POST("users/set_company_id")
    Deferred<SetCompanyIdResponse> setCompanyId(
            @Query("access_token") String accessToken,
            @Query("company_id") String companyId);

    @POST("users/update_device_token")
    Deferred<UpdateDeviceTokenResponse> updateDeviceToken(
            @Query("access_token") String accessToken,
            @Query("platform") String platform,
            @Query("device_token") String deviceToken);

    @GET("users/get_current_dentist")
    Deferred<DentistResponse> getCurrentDentist(
            @Query("access_token")
            String accessToken);

    @POST("users/set_custom_id")
    Deferred<SetCustomIdResponse> setCustomId(
            @Query("access_token")
            String accessToken,
            @Query("custom_id")
            String customId);

    /**
     * The path has no underscores, unlike its neighbours; Retrofit sends it exactly as written,
     * relative to the base URL.
     */
    @GET("users/getcurrentbrushingplan")
    Deferred<BrushingPlanResponse> getCurrentBrushingPlan(
            @Query("access_token")
            String accessToken);

    /**
     * identifier is a form field; declineInvitation below takes the same field on its own path.
     */
    @POST("users/accept_invitation")
    @FormUrlEncoded
    Deferred<AcceptInvitationResponse> acceptInvitation(
            @Query("access_token")
            String accessToken,
            @Field(value = "identifier")
            String identifier);

    @GET("users/get_angles")
    Deferred<AnglesResponse> getAngles(
            @Query("access_token")
            String accessToken);

    @POST("users/decline_invitation")
    @FormUrlEncoded
    Deferred<DeclineInvitationResponse> declineInvitation(
            @Query("access_token")
            String accessToken,
            @Field(value = "identifier")
            String identifier);

    @GET("users/check_for_pending_invitation")
    Deferred<PendingInvitationResponse> checkForPendingInvitation(
            @Query("access_token")
            String accessToken);

    @POST("users/send_child_authorization_email")
    @FormUrlEncoded
    Deferred<SendChildAuthorizationEmailResponse> sendChildAuthorizationEmail(
            @Query("access_token")
            String accessToken,
            @Field(value = "guardian_email_address")
            String guardianEmailAddress);

    @GET("users/profile")
    Deferred<ProfileResponse> getProfile(
            @Query("access_token")
            String accessToken);

    @GET("users/check_connection")
    Deferred<CheckConnectionResponse> checkConnection(
            @Query("access_token")
            String accessToken);

    /**
     * rewards/list parses into InsuranceRewardsResponse, while rewards/new_list below parses into
     * RewardsResponse, so the two calls return distinct types.
     */
    @GET("rewards/list")
    Deferred<InsuranceRewardsResponse> getInsuranceRewards(
            @Query("access_token")
            String accessToken);

    @GET("rewards/new_list")
    Deferred<RewardsResponse> getRewards(
            @Query("access_token")
            String accessToken);

    @GET("updates/list")
    Deferred<UpdatesListResponse> getUpdatesList(
            @Query("access_token")
            String accessToken);

    @GET("users/get_child_authorization_state")
    Deferred<ChildAuthorizationStateResponse> getChildAuthorizationState(
            @Query("access_token")
            String accessToken);

    /**
     * Holds the per-base-URL endpoint cache; all access goes through the static INSTANCE.
     */
    final class Companion {

        static final Companion INSTANCE;
        /**
         * Keyed by base URL string, filled only by getEndpoint and never emptied by this class.
         */
        private static final HashMap<String, ApiEndpoint> endpointCache;

        private Companion() {

        }

        /**
         * An unknown region id throws AssertionError from ApiUrls before anything is cached. A
         * successful build is kept for the life of the process, under its base URL, so a changed
         * brushlink.api.url gets its own endpoint.
         */
        public final ApiEndpoint getEndpoint(String regionId) {
            // The URL is resolved before the lookup, so the cache key follows any
            // brushlink.api.url override; with the override set, "uk" and "us" both map to that
            // one URL and share a single endpoint.
            String baseUrl = ApiUrls.baseUrlForRegion(regionId);
            ApiEndpoint endpoint = endpointCache.get(baseUrl);
            if (endpoint == null) {
                // A miss builds a new Retrofit implementation with its own OkHttpClient and stores
                // it before returning.
                endpoint = createEndpoint(regionId);
                endpointCache.put(baseUrl, endpoint);
            }

            return endpoint;
        }

        /**
         * The region key is taken from App.getActiveRegionId(); a null value throws AssertionError.
         */
        public final ApiEndpoint getCurrentEndpoint() {
            // Read on every call, so switching the active region returns that region's cached or
            // newly built endpoint.
            String regionId = App.getInstance().getActiveRegionId();
            if (regionId == null) {
                throw new AssertionError("regionId is null");
            } else {
                return this.getEndpoint(regionId);
            }
        }

        private ApiEndpoint createEndpoint(String regionId) {
            // Resolves the base URL again from the region. The coroutine call adapter lets the
            // interface methods return Deferred, and the Gson converter, built from GsonFactory's
            // Gson, writes @Body objects and reads every response.
            return (new Retrofit.Builder()).client(HttpClientFactory.createClient()).baseUrl(ApiUrls.baseUrlForRegion(regionId)).addCallAdapterFactory(CoroutineCallAdapterFactory.Companion.create()).addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson())).build().create(ApiEndpoint.class);
        }

        static {
            // Both statics are set in one static block, so the cache exists before getEndpoint can
            // be reached through INSTANCE.
            INSTANCE = new Companion();
            endpointCache = new HashMap<>();
        }
    }
}

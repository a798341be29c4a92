/*
 * Wraps each server call the app makes in a suspend function that returns a Result, so callers
 * branch on success or failure instead of catching exceptions. Most methods read the signed-in
 * user's access token from the App instance and pass it as the first argument to an endpoint on
 * ApiEndpoint.COMPANION.currentEndpoint. They then hand the awaited call to performApiRequest,
 * which runs it on the IO dispatcher and sorts the outcome into Success, a server-described HTTP
 * failure, a bare HTTP failure or a wrapped throwable. Only requestPasswordReminder, setupUser,
 * loginUser and finishLogout work without a stored token. finishLogout is the only call that picks
 * its endpoint by region instead of using the current one.
 */
package com.velvemex.brushlink.api

import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.entities.BrushingSession
import com.velvemex.brushlink.api.entities.LocalBrushingPlan
import com.velvemex.brushlink.api.entities.LocalUserProfile
import com.velvemex.brushlink.api.requests.BrushingSessionsRequest
import com.velvemex.brushlink.api.requests.SetBrushingPlanRequest
import com.velvemex.brushlink.api.responses.AcceptInvitationResponse
import com.velvemex.brushlink.api.responses.AddBrushingSessionsResponse
import com.velvemex.brushlink.api.responses.AnglesResponse
import com.velvemex.brushlink.api.responses.BrushingPlanResponse
import com.velvemex.brushlink.api.responses.ChangePasswordResponse
import com.velvemex.brushlink.api.responses.CheckConnectionResponse
import com.velvemex.brushlink.api.responses.ChildAuthorizationStateResponse
import com.velvemex.brushlink.api.responses.DeclineInvitationResponse
import com.velvemex.brushlink.api.responses.DentistResponse
import com.velvemex.brushlink.api.responses.ErrorResponse
import com.velvemex.brushlink.api.responses.ForgottenPasswordResponse
import com.velvemex.brushlink.api.responses.InsuranceRewardsResponse
import com.velvemex.brushlink.api.responses.LoginResponse
import com.velvemex.brushlink.api.responses.LogoutResponse
import com.velvemex.brushlink.api.responses.PendingInvitationResponse
import com.velvemex.brushlink.api.responses.ProfileResponse
import com.velvemex.brushlink.api.responses.RedeemRewardResponse
import com.velvemex.brushlink.api.responses.RewardsResponse
import com.velvemex.brushlink.api.responses.SaveProfileResponse
import com.velvemex.brushlink.api.responses.SendChildAuthorizationEmailResponse
import com.velvemex.brushlink.api.responses.SetBatteryLevelResponse
import com.velvemex.brushlink.api.responses.SetBrushingPlanResponse
import com.velvemex.brushlink.api.responses.SetCompanyIdResponse
import com.velvemex.brushlink.api.responses.SetCustomIdResponse
import com.velvemex.brushlink.api.responses.SetPairedDeviceResponse
import com.velvemex.brushlink.api.responses.SetupResponse
import com.velvemex.brushlink.api.responses.UpdateDeviceTokenResponse
import com.velvemex.brushlink.api.responses.UpdatesListResponse
import com.velvemex.brushlink.api.serializers.GsonFactory
import com.velvemex.brushlink.prefs.DevicePrefs
import com.google.gson.JsonParseException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Every call returns a Result instead of throwing. Calls that need a signed-in user check
 * App.accessToken first and return a CodedFailure (message, code 0) without touching the network
 * when it is null.
 */
object ApiManager {
    /**
     * Needs no access token, so it can run before anyone is signed in. The email is forwarded
     * unchecked, and a null email still produces a request.
     */
    suspend fun requestPasswordReminder(email: String?): Result<ForgottenPasswordResponse> = 
            performApiRequest {
                ApiEndpoint.COMPANION.currentEndpoint.forgotPassword(email).await()
            }

    /**
     * Like loginUser, it sends the literal platform tag "android" and the device token stored in
     * DevicePrefs, and it does not check for an access token.
     */
    suspend fun setupUser(serialNumber: String?, brushlinkNumber: String?, email: String?, password: String?): Result<SetupResponse> {
        // The device token is read on the caller's dispatcher, before performApiRequest switches
        // to IO, so the value sent is the one stored when this method was called.
        val storedDeviceToken = DevicePrefs.get(App.getInstance()).deviceToken
        return performApiRequest {
            ApiEndpoint.COMPANION.currentEndpoint.setupUser(
                    serialNumber,
                    brushlinkNumber,
                    email,
                    password,
                    "android",
                    storedDeviceToken
            ).await()
        }
    }

    /**
     * The serial number may be null; the device token sent is the one stored in DevicePrefs.
     */
    suspend fun loginUser(serialNumber: String?, email: String?, password: String?): Result<LoginResponse> {
        val storedDeviceToken = DevicePrefs.get(App.getInstance()).deviceToken
        return performApiRequest {
            ApiEndpoint.COMPANION.currentEndpoint.login(serialNumber, email, password, "android", storedDeviceToken).await()
        }
    }
    
    /**
     * The access token is passed as the first argument of the endpoint. When it is null, no
     * request is made and the failure message is returned as is.
     */
    suspend fun getProfile(): Result<ProfileResponse> =
            with (App.getInstance()) {
                // The token is read once from the App instance and bound to it, so this value is
                // used even if App.accessToken changes while the request runs. The elvis branch
                // below is taken only when the token is null, because performApiRequest never
                // returns null.
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getProfile(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Only the token is guarded here; a null profile is still passed to the endpoint.
     */
    suspend fun saveProfile(profile: LocalUserProfile?): Result<SaveProfileResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.saveProfile(it, profile).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Uses the same token guard as getProfile. The serial number is sent as given, null included.
     */
    suspend fun setPairedDevice(serialNumber: String?): Result<SetPairedDeviceResponse> =
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.setPairedDevice(it, serialNumber).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * A null plan is still wrapped and sent; the request object is built only when an access
     * token is present.
     */
    suspend fun setCurrentBrushingPlan(currentBrushingPlan: LocalBrushingPlan?): Result<SetBrushingPlanResponse> =
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.setCurrentBrushingPlan(
                                it, 
                                SetBrushingPlanRequest(currentBrushingPlan)
                        ).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Sends the device token the caller passes, not the one in DevicePrefs as setupUser and
     * loginUser do. This method does not write that token back to DevicePrefs.
     */
    suspend fun updateDeviceToken(deviceToken: String?): Result<UpdateDeviceTokenResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.updateDeviceToken(
                                it,
                                "android", 
                                deviceToken
                        ).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Uses the endpoint of the given region rather than the current one, and needs no stored
     * access token, so it works with the values the caller kept after local user state was cleared.
     */
    suspend fun finishLogout(regionId: String?, accessToken: String?): Result<LogoutResponse> = 
            performApiRequest {
                // The accessToken argument is not null-checked, so a null value still makes a
                // network request. getEndpoint(regionId) is evaluated inside the block, so it runs
                // on the IO dispatcher, and anything it throws becomes a ThrowableFailure.
                ApiEndpoint.COMPANION.getEndpoint(regionId).logout(accessToken).await()
            }
    
    /**
     * Both passwords are forwarded as given. If the server rejects the change, it comes back
     * through performApiRequest as a Failure, never as a thrown exception.
     */
    suspend fun changePassword(oldPassword: String?, newPassword: String?): Result<ChangePasswordResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.changePassword(it, oldPassword, newPassword).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * The email is forwarded as given, with only the token checked locally.
     */
    suspend fun sendChildAuthorizationEmail(email: String?): Result<SendChildAuthorizationEmailResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.sendChildAuthorizationEmail(it, email).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read with no arguments besides the token.
     */
    suspend fun getChildAuthorizationState(): Result<ChildAuthorizationStateResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getChildAuthorizationState(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * A Success here means the call completed with a 2xx status using the current token. A missing
     * token fails locally without contacting the server, and the CodedFailure code 0 tells that
     * case apart from network or HTTP failures.
     */
    suspend fun checkConnection(): Result<CheckConnectionResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.checkConnection(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read with no arguments besides the token.
     */
    suspend fun getAngles(): Result<AnglesResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getAngles(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read of the plan; setCurrentBrushingPlan is the matching write.
     */
    suspend fun getCurrentBrushingPlan(): Result<BrushingPlanResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getCurrentBrushingPlan(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read with no arguments besides the token.
     */
    suspend fun getCurrentDentist(): Result<DentistResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getCurrentDentist(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * The id is sent as given, null included; only the token is checked locally.
     */
    suspend fun setCompanyId(companyId: String?): Result<SetCompanyIdResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.setCompanyId(it, companyId).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * The id is sent as given, null included; only the token is checked locally.
     */
    suspend fun setCustomId(customId: String?): Result<SetCustomIdResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.setCustomId(it, customId).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read; the ids it yields are what acceptInvitation and declineInvitation take.
     */
    suspend fun checkForPendingInvitation(): Result<PendingInvitationResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.checkForPendingInvitation(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * The invitation id is not checked locally, so a null id still produces a request.
     */
    suspend fun acceptInvitation(invitationId: String?): Result<AcceptInvitationResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.acceptInvitation(it, invitationId).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Mirrors acceptInvitation with the same token guard and an unchecked id.
     */
    suspend fun declineInvitation(invitationId: String?): Result<DeclineInvitationResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.declineInvitation(it, invitationId).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * The percentage is passed through without clamping, so a value of 150 is sent as 150.
     */
    suspend fun setBatteryLevel(percentage: Int): Result<SetBatteryLevelResponse> =
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.setBatteryLevel(it, percentage).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * A null list is sent as a null field in the request rather than being rejected. The request
     * is built only after the access token check.
     */
    suspend fun addBrushingSessions(brushingSessions: List<BrushingSession>?): Result<AddBrushingSessionsResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    // The request is built on the caller's dispatcher, outside the IO block, and
                    // only after the token has been found non-null.
                    val request = BrushingSessionsRequest().apply { 
                        this.brushingSessions = brushingSessions
                    }
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.addBrushingSessions(it, request).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read with no arguments besides the token.
     */
    suspend fun listRewards(): Result<RewardsResponse> =
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getRewards(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read; it calls a separate endpoint from listRewards.
     */
    suspend fun listInsuranceRewards(): Result<InsuranceRewardsResponse> =
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getInsuranceRewards(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * The offer id is sent as given with the token, with no local check of its value.
     */
    suspend fun redeemReward(rewardOfferId: Int): Result<RedeemRewardResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.redeemReward(it, rewardOfferId).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Token-guarded read with no arguments besides the token.
     */
    suspend fun listUpdates(): Result<UpdatesListResponse> = 
            with (App.getInstance()) {
                accessToken?.let {
                    performApiRequest {
                        ApiEndpoint.COMPANION.currentEndpoint.getUpdatesList(it).await()
                    }
                } ?: Result.Failure.CodedFailure(null, "Access Token is empty", 0)
            }
    
    /**
     * Every caller in this object leaves the dispatcher at its default, so each request runs on
     * Dispatchers.IO and the caller resumes on its own context afterwards.
     */
    private suspend fun <T> performApiRequest(
            context: CoroutineDispatcher = Dispatchers.IO, 
            block: suspend () -> T
    ): Result<T> {
        try {
            // withContext suspends until the block finishes and returns its value. Any exception
            // thrown inside the block propagates out here to the catch clauses below.
            val response = withContext(context) {
                block()
            }
            // The awaited value is wrapped unchanged.
            return Result.Success(response)
        }
        catch (ex: CancellationException) {
            // This clause must stay ahead of the Throwable catch. Cancellation of the coroutine
            // arrives as this exception, and turning it into a ThrowableFailure would let the
            // caller carry on as if the request had merely failed. On the JVM, the coroutine
            // library's CancellationException is this same class.
            throw ex
        }
        catch (ex: HttpException) {
            // Client errors may carry a JSON error body from the server
            val errorResponse =
                    if (ex.code() in 400..499) {
                        // Only 4xx statuses are parsed. For example, a 401 whose body parses as
                        // ErrorResponse becomes a ServerHttpFailure, while a 500 or 503 skips
                        // parsing and becomes a BareHttpFailure.
                        try {
                            // The error body is read as a string once. A null response or null
                            // body short-circuits the chain to null, which leads to a
                            // BareHttpFailure.
                            ex.response()?.errorBody()?.string()?.let {
                                GsonFactory.getGson().fromJson<ErrorResponse>(it, ErrorResponse::class.java)
                            }
                        }
                        catch (ex: IOException) {
                            // A failed read of the body falls back to a bare failure. The outer
                            // HttpException, not this one, is still the exception reported below.
                            null
                        }
                        catch (ex: JsonParseException) {
                            // A body that is not valid JSON for ErrorResponse, such as an HTML
                            // error page, also falls back to a bare failure instead of escaping
                            // the method.
                            null
                        }
                    }
                    else {
                        null
                    }
            // ServerHttpFailure keeps both the HttpException, with its status code and raw
            // response, and the parsed error body. BareHttpFailure keeps only the exception.
            return if (errorResponse != null) {
                Result.Failure.HttpFailure.ServerHttpFailure(ex, errorResponse)
            }
            else {
                Result.Failure.HttpFailure.BareHttpFailure(ex)
            }
        }
        catch (ex: Throwable) {
            // Catches everything else and wraps it in a ThrowableFailure. Examples are IOException
            // from the network, a converter error on a successful body, or an exception from
            // endpoint lookup.
            return Result.Failure.ThrowableFailure(ex)
        }
    }
}

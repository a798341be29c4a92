/*
 * ProfileManager keeps the signed-in user's state, linking ApiManager calls to the local
 * UserRealmStore and to the user id kept in ProfilePrefs. Setup, login, profile fetch/save and
 * session saving write the user locally and then publish it on userChanges; logout publishes null.
 * Angles and the brushing plan are cached in memory under their own locks, filled lazily from the
 * local store and replaced by a successful network update; logout clears both caches and the
 * preferences. The network methods run NonCancellable, so once a response arrives its local writes
 * finish even if the caller is cancelled. The statistics methods read stored sessions and bucket
 * them by local day or by the current week.
 */
package com.velvemex.brushlink.brushing

import android.content.Intent
import android.util.Log
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.Angle
import com.velvemex.brushlink.api.entities.BrushingPlan
import com.velvemex.brushlink.api.entities.BrushingSession
import com.velvemex.brushlink.api.entities.LocalUserProfile
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.api.responses.LoginResponse
import com.velvemex.brushlink.api.responses.SaveProfileResponse
import com.velvemex.brushlink.api.responses.SetupResponse
import com.velvemex.brushlink.db.UserRealmStore
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.prefs.takeIfNotEmpty
import com.velvemex.brushlink.services.LogoutService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Clock
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.WeekFields
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * A single process-wide instance whose mutable caches are shared between coroutines and threads,
 * so they are only read and written inside anglesLock or planLock.
 */
object ProfileManager {
    /** Whether ProfileManager has been initialized */
    var isInitialized = false

    /**
     * A channel broadcasting changes of the current user.
     */
    val userChanges = BroadcastChannel<User?>(Channel.CONFLATED)

    /**
     * The getter calls ProfilePrefs.get on every access, so logout's clear and later writes all go
     * through whatever instance that call returns.
     */
    private val profilePrefs get() = ProfilePrefs.get(App.getInstance())
    /**
     * Null means not loaded yet or cleared by logout. An empty stored list also leaves it null, so
     * the store is queried again on the next getAngles call.
     */
    private var cachedAngles: List<Angle>? = null
    private val anglesLock = Object()
    /**
     * Guarded by planLock together with memberOfControlGroup. The cache is not keyed by user id,
     * so it relies on logout clearing it before another user signs in.
     */
    private var brushingPlan: BrushingPlan? = null
    /**
     * Stays null until updateBrushingPlan succeeds; isMemberOfControlGroup reads null as false.
     */
    private var memberOfControlGroup: Boolean? = null
    private val planLock = Object()

    /**
     * @return whether there is a locally stored user.
     */
    val isUserStored get() = storedUserId?.let { UserRealmStore.INSTANCE.hasUser(it) } ?: false

    /**
     * Returns the current user if available.
     */
    val currentUser get() = storedUserId?.let { UserRealmStore.INSTANCE.getUserById(it) }

    /**
     * Returns the current user or throws an assertion error.
     */
    val requireCurrentUser: User
        get() {
            // Callers such as saveBrushingSession and the statistics methods rely on this throwing
            // when no user id is stored or the stored id has no record.
            val userId = storedUserId ?: throw AssertionError("userId is null")
            return UserRealmStore.INSTANCE.getUserById(userId) ?: throw AssertionError("user is null")
        }

    /**
     * @see User.isChildAuthorizationRequired
     */
    val isChildAuthRequired get() = requireCurrentUser.isChildAuthorizationRequired

    /**
     * Attempts a user registration process and returns the result.
     */
    suspend fun setupUser(serialNumber: String?, childAuthorizationToken: String?, email: String, password: String): SetupResult {
        // Dispatchers.Default runs the work off the caller's thread. NonCancellable makes sure the
        // user save, token, stored id and broadcast all complete once the request has returned.
        return withContext(Dispatchers.Default + NonCancellable) {
            when (val response = ApiManager.setupUser(serialNumber, childAuthorizationToken, email, password)) {
                is Result.Failure -> SetupResult.SetupFailure(response)
                is Result.Success -> {
                    val r = response.data
                    if (r.success) {
                        ProfilePrefs.get(App.getInstance()).setUserRegistrationDate(System.currentTimeMillis())
                        // Sessions arriving with the server's user are marked uploaded, so
                        // syncBrushingSessions does not send them back.
                        for (brushingSession in r.user.brushingSessions) brushingSession.uploaded = true
                        val user = r.user
                        UserRealmStore.INSTANCE.saveUser(user)
                        App.getInstance().accessToken = r.accessToken
                        // The id is stored after saveUser, so currentUser resolves to the saved
                        // record when userChanges subscribers react to the send.
                        storeUserId(user.id)
                        userChanges.send(user)
                        SetupResult.SetupSuccess(response, user)
                    } else {
                        // A response with success false that carries error details becomes
                        // SetupServerError holding the body. Otherwise the result is a
                        // SetupFailure with a null response.
                        if (r.hasSomeError())
                            SetupResult.SetupServerError(response)
                        else
                            SetupResult.SetupFailure()
                    }
                }
            }
        }
    }

    /**
     * Attempts a user login process and returns the result.
     */
    suspend fun loginUser(serialNumber: String?, email: String, password: String): LoginResult {
        return withContext(Dispatchers.Default + NonCancellable) {
            when (val response = ApiManager.loginUser(serialNumber, email, password)) {
                is Result.Failure -> LoginResult.LoginFailure(response)
                is Result.Success -> {
                    val r = response.data
                    if (r.success) {
                        // A successful login also overwrites the registration date with the
                        // current time, just as setup does.
                        profilePrefs.setUserRegistrationDate(System.currentTimeMillis())
                        for (brushingSession in r.user.brushingSessions) brushingSession.uploaded = true
                        val user = r.user
                        UserRealmStore.INSTANCE.saveUser(user)
                        App.getInstance().accessToken = r.accessToken
                        storeUserId(r.user.id)
                        userChanges.send(r.user)
                        LoginResult.LoginSuccess(response, user)
                    } else {
                        // When the server answers with success false, LoginFailure carries a null
                        // response, unlike a transport or HTTP failure.
                        LoginResult.LoginFailure()
                    }
                }
            }
        }
    }

    suspend fun fetchUserProfile(): User? {
        return withContext(Dispatchers.Default + NonCancellable) {
            when (val response = ApiManager.getProfile()) {
                is Result.Failure.HttpFailure.ServerHttpFailure -> {
                    // A 401 from the server logs the user out locally and returns null. Every
                    // other failure subtype falls through to the else branch and also yields null.
                    if (response.statusCode == 401) {
                        logout()
                    }
                    null
                }
                is Result.Success -> {
                    // Only userType and isInternalTester are copied from the server profile. If no
                    // local user exists, the response is discarded.
                    val user = currentUser ?: return@withContext null
                    user.userType = response.data.profile.userType
                    user.isInternalTester = response.data.profile.isInternalTester
                    UserRealmStore.INSTANCE.saveUser(user)
                    userChanges.send(user)
                    user
                }
                else -> null
            }
        }
    }

    /**
     * Saves the given user data on the server and, if successful, also locally.
     * The local User must exist.
     */
    suspend fun saveUserProfile(profile: LocalUserProfile): SaveProfileResult {
        return withContext(Dispatchers.Default + NonCancellable) {
            // The request is sent before the local user is checked, so the server may already hold
            // the new profile when NoLocalUser is returned.
            val response = ApiManager.saveProfile(profile)
            val user = currentUser ?: return@withContext SaveProfileResult.NoLocalUser
            when (response) {
                is Result.Failure -> SaveProfileResult.SaveProfileFailure(response)
                is Result.Success -> {
                    if (response.data.success) {
                        user.firstName = profile.firstName
                        user.lastName = profile.lastName
                        user.gender = profile.gender
                        user.yearOfBirth = profile.yearOfBirth
                        user.brushingHand = profile.brushingHand
                        user.brushType = profile.brushType
                        user.startBrushPosition = profile.startBrushPosition
                        UserRealmStore.INSTANCE.saveUser(user)
                        userChanges.send(user)
                        SaveProfileResult.SaveProfileSuccess(response, user)
                    } else {
                        SaveProfileResult.SaveProfileFailure()
                    }
                }
            }
        }
    }

    /**
     * Saves the given brushing session in the local storage.
     */
    fun saveBrushingSession(session: BrushingSession) {
        val user = requireCurrentUser
        // Duplicates are matched on createdAt in milliseconds only, so two distinct sessions with
        // the same timestamp are treated as one.
        val found = user.brushingSessions.any { it.createdAt.time == session.createdAt.time }
        if (found) {
            Log.i("ProfileManager", "saveBrushingSession: skipping session because it was already present in the local db")
            return
        }
        Log.i("ProfileManager", "saveBrushingSession: saving session, duration: ${session.overallTime}...")
        user.brushingSessions.add(session)
        UserRealmStore.INSTANCE.saveUser(user)
        // trySend rather than send because this function does not suspend; on the conflated channel
        // it replaces any pending value.
        userChanges.trySend(user)
    }

    /**
     * Returns the current list of angles as defined by a backend service when it is found locally,
     * otherwise it returns the default angles available on the device.
     */
    fun getAngles(): List<Angle> {
        // The store is consulted only while the cache is null. When a stored list exists it is
        // returned; otherwise the lock is released and the device's default AngleTable is
        // returned.
        synchronized(anglesLock) {
            if (cachedAngles == null) {
                cachedAngles = UserRealmStore.INSTANCE.getAngles().takeIf { it.isNotEmpty() }
            }
            cachedAngles?.let { return it }
        }
        return AngleTable.getAngles()
    }

    /**
     * Updates the angles from the backend service and returns `true` when the process succeeds.
     * The retrieved list is stored locally.
     */
    suspend fun updateAngles(): Boolean {
        return withContext(Dispatchers.Default + NonCancellable) {
            val response = ApiManager.getAngles()
            when (response) {
                is Result.Success -> {
                    synchronized(anglesLock) {
                        // The cache is replaced under the lock at once, while persistence runs on
                        // GlobalScope. This method therefore returns true before the angles are
                        // saved.
                        cachedAngles = response.data.angles
                    }
                    GlobalScope.launch(Dispatchers.Default) {
                        UserRealmStore.INSTANCE.saveAngles(response.data.angles)
                    }
                    true
                }
                is Result.Failure -> false
            }
        }
    }

    /**
     * With no current user the default plan is returned without touching the cache. Otherwise the
     * plan is loaded from the store once and cached; a null from the store also falls back to the
     * default.
     */
    val plan: BrushingPlan
        get() {
            val user = currentUser
            if (user != null) {
                synchronized(planLock) {
                    if (brushingPlan == null) {
                        brushingPlan = UserRealmStore.INSTANCE.getBrushingPlan(user)
                    }
                    brushingPlan?.let { return it }
                }
            }
            return BrushingPlan.getDefaultBrushingPlan()
        }

    /**
     * Reads under planLock so it sees the brushing plan and flag written together by
     * updateBrushingPlan.
     */
    fun isMemberOfControlGroup(): Boolean {
        synchronized(planLock) {
            return memberOfControlGroup == true
        }
    }

    /**
     * Updates the user's brushing plan from the backend service and returns `true` when the process succeeds.
     * The retrieved brushing plan is stored locally.
     */
    suspend fun updateBrushingPlan(): Boolean {
        return withContext(Dispatchers.Default + NonCancellable) {
            // The user is captured before the request, so the result can be checked against
            // whoever is signed in once the response arrives.
            val user = currentUser ?: return@withContext false
            when (val response = ApiManager.getCurrentBrushingPlan()) {
                is Result.Success -> {
                    val savedUser = currentUser
                    // If the user logged out or changed while the request was in flight, the plan
                    // is dropped rather than cached or stored for the wrong user.
                    if (savedUser == null || savedUser.id != user.id) {
                        return@withContext false
                    }
                    val r = response.data
                    // Only the first plan is used. With no plan the cache is set to null, so the
                    // plan getter reloads from the store and otherwise falls back to the default.
                    val currentBrushingPlan = if (r.hasBrushingPlan()) r.plans[0] else null
                    synchronized(planLock) {
                        brushingPlan = currentBrushingPlan
                        memberOfControlGroup = r.isMemberOfControlGroup
                    }
                    // Local persistence runs in the background, saving the new plan or deleting
                    // the stored one, after the caller already has true.
                    GlobalScope.launch(Dispatchers.Default) {
                        if (currentBrushingPlan != null) {
                            UserRealmStore.INSTANCE.saveBrushingPlan(user, currentBrushingPlan)
                        } else {
                            UserRealmStore.INSTANCE.deleteBrushingPlan(user)
                        }
                    }
                    true
                }
                else -> return@withContext false
            }
        }
    }

    /**
     * Attempts to push all unuploaded BrushingSession to the backend service.
     */
    suspend fun syncBrushingSessions(): Unit = withContext(NonCancellable) {
        // withContext(NonCancellable) keeps the caller's dispatcher. All pending sessions go in
        // one batch; nothing is published on userChanges.
        val user = currentUser ?: return@withContext
        val sessions = user.brushingSessions.filter { !it.uploaded }
        if (sessions.isEmpty()) return@withContext
        when (val response = ApiManager.addBrushingSessions(sessions)) {
            is Result.Success -> {
                // Only an explicit success flag marks the batch uploaded. With success false or a
                // failed request, every session stays pending and is retried on the next call.
                if (response.data.success) {
                    sessions.forEach { it.uploaded = true }
                    UserRealmStore.INSTANCE.saveBrushingSessions(sessions)
                }
            }
            is Result.Failure -> {
                // the sessions stay marked as not uploaded
            }
        }
    }

    /**
     * Calculate and return daily statistics
     */
    suspend fun calculateDailyStatistics(): DailyStatistics {
        return withContext(Dispatchers.Default) {
            val user = requireCurrentUser
            val today = LocalDate.now()

            // Columns are counted backwards from startingDate, which is tomorrow, so today sits at
            // index totalDays - 2 unless the minimum-width shift below applies.
            var startingDate: LocalDate = today.plusDays(1) // start from tomorrow
            // group sessions by day
            val calendarSessions = HashMap<LocalDate, MutableList<BrushingSession>>()
            for (session in user.brushingSessions) {
                // Each session timestamp is converted to a calendar date in the device's default
                // time zone.
                val ld = LocalDateTime.ofInstant(Instant.ofEpochMilli(session.createdAt.time), Clock.systemDefaultZone().zone).toLocalDate()
                if (calendarSessions[ld] == null) {
                    calendarSessions[ld] = ArrayList()
                }
                calendarSessions[ld]?.add(session)
            }

            var totalDays = 0
            for (d in calendarSessions.keys) {
                // totalDays covers the oldest session day through tomorrow. With today the 10th
                // and the oldest session on the 1st, between(1st, 11th) is 10, giving 11.
                totalDays = max(totalDays, ChronoUnit.DAYS.between(d, startingDate).toInt() + 1)
            }
            Log.i("ProfileManager", "There are ${user.brushingSessions.size} sessions spanning $totalDays days")
            // Capping at 365 leaves older days outside the array; the position check skips them,
            // but their points still count in totalPoints.
            if (totalDays > 365) {
                totalDays = 365 // max to show
            }
            // Widens short histories to 7 columns by moving startingDate forward by 5 - totalDays.
            // With only a session today, totalDays is 2, startingDate moves from the 11th to the
            // 14th, and today lands at index 7 - 1 - 4 = 2.
            if (totalDays < 7) {
                startingDate = startingDate.plusDays((5 - totalDays).toLong())
                totalDays = 7 // min to show
            }

            val points = IntArray(totalDays)
            var totalPoints = 0
            for (day in calendarSessions.keys) {
                val sessionsOfTheDay = calendarSessions[day]
                sessionsOfTheDay?.let {
                    // Sorting is needed only when there are more than four sessions, because with
                    // four or fewer all of them are summed anyway. The list is sorted in place, so
                    // the map passed to DailyStatistics holds the sorted order.
                    if (sessionsOfTheDay.size > 4) {
                        sessionsOfTheDay.sortWith(SessionPointsComparator) // sort the sessions descending so the first 4 are always the ones with more points
                    }
                    val n = min(4, sessionsOfTheDay.size) // at most 4 sessions per day
                    var p = 0
                    for (i in 0 until n) {
                        p += sessionsOfTheDay[i].points
                    }
                    totalPoints += p
                    val shiftDays = ChronoUnit.DAYS.between(day, startingDate).toInt()
                    val pos: Int = totalDays - 1 - shiftDays
                    if (pos in 0 until totalDays) {
                        // Each day's value is the rounded mean of its counted sessions. Sessions
                        // of 80, 70, 60, 50 and 40 points sum their top four to 260, giving 65.
                        points[pos] = Math.round(p.toFloat() / n.toFloat())
                    }
                }
            }
            DailyStatistics(today, startingDate, calendarSessions, points, totalPoints)
        }
    }

    /**
     * Calculate and return weekly statistics
     */
    suspend fun calculateWeeklyStatistics(): WeekStatistics {
        // Builds the current-week window in local time and returns the sessions the store finds in
        // it, along with how many days of the week have elapsed.
        return withContext(Dispatchers.Default) {
            val user = requireCurrentUser
            val today = LocalDate.now()
            // Day 1 of the week for the default locale, which is Sunday in some locales and Monday
            // in others.
            val weekStart = today.with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1)

            val fromDate = Date(weekStart.atStartOfDay().atZone(ZoneId.systemDefault()).toEpochSecond() * 1000) // start of the current week
            // The end bound is the start of the next week plus one second; whether either bound is
            // inclusive depends on getBrushingSessions.
            val toDate = Date(weekStart.plusDays(7).atStartOfDay().atZone(ZoneId.systemDefault()).plusSeconds(1).toEpochSecond() * 1000L) // start of the next week plus 1 sec
            var sessions = UserRealmStore.INSTANCE.getBrushingSessions(user.id, fromDate, toDate) // limit to the current week

            // Counts today as well, so with a Monday week start and today a Wednesday, this is 3.
            val totalDaysInWeek = ChronoUnit.DAYS.between(weekStart, today).toInt() + 1
            WeekStatistics(sessions, totalDaysInWeek)
        }
    }

    /**
     * Deletes the locally stored user data and preferences, keeping only the settings that
     * survive a logout, and schedules the server-side logout when an access token was stored.
     */
    fun logout() {
        // Local users are cleared first; the preference values below are read before
        // profilePrefs.clear() wipes them.
        UserRealmStore.INSTANCE.clearUsers()

        // store the Access Token and metadata required to call the Logout API endpoint
        val accToken = profilePrefs.accessToken?.takeIfNotEmpty()
        // The region sent with the logout call falls back to "uk" when none is stored.
        // changedRegion below reads the same preference without that default, so only a real value
        // is written back.
        val storedRegionId = profilePrefs.regionId?.takeIfNotEmpty() ?: "uk"

        // preserve notice that tips were shown
        val tipsShown = profilePrefs.brushingTipsShown

        // preserve forced region override
        val forcedRegion = profilePrefs.forcedRegionId?.takeIfNotEmpty()

        val changedRegion = profilePrefs.regionId?.takeIfNotEmpty()
        val originalLocale = profilePrefs.regionOriginalLocale?.takeIfNotEmpty()

        // delete all other preferences
        profilePrefs.clear()
        // The angle and plan caches are reset so the next user does not see the previous user's
        // data.
        synchronized(anglesLock) {
            cachedAngles = null
        }
        synchronized(planLock) {
            brushingPlan = null
            memberOfControlGroup = null
        }
        isInitialized = false

        // store back the retained data
        profilePrefs.brushingTipsShown = tipsShown
        if (!forcedRegion.isNullOrEmpty())
            profilePrefs.forcedRegionId = forcedRegion
        if (changedRegion != null && changedRegion.isNotEmpty())
            profilePrefs.regionId = changedRegion
        if (originalLocale != null && originalLocale.isNotEmpty())
            profilePrefs.regionOriginalLocale = originalLocale

        // dispatch the service that calls the Logout endpoint
        if (accToken != null && accToken.isNotEmpty()) {
            // The pending flag, token and region are written after the clear, so LogoutService can
            // call the endpoint even though the active session's preferences are gone.
            profilePrefs.isLogoutPending = true
            profilePrefs.logoutAccessToken = accToken
            profilePrefs.logoutRegionId = storedRegionId

            LogoutService.factory.enqueueWork(App.getInstance(), Intent(App.getInstance(), LogoutService::class.java))
        }

        // trySend is used because logout does not suspend; observers receive null as the
        // signed-out state.
        userChanges.trySend(null)
    }

    /**
     * Passing null removes the stored id, which makes storedUserId and currentUser return null.
     */
    private fun storeUserId(userId: Int?) {
        if (userId != null) {
            profilePrefs.setUserId(userId)
        } else {
            profilePrefs.clearUserId()
        }
    }

    /**
     * -1 is the absent marker, so a stored id of -1 reads as no user.
     */
    private val storedUserId: Int? get() {
        val id = profilePrefs.getUserId(-1)
        return if (id != -1) id else null
    }

    /**
     * SetupSuccess exposes only the user. SetupFailure has no response when the server refused
     * without error details, and SetupServerError keeps the body carrying those details.
     */
    sealed class SetupResult {
        class SetupSuccess(private val response: Result.Success<SetupResponse>, val user: User) : SetupResult()
        class SetupFailure(val response: Result.Failure<SetupResponse>? = null) : SetupResult()
        class SetupServerError(val response: Result.Success<SetupResponse>) : SetupResult()
    }

    sealed class LoginResult {
        class LoginSuccess(private val response: Result.Success<LoginResponse>, val user: User) : LoginResult()
        class LoginFailure(val response: Result.Failure<LoginResponse>? = null) : LoginResult()
    }

    /**
     * NoLocalUser means no user was stored when the save returned, even though the server request
     * was already made.
     */
    sealed class SaveProfileResult {
        class SaveProfileSuccess(private val response: Result.Success<SaveProfileResponse>, private val user: User) : SaveProfileResult()
        class SaveProfileFailure(val response: Result.Failure<SaveProfileResponse>? = null) : SaveProfileResult()
        object NoLocalUser : SaveProfileResult()
    }

    /**
     * Orders sessions by points, highest first; equal points compare as 0, so sortWith keeps their
     * existing order.
     */
    private object SessionPointsComparator : Comparator<BrushingSession> {
        override fun compare(a: BrushingSession, b: BrushingSession): Int {
            return if (a.points < b.points) 1 else if (a.points == b.points) 0 else -1
        }
    }
}

/*
 * Runs ProfileManager against a local BackendServer for sign-in, and against a user written
 * straight into the Realm store for the statistics. The steps of the first test depend on each
 * other. The login stores a token that fetchUserProfile then uses, and the second setupUser reuses
 * the email the first one registered. The statistics test builds sessions at fixed hours of chosen
 * days in a non-UTC zone and checks the per-day and per-week sums.
 */
package com.velvemex.brushlink.brushing

import backend.BackendServer
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.entities.BrushingSession
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.db.UserRealmStore
import com.velvemex.brushlink.prefs.ProfilePrefs
import io.realm.RealmList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.WeekFields
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Signing in keeps the user and its token (J3, J5); the activity figures come from the stored sessions (J22). */
@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {
    private val server = BackendServer.start(0)
    private val app get() = App.getInstance()

    @Before
    fun setUp() {
        ProfilePrefs.get(app).clear()
        System.setProperty("brushlink.api.url", server.baseUrl())
        app.setRegionId("uk", Locale.UK)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("brushlink.api.url")
    }

    @Test
    fun loginAndRegistrationStoreTheUserAndItsToken() = runBlocking {
        val login = ProfileManager.loginUser("SN-000101", "ana.demo@example.test", "Brush2024!")
        assertEquals("Ana", (login as ProfileManager.LoginResult.LoginSuccess).user.firstName)
        // Sessions that arrive with the login are stored as already uploaded.
        assertTrue(ProfileManager.requireCurrentUser.brushingSessions.all { it.uploaded })
        val token = app.accessToken
        assertTrue(app.isReadyToSync)
        assertEquals("uk", app.activeRegionId)
        assertEquals(2, ProfileManager.fetchUserProfile()!!.userType) // the stored token is accepted

        val setup = ProfileManager.setupUser("SN-000202", null, "new.user@example.test", "Secret123!")
        assertEquals("new.user@example.test", (setup as ProfileManager.SetupResult.SetupSuccess).user.email)
        assertEquals("new.user@example.test", ProfileManager.requireCurrentUser.email)
        // Registration swaps in a new token, while the region set in setUp survives both calls.
        assertNotEquals(token, app.accessToken)
        assertTrue(app.isReadyToSync)
        assertEquals("uk", app.activeRegionId)

        // A second registration with the same email comes back as a server error carrying the
        // server's message.
        val again = ProfileManager.setupUser(null, null, "new.user@example.test", "Secret123!")
        assertEquals("email has already been taken",
                (again as ProfileManager.SetupResult.SetupServerError).response.value.someError)
    }

    @Test
    fun dailyAndWeeklyStatistics() = runBlocking {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney")) // needs the tzdb that AndroidThreeTen loads
        try {
            val today = LocalDate.now()
            fun at(day: LocalDate, hour: Int, points: Int) = BrushingSession().apply {
                // One id per day and hour, so no two sessions collide.
                id = day.toEpochDay() * 24 + hour
                // At UTC+10, 9:00 local is 23:00 UTC the day before, so grouping by UTC days would
                // move today's sessions into yesterday.
                createdAt = Date(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000)
                this.points = points
            }
            val user = User().apply {
                id = 9
                brushingSessions = RealmList<BrushingSession>().apply {
                    addAll(listOf(at(today, 9, 25), at(today, 7, 10), at(today, 8, 20),
                            at(today.minusDays(2), 8, 90), at(today.minusDays(2), 9, 80), at(today.minusDays(2), 10, 70),
                            at(today.minusDays(2), 11, 60), at(today.minusDays(2), 12, 10), at(today.minusDays(10), 8, 40)))
                }
            }
            UserRealmStore.INSTANCE.saveUser(user)
            // Makes user 9 the current user, the one ProfileManager reads the sessions from.
            ProfilePrefs.get(app).setUserId(9)

            val daily = ProfileManager.calculateDailyStatistics()
            // from ten days ago to tomorrow; a day is the mean of its best four sessions
            assertEquals(listOf(40, 0, 0, 0, 0, 0, 0, 0, 75, 0, 18, 0), daily.averagesForDay.toList())
            // Ten days ago is 40. Two days ago counts only its best four, 90, 80, 70 and 60, so
            // its 10 is left out. Today's three add up to 55. Their means, 75 and 55 / 3 rounded
            // down to 18, fill slots 8 and 10 of the daily list.
            assertEquals(40 + 300 + 55, daily.totalPoints)
            daily.withSessionsForDay(today) { average, sessions ->
                assertEquals(18, average)
                // Listed by time, 7, 8 and 9 o'clock, not in the order they were added.
                assertEquals(listOf(10, 20, 25), sessions.map { it.points })
            }

            val week = ProfileManager.calculateWeeklyStatistics()
            val weekStart = today.with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1)
            // Days from the week's first day to today, both included; if the week starts on
            // Monday, a Wednesday gives 3.
            assertEquals(today.toEpochDay() - weekStart.toEpochDay() + 1, week.numberOfDays.toLong())
            // Today's 3 sessions always count. The 5 from two days ago count only when that day
            // falls in this week, and the one from ten days ago never does.
            assertEquals(if (today.minusDays(2) < weekStart) 3 else 8, week.brushingSessions.size)
        } finally {
            // Puts the zone back so later tests run in the usual one.
            TimeZone.setDefault(zone)
        }
    }
}

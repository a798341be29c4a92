/*
 * Runs against a local BackendServer and points the app at it through the brushlink.api.url system
 * property. The single test runs in a fixed order: the login's token must be stored before
 * setCompanyId is called. To reach the last two failure kinds, the property is switched to a
 * second server that always answers 502, and then that server is stopped.
 */
package com.velvemex.brushlink.api

import backend.BackendServer
import com.sun.net.httpserver.HttpServer
import com.velvemex.brushlink.App
import com.velvemex.brushlink.prefs.ProfilePrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.Locale

/** Every outcome of a backend call becomes a Result the screens branch on. */
@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {
    /**
     * Port 0 takes any free port. JUnit makes a new instance, and so a new server, for each test.
     */
    private val server = BackendServer.start(0)

    @Before
    fun setUp() {
        ProfilePrefs.get(App.getInstance()).clear()
        System.setProperty("brushlink.api.url", server.baseUrl())
        App.getInstance().setRegionId("uk", Locale.UK)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("brushlink.api.url")
    }

    @Test
    fun successErrorBodyOtherCodesAndNetworkFailuresMapToResults() = runBlocking {
        // no access token: no request at all
        assertTrue(ApiManager.getProfile() is Result.Failure.CodedFailure)

        val refused = ApiManager.loginUser(null, "ana.demo@example.test", "wrong")
        // The cast fails the test with a ClassCastException if another kind of Result comes back.
        refused as Result.Failure.HttpFailure.ServerHttpFailure
        assertEquals(401, refused.statusCode)
        assertEquals("email or password is invalid", refused.errorMessage)

        val login = ApiManager.loginUser(null, "ana.demo@example.test", "Brush2024!")
        login as Result.Success
        App.getInstance().accessToken = login.value.accessToken
        assertEquals("Riverside Dental Care", (ApiManager.setCompanyId("RIV-2041") as Result.Success).value.companyName)

        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 sends the headers with no body, so there is no error text to read.
        broken.createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
        broken.start()
        System.setProperty("brushlink.api.url", "http://127.0.0.1:${broken.address.port}/api/v1/")
        assertTrue(ApiManager.checkConnection() is Result.Failure.HttpFailure.BareHttpFailure)

        broken.stop(0)
        // Nothing listens on that port any more, so the request itself throws instead of getting a
        // status.
        assertTrue(ApiManager.checkConnection() is Result.Failure.ThrowableFailure)
    }
}

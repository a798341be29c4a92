/*
 * Test helpers shared by the setup screen tests. startBackend wraps MainScreens.startBackend and
 * then fixes the region to "uk" (Locale.UK), so every screen sends its requests to that region's
 * endpoint. logIn blocks the calling thread until ProfileManager has logged in the seeded
 * MainScreens account.
 */
package com.velvemex.brushlink.ui.setup;

import com.google.gson.JsonObject;
import com.velvemex.brushlink.App;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.io.IOException;
import java.util.Locale;
import java.util.function.Consumer;

import backend.BackendServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** What the setup tests add to MainScreens: the region chosen before any screen, and a bare login. */
final class SetupScreens {

    private SetupScreens() {
    }

    /**
     * Starts the backend (MainScreens), the seeded account changed first. The region ("uk") is
     * chosen as on the first start, since every request goes to its endpoint.
     */
    static BackendServer startBackend(Consumer<JsonObject> changeAccount) throws IOException {
        BackendServer server = MainScreens.startBackend(changeAccount);
        App.getInstance().setRegionId("uk", Locale.UK);
        return server;
    }

    static BackendServer startBackend() throws IOException {
        // The empty consumer leaves the seeded account as MainScreens creates it.
        return startBackend(account -> { });
    }

    /** Logs the seeded account in through ProfileManager, as LoginActivity does. */
    static void logIn() throws InterruptedException {
        // runBlocking blocks the test thread until the suspending loginUser call ends. The lambda
        // passes runBlocking's continuation straight to loginUser, with null as its first
        // argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(null, MainScreens.EMAIL, MainScreens.PASSWORD, continuation));
    }
}

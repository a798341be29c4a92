package com.velvemex.brushlink.ui.setup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvemex.brushlink.App;
import com.velvemex.brushlink.brushing.ProfileManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** What the setup tests share: the stand-in backend, its seeded account, and waiting on the main looper. */
final class SetupScreens {

    static final String EMAIL = "ana.demo@example.test";
    static final String PASSWORD = "Brush2024!";

    private SetupScreens() {
    }

    /**
     * Starts the backend on a free port, the seeded account changed first, and points the app at it.
     * The region ("uk") is chosen as on the first start, since every request goes to its endpoint.
     */
    static BackendServer startBackend(Consumer<JsonObject> changeAccount) throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        changeAccount.accept(seed.getAsJsonArray("accounts").get(0).getAsJsonObject());
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        BackendServer server = BackendServer.start(0, file.toString());
        System.setProperty("brushlink.api.url", server.baseUrl());
        App.getInstance().setLocalePreference("uk", Locale.UK);
        return server;
    }

    static BackendServer startBackend() throws IOException {
        return startBackend(account -> { });
    }

    static void stopBackend(BackendServer server) {
        System.clearProperty("brushlink.api.url");
        server.stop();
    }

    /** Logs the seeded account in through ProfileManager, as LoginActivity does. */
    static void logIn() throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(null, EMAIL, PASSWORD, continuation));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: coroutines come back from loopback I/O to Dispatchers.Main. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}

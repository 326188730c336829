/*
 * Tests how switching Environment2 moves the base URL and OpenConstants.environmentId, and how
 * UrlConfig.hostOverride redirects every host to a local BackendServer. Both are static,
 * process-wide state, so tearDown puts back the online environment and clears the override after
 * each test.
 */
package com.ximalaya.ting.android.openplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import org.junit.After;
import org.junit.Test;

public class EnvironmentUrlConfigTest {

    @After
    public void tearDown() {
        // Later tests in the same process would otherwise keep reaching the local server instead
        // of the configured hosts.
        UrlConfig.hostOverride = null;
        Environment2.setEnvironment(Environment2.ENVIRONMENT_ONLINE);
    }

    @Test
    public void switchingEnvironmentMovesTheHostsAndTheEnvironmentId() {
        String online = UrlConfig.getBaseUrl();
        // EnvironmentPlugin sets the environment from the name the Flutter side sends.
        Environment2.setEnvironment(Environment2._valueOf(Environment2.ENVIRONMENT_UAT.value()));
        // Going from online to UAT must change both the id and the base URL.
        assertEquals(6, OpenConstants.environmentId);
        assertFalse(Environment2.isReleaseEnvironment());
        assertNotEquals(online, UrlConfig.getBaseUrl());
        // A name _valueOf does not recognise must land back on id 1 and the same base URL as
        // online.
        Environment2.setEnvironment(Environment2._valueOf("unknown"));
        assertEquals(1, OpenConstants.environmentId);
        assertEquals(online, UrlConfig.getBaseUrl());
    }

    @Test
    public void hostOverridePointsEveryHostAtTheBackend() {
        String base = BackendServer.start().baseUrl();
        UrlConfig.hostOverride = base;
        Environment2.setEnvironment(Environment2.ENVIRONMENT_TEST);
        assertTrue(UrlConfig.getBaseUrl().startsWith(base));
        // With an override, base and account hosts are the same string, and the cache URL is built
        // on top of that base.
        assertTrue(UrlConfig.getBaseUrl().endsWith("/"));
        assertEquals(UrlConfig.getBaseUrl(), UrlConfig.getAccountHost());
        assertTrue(UrlConfig.init().getCacheUrl().startsWith(UrlConfig.getBaseUrl()));
    }
}

/*
 * Tests the service registry. An interface is registered against an implementation class, and the
 * first getService creates that class by reflection, passes the manager's context to init, and
 * returns the same instance on every later lookup. The nested types are fixtures. GreeterImpl
 * counts its constructions in a static field, so the test can tell one creation from several.
 * Broken has only a one-argument constructor, which shows that a failed creation gives null and is
 * not remembered.
 */
package com.ximalaya.ting.android.routeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    interface Greeter extends IService {
        String greet();
    }

    static final class GreeterImpl implements Greeter {
        /**
         * The counter is static, so it keeps counting across tests in this class; the test
         * compares against a snapshot, not against zero.
         */
        static int created;
        Context context;

        /**
         * The constructor is private, yet the registry still builds the class.
         */
        private GreeterImpl() {
            created++;
        }

        @Override
        public void init(Context context) {
            this.context = context;
        }

        @Override
        public String greet() {
            return "hi";
        }
    }

    /** No no-arg constructor: reflection fails. */
    static final class Broken implements Greeter {
        Broken(String unused) {
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public String greet() {
            return null;
        }
    }

    interface Other extends IService {
    }

    @Test
    public void registeredServiceIsCreatedOnceWithContextAndFoundByInterface() {
        // as OpenPlatform.initialize registers, and callers look up through either entry
        int before = GreeterImpl.created;
        // The context is set directly on the holder's instance, and init later receives exactly
        // this object.
        ServiceManager.Holder.getInstance().context = RuntimeEnvironment.getApplication();
        ServiceManager.Holder.getInstance().register(Greeter.class, GreeterImpl.class);

        Greeter greeter = ServiceManager.Holder.getInstance().getService(Greeter.class);
        assertEquals("hi", greeter.greet());
        assertSame(RuntimeEnvironment.getApplication(), ((GreeterImpl) greeter).context);
        // Holder.getInstance, ServiceManager.getInstance and RouteService.ServiceManager all
        // return the one cached instance.
        assertSame(greeter, ServiceManager.getInstance().getService(Greeter.class));
        assertSame(greeter, RouteService.ServiceManager.getInstance().getService(Greeter.class));
        // Exactly one construction happens across all the lookups above.
        assertEquals(before + 1, GreeterImpl.created);

        // the implementation class is not a key, and an unregistered interface gives null
        assertNull(ServiceManager.getInstance().getService(GreeterImpl.class));
        assertNull(ServiceManager.getInstance().getService(LoginStatusService.class));
    }

    @Test
    public void failedCreationGivesNullAndRetriesAfterReRegistering() {
        ServiceManager.getInstance().register(Other.class, Broken.class);
        // Broken's only constructor takes a String, so creation fails and the lookup gives null
        // instead of throwing.
        assertNull(ServiceManager.getInstance().getService(Other.class));
        // nothing was cached, so registering a working class makes the next lookup succeed
        ServiceManager.getInstance().register(Other.class, GreeterImpl.class);
        // Registering again replaces the class for Other. The result is cast to Greeter because
        // GreeterImpl implements Greeter.
        assertEquals("hi", ((Greeter) ServiceManager.getInstance().getService(Other.class)).greet());
    }
}

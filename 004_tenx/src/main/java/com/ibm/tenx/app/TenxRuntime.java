/*
 * Prepares and releases a per-thread Context so framework code can run outside a session. Every
 * setUp overload adds one level to a thread-local nesting counter and every tearDown removes one.
 * Only the tearDown that takes the counter from 1 to 0 clears the persistence sessions and the
 * current Context, so setUp and tearDown must be paired on the same thread. A separate
 * process-wide flag records that a connection manager was installed.
 */
package com.ibm.tenx.app;

import com.ibm.tenx.app.security.DefaultApplicationSecurityManager;
import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.IConnectionManager;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.PersistenceSession;

/**
 * 
 * This class is used to setup and tear down the 10x runtime environment so that
 * the framework can be used outside a session.
 * 
 */
public class TenxRuntime {

    /**
     * Nesting depth of setUp calls on the current thread; absent means not set up, because the
     * entry is removed rather than kept at zero.
     */
    private static ThreadLocal<Integer> s_setupCounter = new ThreadLocal<Integer>();
    private static boolean s_initialized;
        
    private TenxRuntime() {
        // Must initialize via static-method
    }

    public static boolean isInitialized() {
        return s_initialized;
    }

    public static synchronized void setConnectionManager(IConnectionManager conMgr) {
        // A second call throws, so the connection manager can be installed only once.
        if (s_initialized)
            throw new BaseRuntimeException("ConnectionManager has already been initialized!");
        
        ConnectionManager.getInstance().setConnectionManager(conMgr);
        s_initialized = true;
    }

    /**
     * setUp method without a passed-in user will create a Context without a user.
     */
    public static void setUp() {
        // Only setup once
        if (!isSetup())
            setUp(null);
        else
            incrementSetupCounter();
    }

    public static void setUp(User user) {
        // Only setup once
        if (!isSetup()) {
            // First setup on this thread: the private overload is told not to count, because the
            // counter is incremented once at the end of this method.
            ApplicationSecurityManager secMgr = new DefaultApplicationSecurityManager();
            if (user != null) {
                secMgr.init(user);
            }
            setUp(user, secMgr, false);
        } else if (!ObjectUtil.equals(user, Context.currentContext().getUser())) {
            // The user differs from the current context's user, so recreate the context
            ApplicationSecurityManager secMgr = new DefaultApplicationSecurityManager();
            // Already set up for another user: the current Context is replaced rather than
            // stacked, so the replacement stays current until the outermost tearDown clears it.
            Context ctx = null;

            if (user == null) {
                ctx = new Context(null, null);
            } else {
                ctx = new Context(user.getTenant(), user);
                secMgr.init(user);
            }
            ctx.setSecurityManager(secMgr);
            Context.setCurrentContext(ctx);
        }
        // Runs on every branch, including when the user matches, so each call adds a level that a
        // tearDown must undo.
        incrementSetupCounter();
    }

    /**
     * setUp method with a passed-in user will create a Context with the
     * ApplicationSecurityManager
     **/
    public static void setUp(User user, ApplicationSecurityManager secMgr) {
        setUp(user, secMgr, true);
    }

    /**
     * A real Context that is already current is kept, and the given security manager is then not
     * attached to anything.
     */
    private static void setUp(User user, ApplicationSecurityManager secMgr, boolean incrementSetupCounter) {
        if (!isSetup()) {
            Context ctx = Context.currentContext();
            if (ctx == null || ctx instanceof Context.NoContext) {
                if (user == null) {
                    ctx = new Context(null, null);
                } else {
                    ctx = new Context(user.getTenant(), user);
                }
                ctx.setSecurityManager(secMgr);
                Context.setCurrentContext(ctx);
            }
        }
        if (incrementSetupCounter)
            incrementSetupCounter();
    }

    public static void tearDown() {
        Integer counter = s_setupCounter.get();
        if (counter == null || counter <= 0)
            throw new BaseRuntimeException("Attempt to teardown 10x runtime that wasn't previously setup!");
        else {
            // Example: after two setUp calls the counter is 2; the first tearDown only drops it to
            // 1, and the second clears sessions and Context before the entry is removed.
            if (counter == 1) {
                PersistenceSession.clearAll();
                Context.clear();
            }
            decrementSetupCounter();
        }
    }

    public static boolean isSetup() {
        Integer counter = s_setupCounter.get();
        return counter != null && counter > 0;
    }

    /*
     * counts nested setUp calls on the current thread
     */
    private static void incrementSetupCounter() {
        Integer counter = s_setupCounter.get();
        if (counter == null)
            counter = 0;
        counter++;
        s_setupCounter.set(counter);
    }

    private static void decrementSetupCounter() {
        Integer counter = s_setupCounter.get();
        if (counter == null)
            throw new BaseRuntimeException("Request to decrement the setup counter that wasn't previously setup!");
        else {
            counter--;
            if (counter > 0)
                s_setupCounter.set(counter);
            else {
                s_setupCounter.remove();
                // The entry is already removed here, so a negative count still leaves the thread
                // not set up.
                if (counter < 0)
                    throw new BaseRuntimeException("Decremented the setup counter past zero!");
            }
        }
    }
}

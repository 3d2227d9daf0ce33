/*
 * Builds the health check web application: logins are checked against a shared SecurityManager and
 * wrapped as SIUser objects, and the module list starts with the properties module only. The
 * results module and its menu item are built in createModules but stay out of the visible modules
 * until updateResults first runs; that call adds both and then passes the controller's results
 * into the module. gotoResults switches to the results module only once it has been added. Both
 * methods rely on the fields createModules sets, so it must have run first.
 */
package com.ibm.si.healthcheck.ui.core;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.ui.property.PropertiesModule;
import com.ibm.si.healthcheck.ui.results.ResultsModule;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.ui.LoginCookie;
import com.ibm.tenx.ui.app.AuthenticatedApplication;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.app.ModuleMenuItem;

import java.util.ArrayList;
import java.util.List;

public class App extends AuthenticatedApplication
{

    /**
     * The title is the UI_APP_NAME text (default "HealthCheck"), then " v.", then the controller's
     * version; it is passed as both superclass constructor arguments.
     */
    private static final String APP_NAME = HealthCheckManager.getString("UI_APP_NAME", "HealthCheck")+" v."+HealthCheckController.getVersion();
    private static final String INVALID = HealthCheckManager.getString("UIINVALID", "Invalid Username or Password.");
    /**
     * Created by createModules but only made visible by updateResults.
     */
    ResultsModule resultsModule;
    ModuleMenuItem resultsMenuItem;

    /**
     * Obtained once when the class loads and shared by every App instance.
     */
    private static com.sterlingcommerce.woodstock.security.SecurityManager securityManager = com.sterlingcommerce.woodstock.security.SecurityManager.getInstance();

    public App()
    {
        super(APP_NAME, APP_NAME);
    }

    @SuppressWarnings("unused")
    @Override
    protected User authenticate(LoginCookie a_cookie)
            throws AuthenticationException
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Uses the Sterling Commerce security manager to check whether the
     * entered username and password are valid.
     */
    @Override
    protected User authenticate(String username, String password, boolean a_persist)
            throws AuthenticationException
        {
        SIUser user = null;

        // Only a matching username and password pair reaches the user lookup; anything else throws
        // with the INVALID text, so the method never returns null.
        if (securityManager.isAuthenticated(username, password) )
            {
            com.sterlingcommerce.woodstock.security.User siuser = securityManager.getUser(username);
            // The account's superuser flag becomes the SIUser system-administrator flag.
            user = new SIUser(username, siuser.getFullName(), siuser.getSuperUser());
            }
        else
            {
            throw new AuthenticationException(INVALID);
            }

        return user;
        }

    @Override
    protected List<Module> createUserModules()
    {
        return null;
    }

    @Override
    public List<Module> createModules() {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new PropertiesModule());

        // The module and menu item are created here but not added to modules, so the menu first
        // shows only the properties page.
        resultsModule = new ResultsModule();
        resultsMenuItem = new ModuleMenuItem(resultsModule);
        return modules;
    }


    @Override
    public Module createSettingsModule() {
        return null;
    }

    public void updateResults(HealthCheckController controller) {
        // The module is added only on the first call; later calls just refresh the results, so the
        // module and menu item are never added twice.
        if(!this.getModules().contains(resultsModule)) {
            this.getModules().add(resultsModule);
            this.getModulesMenuBar().add(resultsMenuItem);
        }
        resultsModule.updateResults(controller);
    }

    public void gotoResults() {
        // Does nothing until updateResults has added the module; firing the stored menu item's
        // action switches to it.
        if(this.getModules().contains(resultsModule)) {
            resultsMenuItem.fireActionPerformed();
        }
    }

}

/*
 * Servlet entry point that switches HealthCheckManager into UI mode and registers App as the page
 * this servlet serves.
 */
package com.ibm.si.healthcheck.ui.core;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ui.servlet.PageServlet;

import javax.servlet.http.HttpServletRequest;

public class Serv
    extends
        PageServlet
{

    private static final long serialVersionUID = 1L;

    @Override
    protected void registerPages(
            @SuppressWarnings("unused") PageRegistry a_registry)
        {
        // UI mode is set during page registration, before App is added to the registry.
        HealthCheckManager.setUI(true);
        a_registry.register(App.class);
        }

    @SuppressWarnings("unused")
    @Override
    protected User getUser(HttpServletRequest a_request)
        {
        return null;
        }

    @SuppressWarnings("unused")
    @Override
    protected Tenant getTenant(HttpServletRequest a_request)
        {
        return null;
        }

}

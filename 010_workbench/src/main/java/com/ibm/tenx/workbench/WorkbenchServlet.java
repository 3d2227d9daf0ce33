/*
 * Servlet that serves the workbench as its single page, resolving no user or tenant for requests.
 * Its init stores the servlet context path in CONTEXT_PATH, refreshes metadata, then touches
 * WorkbenchProperties before the superclass initializes.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ui.servlet.PageServlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class WorkbenchServlet extends PageServlet {
    /**
     * Written by init and read by WorkbenchProperties as the key for per-deployment directory
     * preferences; null until init runs.
     */
    public static String CONTEXT_PATH;

    static {
        com.ibm.tenx.core.System.logVersion("10x-workbench", WorkbenchServlet.class);
    }

    @Override
    public void init() throws ServletException {
        CONTEXT_PATH = getServletContext().getContextPath();
        MetadataRepository.getDefault();

        MetadataManager metadataMgr = MetadataManager.getInstance();

        metadataMgr.refresh();

        //initialize the properties
        metadataMgr.getProperties();

        // Called after CONTEXT_PATH is set so that, if WorkbenchProperties has not loaded yet, its
        // static initializer reads the keys for this context.
        WorkbenchProperties.getSourceDirectory();
        WorkbenchProperties.getMetaInfDirectory();

        super.init();
    }

    @Override
    protected void registerPages(PageRegistry registry) {
        registry.register(Workbench.class);
    }

    protected User getUser(HttpServletRequest request) {
        return null;
    }

    protected Tenant getTenant(HttpServletRequest request) {
        return null;
    }

    @Override
    protected String getPageName(ClientInfo clientInfo, PageRegistry pageRegistry) {
        return Workbench.class.getSimpleName();
    }
}

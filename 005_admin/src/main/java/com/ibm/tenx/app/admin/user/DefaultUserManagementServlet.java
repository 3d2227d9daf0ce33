/*
 * Servlet titled "User Management" that serves DefaultUserManagementApplication and clears the
 * login URL once initialization finishes.
 */
package com.ibm.tenx.app.admin.user;

import javax.servlet.ServletException;

public class DefaultUserManagementServlet extends UserManagementServlet
{
    public DefaultUserManagementServlet()
    {
        super("User Management");
    }

    @Override
    public void init() throws ServletException
    {
        super.init();
        
        // Called after super.init(), so this null is the value left in place once initialization
        // ends.
        setLoginURL(null);
    }
    
    @Override
    protected Class<? extends UserManagementApplication> getApplicationClass()
    {
        return DefaultUserManagementApplication.class;
    }
}

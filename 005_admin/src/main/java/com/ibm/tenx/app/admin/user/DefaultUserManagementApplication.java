/*
 * Configures the user-management application with id "admin-user" and the servlet's title. It has
 * no regular modules, a user profile module for the user area, and AdministrationModule as its
 * settings module. Its access check never rejects anything.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.app.admin.user.ui.user.UserProfileModule;
import com.ibm.tenx.ui.app.Module;

import java.util.ArrayList;
import java.util.List;

public class DefaultUserManagementApplication extends UserManagementApplication
{
    public DefaultUserManagementApplication()
    {
        super("admin-user", UserManagementServlet.getTitle());
    }

    @Override
    public List<? extends Module> createModules()
    {
        return new ArrayList<Module>();
    }

    @Override
    protected List<Module> createUserModules()
    {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new UserProfileModule());
        return modules;
    }

    @Override
    public Module createSettingsModule()
    {
        return new AdministrationModule();
    }

    @Override
    protected void assertAccessGranted(List<Module> modules) throws BaseException
    {
        // Returning without throwing grants access to any module list.
        return;
    }
}

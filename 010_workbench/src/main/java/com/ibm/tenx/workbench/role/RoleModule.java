/*
 * Builds a table of role definitions over a composite metadata repository made from the system and
 * tenant home directories. If the system home is not configured, an error message is shown instead
 * of the table. Writes go to META-INF under the tenant home when there is one, and under the
 * system home otherwise.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.db.metadata.CompositeMetadataRepository;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.app.Module;

public class RoleModule extends Module {

    public RoleModule() {
        super(MetadataMessages.ROLES);
    }

    protected Component createContent() {
        IFile systemHomeDir = com.ibm.tenx.core.System.getHome();
        if (systemHomeDir == null) {
            return new ErrorMessage("Sorry.  The system's \"home\" directory has not been configured!");
        }

        // The tenant home may be null. The else branch then always applies, because the system
        // home was already checked for null above.
        IFile tenantHomeDir = com.ibm.tenx.core.System.getTenantHome();
        IFile writeToDir = null;
        if (tenantHomeDir != null) {
            writeToDir = tenantHomeDir.create("META-INF");
        } else if (systemHomeDir != null) {
            writeToDir = systemHomeDir.create("META-INF");
        }

        // A new repository is built each time content is created, so the roles it lists reflect
        // the directories as they are at that moment.
        MetadataRepository repository = new CompositeMetadataRepository(null,
                systemHomeDir, tenantHomeDir, writeToDir);

        RoleDefinitionTable table = new RoleDefinitionTable(repository);
        table.setTitle(MetadataMessages.ROLES);

        return table;
    }
}

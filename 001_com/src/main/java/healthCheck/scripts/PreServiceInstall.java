/*
 * Removes an earlier deployed health check web application before a service install goes ahead,
 * taking the install root from the INSTALL_DIR property. It deletes the war file and then the
 * unpacked directory, first under container/Applications and then under noapp/deploy.
 */
package healthCheck.scripts;

import com.sterlingcommerce.woodstock.install.module_loader.ServiceInstallException;
import com.sterlingcommerce.woodstock.install.utils.IPreInstall;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class PreServiceInstall implements IPreInstall {
	
    public void doPreInstallTasks(Properties siEnvProps, String patchScriptDir) throws ServiceInstallException {
		System.out.println("Starting Deletion of old HealthCheck...");
	
		String siDirectory = siEnvProps.getProperty("INSTALL_DIR");
		
		// Delete the healthcheck war in the container
		File healthCheckContainerWar = new File(siDirectory + File.separator + "container" + File.separator + "Applications" + File.separator + "healthcheck.war");
		// The boolean result of delete is ignored, so a war that is missing or cannot be deleted
		// does not stop the install.
		healthCheckContainerWar.delete();
		// Delete the healthcheck directory in the container
		File healthCheckContainerDir = new File(siDirectory + File.separator + "container" + File.separator + "Applications" + File.separator + "healthcheck");
		try {
			// An IOException here is wrapped and thrown, so the noapp copies are left in place.
			FileUtils.deleteDirectory(healthCheckContainerDir);
		} catch (IOException e) {
			throw (new ServiceInstallException(e));
		}
		
		// Delete the healthcheck war in noapp
		File healthCheckNoappWar = new File(siDirectory + File.separator + "noapp" + File.separator + "deploy" + File.separator + "healthcheck.war");
		healthCheckNoappWar.delete();
		// Delete the healthcheck directory in the noapp
		File healthCheckNoappDir = new File(siDirectory + File.separator + "noapp" + File.separator + "deploy" + File.separator + "healthcheck");
		try {
			// Commons IO returns without error when the directory does not exist.
			FileUtils.deleteDirectory(healthCheckNoappDir);
		} catch (IOException e) {
			throw (new ServiceInstallException(e));
		}
	}
}

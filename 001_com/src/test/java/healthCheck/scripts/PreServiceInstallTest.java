/*
 * Runs the pre-install hook against an empty temporary install directory, as the installer would.
 * The hook gets INSTALL_DIR in its environment and a scripts folder under it. The tests check that
 * the old healthcheck deployment is removed, both the war and its unpacked folder, in both deploy
 * locations, while other applications stay. They also check that a first install with nothing to
 * remove still succeeds.
 */
package healthCheck.scripts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sterlingcommerce.woodstock.install.utils.IPreInstall;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Test;

/**
 * The installer's pre-install hook, called as the host's installer does: through IPreInstall with
 * the host's environment properties (INSTALL_DIR) and the folder of the patch scripts.
 */
public class PreServiceInstallTest {

	/**
	 * Creates a one-byte file at the relative path, with its parent directories, so each file
	 * exists before the hook runs.
	 */
	private static File file(Path dir, String path) throws Exception {
		File f = dir.resolve(path).toFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] {1});
		return f;
	}

	private static void install(Path dir) throws Exception {
		Properties env = new Properties();
		env.setProperty("INSTALL_DIR", dir.toString());
		// The hook is loaded by name and used only through the IPreInstall interface.
		IPreInstall hook = (IPreInstall) Class.forName("healthCheck.scripts.PreServiceInstall").newInstance();
		// The scripts folder path is passed but never created.
		hook.doPreInstallTasks(env, dir.resolve("bin").toString());
	}

	@Test
	public void oldDeploymentIsRemovedAndOtherApplicationsStay() throws Exception {
		Path dir = Files.createTempDirectory("install-dir");
		// Old deployments in both places, each as a war and as an unpacked folder.
		File[] old = {file(dir, "container/Applications/healthcheck.war"),
				file(dir, "container/Applications/healthcheck/WEB-INF/web.xml"),
				file(dir, "noapp/deploy/healthcheck.war"),
				file(dir, "noapp/deploy/healthcheck/index.html")};
		File other = file(dir, "container/Applications/dashboard.war");
		File otherDir = file(dir, "noapp/deploy/dashboard/index.html");

		install(dir);

		for (File f : old) {
			assertFalse(f.getPath(), f.exists());
		}
		// The unpacked folders themselves must be gone, not only the files inside them.
		assertFalse(dir.resolve("container/Applications/healthcheck").toFile().exists());
		assertFalse(dir.resolve("noapp/deploy/healthcheck").toFile().exists());
		assertTrue(other.exists());
		assertTrue(otherDir.exists());
	}

	@Test
	public void firstInstallWithNothingToRemoveGoesOn() throws Exception {
		Path dir = Files.createTempDirectory("install-dir");
		// The install directory is empty here; the test passes if the hook throws nothing.
		install(dir);
		assertTrue(dir.toFile().exists());
	}
}

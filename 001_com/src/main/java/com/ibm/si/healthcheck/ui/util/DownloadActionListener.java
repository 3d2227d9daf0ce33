/*
 * Reacts to an action by listing the file of every report the controller holds in a view-mode file
 * panel, then showing that panel in a dialog with a Close button. The dialog title is looked up
 * once, when the class loads.
 */
package com.ibm.si.healthcheck.ui.util;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.Report;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.file.FilePanel;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActionListener implements ActionListener {

	private static final String download = HealthCheckManager.getString(("UI_DOWNLOAD_REPORT"), "Download Report");

	HealthCheckController controller;

	public DownloadActionListener(HealthCheckController controller) {
		this.controller = controller;
	}

	@Override
	public void onActionPerformed(ActionEvent e) {
		FilePanel filePanel = new FilePanel(FormMode.VIEW, true);
		List<File> files = new ArrayList<File>();
		// A null report list is skipped, so the dialog then opens with an empty file list.
		if (controller.getReports() != null) {

			for (Report report : controller.getReports()) {
				// A report whose File cannot be built is logged to standard error and left out,
				// while the other reports still appear.
				try {
					File file = new File(report.getFileName());
					files.add(file);
				} catch (Exception e1) {
					System.err.println("Error creating file : " + e1.getLocalizedMessage());
				}
			}
		}
		filePanel.setFiles(files);
		Dialog d = new Dialog(download, 500, 250, true, Buttons.CLOSE);
		d.setContent(filePanel);
		d.setVisible(true);
	}
}

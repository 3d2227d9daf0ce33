/*
 * A module titled Summary that shows a HealthSummaryTable. createContent makes an empty table only
 * when none exists yet. updateSummaries replaces the table with a new one filled from the
 * controller's summaries and adds a Download Report action wired to that controller.
 */
package com.ibm.si.healthcheck.ui.summary;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.ui.util.DownloadActionListener;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;

@SuppressWarnings ("serial")
public class HealthSummaryModule extends Module {

   private static final String SUMMARY = HealthCheckManager.getString( "UI_SUMMARY", "Summary" );

   private static final String DOWNLOAD_REPORT = HealthCheckManager.getString(
            "UI_DOWNLOAD_REPORT", "Download Report" );

   HealthSummaryTable table;

   public HealthSummaryModule() {
      super( SUMMARY );
   }

   @Override
   protected Component createContent() {
      if ( table == null ) {
         table = new HealthSummaryTable();
      }
      return table;
   }

   // A new table is built on each call instead of refilling the old one, so a component already
   // returned by createContent stays the earlier table instance.
   public void updateSummaries(HealthCheckController controller) {
      table = new HealthSummaryTable();
      table.setSummaries( controller.getSummaries() );
      Button download = new Button( DOWNLOAD_REPORT );
      download.addActionListener( new DownloadActionListener( controller ) );
      table.addButton( download );

   }

}

package com.ibm.si.healthcheck.ui.run;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.ibm.si.healthcheck.TestProgress;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings ( {"unchecked", "serial"})
public class RunDialog extends Dialog {

   Label label;

   HorizontalPanel progressIndicator;

   /**
    * Manages all testing to be performed. The controller keeps status of all
    * the tests currently being performed and keeps end results of the tests
    * when they are completed. This class is responsible for determining
    * whether or not the tests are still in progress or if they have completed.
    * A message will be shown to the user as to whether or not the tests are
    * still in progress or if testing is complete.
    */
   HealthCheckController controller;

   List<Object> tests;

   /**
    * A table is displayed to show progress of all tests currently being
    * performed. An icon indicates the status of each test.
    */
   TestInformationTable informationTable;

   List<String> listOfTests = new ArrayList<String>();

   HealthCheckManager healthCheckManager;

   /**
    * Creates a dialog that allows tests to be performed. A panel is created
    * with a text field showing verbose output of the tests currently being
    * performed and a window that shows all of the tests currently being
    * performed and its status.
    * 
    * @param title title of window
    * @param width width
    * @param height height
    * @param modal true if modal
    * @param buttons container that ensures that a button bar is docked on the
    * bottom of the dialog
    * @param testController performs all of the testing
    * @param testList list of tests
    */
   public RunDialog(Object title, int width, int height, boolean modal, Buttons buttons,
            HealthCheckController testController, List<Object> testList) {

      // The health-check manager must be set on the controller before any test is scheduled in
      // start().
      super( title, width, height, modal, buttons );

      healthCheckManager = ( (SIUser)Application.currentApplication().getUser() )
               .getHealthCheckManager();

      this.controller = testController;
      this.controller.setHealthCheckManager( healthCheckManager );

      this.tests = testList;

      this.label = new Label();
      this.label.setInterpretNewlines( true );

      // The table rows are built from the test list before any task runs, so later progress
      // updates can find each row by its test name.
      informationTable = new TestInformationTable( setupTestProgress() );

      SplitPanel splitPanel = new SplitPanel( SplitPanel.SplitOrientation.LEFT_RIGHT,
               (int)( width / 2.0 ) );
      DockPanel quickInfoPanel = new DockPanel();
      quickInfoPanel.setCenter( informationTable );

      progressIndicator = new HorizontalPanel();
      quickInfoPanel.setNorth( progressIndicator, 40 );

      splitPanel.setLeft( label );
      splitPanel.setRight( quickInfoPanel );

      this.setContent( splitPanel );
      // Tasks are scheduled from the constructor, so every field the tasks read must already be
      // assigned above this call.
      start();
   }

   /**
    * Begins task that updates main status window of tests currently being
    * performed as well as another task that runs all of the test. Once the
    * tests have been performed the user has the option to view the results.
    * 
    */
   private void start() {
      ProgressUpdater progress = new ProgressUpdater( this, label, informationTable,
               controller, progressIndicator );
      TestExecutor executor = new TestExecutor( this, controller, tests );
      // The executor is scheduled before the updater. The updater only polls the controller until
      // it reports that testing is finished.
      schedule( executor );
      schedule( progress );

   }

   /**
    * Retrieves all tests being performed and creates a progress list in order
    * to let the ui know what tests are being performed.
    * 
    * @return list of tests being performed
    */
   private List<TestProgress> setupTestProgress() {
      TestProgress testProgress;
      List<TestProgress> testProgressList = new ArrayList<TestProgress>();

      // Every element of tests must be a ScanInterface; any other type throws ClassCastException
      // here.
      for ( Object o : tests ) {
         testProgress = new TestProgress();
         testProgress.setTestName( ( (ScanInterface)o ).TestName() );
         // "-----" is the placeholder result shown until the first update for that test arrives.
         testProgress.setProgress( "-----" );
         testProgressList.add( testProgress );
      }
      return testProgressList;
   }
}

package com.ibm.si.healthcheck.ui.run;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.ui.core.App;
import com.ibm.si.healthcheck.ui.util.HistoryBuffer;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.Task;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.Dialog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

@SuppressWarnings ( {"unchecked", "serial"})
public class ProgressUpdater extends Task {

   private Component component;

   private Label label;

   private HorizontalPanel progressIndicatorPanel;

   /**
    * Manages all testing to be performed. The controller keeps status of all
    * the tests currently being performed and keeps end results of the tests
    * when they are completed. This class is responsible for determining
    * whether or not the tests are still in progress or if they have completed.
    * A message will be shown to the user as to whether or not the tests are
    * still in progress or if testing is complete.
    */
   private HealthCheckController controller;

   /**
    * A table is displayed to show progress of all tests currently being
    * performed. An icon indicates the status of each test.
    */
   private TestInformationTable informationTable;

   /**
    * A buffer that keeps the progress messages and skips consecutive
    * duplicates.
    */
   private HistoryBuffer<String> buffer;

   /**
    * Explicit Translation fields
    */
   private static final String TEST_IN_PROGRESS = HealthCheckManager
               .getString( "UI_TEST_IN_PROGRESS", "<h2>Testing in progress...</h2>" );

   private static final String ALL_TESTS_COMPLETE = HealthCheckManager
               .getString( "UI_ALL_TESTS_COMPLETE", "<h2>Testing Complete!</h2" );

   private static final String GO_SUMMARY = HealthCheckManager.getString(
            "UI_GO_SUMMARY", "View Summary" );

   private App parent = (App)Application.currentApplication();

   /**
    * Class MUST be constructed using this constructor.
    * 
    * @param parent the parent panel
    * @param progressLabel label to put text in
    * @param informationTable table that shows test progress
    * @param testController handles all test management
    * @param progressIndicator panel that contains the information that shows if
    * testing is in progress or finished
    */
   public ProgressUpdater(Component parent, Label progressLabel,
            TestInformationTable informationTable, HealthCheckController testController,
            HorizontalPanel progressIndicator) {
      super( parent );
      this.component = parent;
      this.label = progressLabel;
      this.progressIndicatorPanel = progressIndicator;
      this.controller = testController;
      this.informationTable = informationTable;
      // The buffer size is passed through unchanged to HistoryBuffer; -1 is what this class always
      // uses.
      this.buffer = new TestBuffer<String>( -1 );
      // The panel starts with the in-progress icon and heading, and run() clears them once testing
      // is finished.
      progressIndicatorPanel.add( Icon.warning24() );
      progressIndicatorPanel.add( new HTML( TEST_IN_PROGRESS ) );
   }

   /**
    * This task continues to run till the testing has been completed. After test
    * results have been obtained the user will be notified and given a chance to
    * view the summaries.
    */
   @Override
   public void run() {
      // This polls every 500 ms until the controller reports that testing is finished. An
      // interrupt only cuts one sleep short; the loop keeps polling.
      while ( !controller.isFinished() ) {
         obtainInfo();
         try {
            Thread.sleep( 500 );
         }
         catch ( InterruptedException e ) {}
      }
      // One more pass after the controller finishes picks up messages and test updates queued
      // between the last poll and completion.
      obtainInfo();

      // Changes to components from this task are made while holding the current page, so they do
      // not interleave with other updates to that page.
      synchronized ( Page.currentPage() ) {
         parent.updateResults( controller );
         progressIndicatorPanel.removeAll();
      }

      // Tests are complete (whether it be success or fault)
      HorizontalPanel status = new HorizontalPanel();
      status.setStyle( Style.TOOLBAR_LEFT );
      HorizontalPanel buttons = new HorizontalPanel();
      buttons.setStyle( Style.TOOLBAR_RIGHT );
      status.add( Icon.check24() );
      status.add( new HTML( ALL_TESTS_COMPLETE ) );
      Button gotoSummaryButton = new Button( GO_SUMMARY );
      gotoSummaryButton.addActionListener( new ActionListener() {

         // The owner passed to the constructor is cast to Dialog here, so this listener works only
         // when the updater was built with a Dialog as its parent.
         public void onActionPerformed( ActionEvent event ) {
            parent.gotoResults();
            ( (Dialog)component ).close();
         }
      });
      buttons.add( gotoSummaryButton );
      buttons.setFullWidth();

      synchronized ( Page.currentPage() ) {
         progressIndicatorPanel.setFullWidth();
         progressIndicatorPanel.add( status );
         progressIndicatorPanel.add( buttons );
      }
   }

   /**
    * Retrieves information being printed out to the user notifying him of tests
    * being performed. Information is taken as available from the controller and
    * this task keeps printing out to the user till all tests have been
    * completed or have an error occur.
    */
   private void obtainInfo() {
      // The queue is drained by size rather than until empty. take() blocks, but it is only called
      // while size() reported at least one element.
      BlockingQueue<String> progressMessageQueue = controller.getProgress();
      if ( progressMessageQueue.size() > 0 ) {
         while ( progressMessageQueue.size() > 0 ) {
            try {
               buffer.add( progressMessageQueue.take() );
            }
            catch ( InterruptedException iex ) {}

         }
         // Consecutive duplicate messages have already been dropped by TestBuffer, so the label
         // shows each distinct step only once in a row.
         String historyString = buffer.getHistory( "\n" );

         synchronized ( Page.currentPage() ) {
            label.setValue( historyString == null ? "" : historyString );
            label.getParent().scrollToBottom();
            informationTable.updateTests( controller.getUpdatedTests() );
         }
      }
      // Table updates can arrive without any new progress message, so they are applied even when
      // the message queue was empty.
      if ( controller.getUpdatedTests().size() > 0 ) {

         synchronized ( Page.currentPage() ) {
            informationTable.updateTests( controller.getUpdatedTests() );
         }
      }
   }

   /**
    * Ensures (if the same message is received by the buffer) that no duplicates
    * are added into the buffer.
    * 
    */
   private class TestBuffer<T> extends HistoryBuffer<T> {

      public TestBuffer(int bufferSize) {
         super( bufferSize );
      }

      @Override
      protected List<T> createBuffer() {
         return new LinkedList<T>();
      }

      /**
       * Null items are never added, and an item equal to the previous one is skipped, in which
       * case null is returned.
       */
      @Override
      public T add( T item ) {
         T returnItem = null;
         if ( ( super.previous() == null ) && ( item != null ) ) {
            returnItem = super.add( item );
         }
         else if ( !super.previous().equals( item ) && ( item != null ) ) {
            returnItem = super.add( item );
         }
         return returnItem;
      }

   }
}

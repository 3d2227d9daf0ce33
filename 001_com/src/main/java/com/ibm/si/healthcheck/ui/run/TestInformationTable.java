/*
 * Shows one row per test with a status icon, the test name and its progress text. The constructor
 * builds every row up front from the given TestProgress list, keyed by test name. updateTests
 * later drains a queue of TestProgress updates and rewrites the matching rows in place. Rows are
 * supplied directly through setRows, and both fetch methods throw UnsupportedOperationException.
 */
package com.ibm.si.healthcheck.ui.run;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.TestProgress;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Shows progress of all tests as they are being performed. Progress List is
 * used to store all tests. And test results obtained from the controller are
 * used to update the table.
 * 
 */
@SuppressWarnings ( {"unchecked", "serial"})
public class TestInformationTable extends Table {

   private static final String INDICATOR = HealthCheckManager.getString( "UI_STATUS", "Status" );

   private static final String TEST_NAME = HealthCheckManager.getString( "UI_TEST_NAME",
            "Test Name" );

   private static final String RESULTS = HealthCheckManager.getString( "UI_RESULTS", "Results" );

   private List<TestProgress> testList;

   // The list is kept as given. setupColumns runs before setupRows so that the column keys used by
   // setupRow are already added when the rows are filled.
   public TestInformationTable(List<TestProgress> tests) {
      super( Table.Actions.NONE, false );
      testList = tests;
      setupColumns();
      setupTable();
      setupRows();
   }

   private void setupTable() {
      setPagingBarsVisible( true );
      setBottomPagingBarVisible( true );
      setToolbarVisible( false );
      setSortable( false );
      setFetchAndCache( true );
   }

   private void setupColumns() {

      addColumn( new TableColumn( INDICATOR, INDICATOR ) );
      addColumn( new TableColumn( TEST_NAME, TEST_NAME ) );
      addColumn( new TableColumn( RESULTS, RESULTS ) );

   }

   private void setupRows() {
      List<TableRow> rows = new ArrayList<TableRow>();
      for ( TestProgress test : testList ) {
         // The test name is the row key, and updateTests passes it to getRow to find the row
         // again, so an update is applied only if its name equals a name from the constructor's
         // list.
         DefaultTableRow row = new DefaultTableRow( test.getTestName() );
         setupRow( row, test );
         rows.add( row );
      }
      this.setRows( rows );
   }

   public TableData fetch(TableDataRequest request) throws BaseException {
      throw new UnsupportedOperationException();
   }

   public TableData fetch(List<String> keys) {
      throw new UnsupportedOperationException();
   }

   // Empties the queue, rewriting all three cells of the row whose key is the update's test name;
   // updates for names with no row are dropped. An InterruptedException from take is ignored, and
   // the loop goes on while entries remain.
   public void updateTests(BlockingQueue<TestProgress> blockingQueue) {
      TestProgress test;
      while ( blockingQueue.size() > 0 ) {
         try {
            test = blockingQueue.take();
            DefaultTableRow row = (DefaultTableRow)getRow( test.getTestName() );
            if ( row != null ) {
               setupRow( row, test );
            }
         }
         catch ( InterruptedException iex ) {}

      }
   }

   private void setupRow(DefaultTableRow row, TestProgress test) {
      row.setValue( INDICATOR, getIcon( test ) );
      row.setValue( TEST_NAME, test.getTestName() );
      row.setValue( RESULTS, test.getProgress() );
   }

   // COMPLETE shows a check, STARTED a warning, and every other status an error icon.
   private Icon getIcon(TestProgress test) {
      Icon icon = Icon.error();
      switch ( test.getStatus() ) {

         case COMPLETE:
            icon = Icon.check();
            break;

         case STARTED:
            icon = Icon.warning();
            break;

         default:
            icon = Icon.error();
            break;
      }
      return icon;
   }

}

/*
 * Lists health summaries in a paged, searchable, sortable table with columns for severity, test
 * name, occurrence count and suggested action. Summaries are held in memory through setSummaries
 * or addSummary. Each fetch filters them by the request's search words, sorts them with
 * HealthSummaryComparator by the first requested order, and builds rows only for the requested
 * page. The constructor looks up the current user's HealthCheckManager.
 */
package com.ibm.si.healthcheck.ui.summary;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.OrderBy;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides an interface to allow for showing multiple different column health
 * checks that occurred on the system.
 * 
 */

@SuppressWarnings ( {"unchecked", "serial"})
public class HealthSummaryTable extends Table {

   private static final long serialVersionUID = 7416311452719397187L;

   private static final boolean DEBUG = false;

   // The *_LABEL constants are column keys: fetch compares them with the OrderBy name to pick the
   // sort field, while the *_DESCRIPTION values are translated headers.
   public static final String SEVERITY_LABEL = "l_severity";

   public static final String SEVERITY_DESCRIPTION = HealthCheckManager.getString( "UI_SEVERITY",
            "Severity" );

   public static final int SEVERITY_WIDTH = 30;

   public static final String SUBTEST_LABEL = "l_subtest";

   public static final String SUBTEST_DESCRIPTION = HealthCheckManager.getString( "UI_SUBTEST_DESCRIPTION",
            "Test Name" );

   public static final int SUBTEST_WIDTH = 185;

   public static final String NUMOCCUR_LABEL = "l_numoccur";

   public static final String NUMOCCUR_DESCRIPTION = HealthCheckManager.getString(
            "UI_NUMOCCUR_DESCRIPTION", "Number of Occurrences" );

   public static final int NUMOCCUR_WIDTH = 30;

   public static final String MESSAGE_LABEL = "l_message";

   public static final String MESSAGE_DESCRIPTION = HealthCheckManager.getString(
            "UI_SUMMARY_MESSAGE_DESCRIPTION", "Suggested Action" );

   public static final int MESSAGE_WIDTH = 300;

   /**
    * Total list of health summaries shown in the table.
    */
   private List<HealthSummary> summaryList;

   /** HealthCheckManager of the current user **/
   HealthCheckManager healthCheckManager;

   // The cast requires the current application's user to be an SIUser; otherwise construction
   // throws ClassCastException.
   public HealthSummaryTable() {
      super( Actions.NONE, true );

      // Add all columns
      addColumns();
      setToolbarVisible( true );
      setSelectable( false );

      // Set HealthCheckManager
      healthCheckManager = ( (SIUser)Application.currentApplication().getUser() )
               .getHealthCheckManager();
   }

   public void addButton(Button button) {
      addAction( button );
   }

   private void addColumns() {

      TableColumn severity;
      TableColumn subtest;
      TableColumn numoccur;
      TableColumn message;

      // Create fields.
      severity = new TableColumn( SEVERITY_LABEL, SEVERITY_DESCRIPTION );
      subtest = new TableColumn( SUBTEST_LABEL, SUBTEST_DESCRIPTION );
      numoccur = new TableColumn( NUMOCCUR_LABEL, NUMOCCUR_DESCRIPTION );
      message = new TableColumn( MESSAGE_LABEL, MESSAGE_DESCRIPTION );

      // Set the width of all of the columns.
      Extent sevWidth = new Extent( SEVERITY_WIDTH );
      severity.setWidth( sevWidth );

      Extent subWidth = new Extent( SUBTEST_WIDTH );
      subtest.setWidth( subWidth );

      Extent numWidth = new Extent( NUMOCCUR_WIDTH );
      numoccur.setWidth( numWidth );

      Extent mesWidth = new Extent( MESSAGE_WIDTH );
      message.setWidth( mesWidth );

      // Add all columns.
      addColumn( severity );
      addColumn( subtest );
      addColumn( numoccur );
      addColumn( message );
   }

   // Applies the keys one at a time by recursion, so all keys must match. Each pass keeps
   // summaries whose message, severity name or test name contains the key (ignoring case), or
   // whose count equals the key as an integer. It then searches the survivors with the remaining
   // keys. A null or empty key array returns the list unchanged; a null or empty list returns a
   // new empty list.
   public static List<HealthSummary> search(List<HealthSummary> summaries, String[] searchKeys) {
      if ( ( searchKeys == null ) || ( searchKeys.length == 0 ) )
         return summaries;
      if ( ( summaries == null ) || ( summaries.size() == 0 ) )
         return new ArrayList<HealthSummary>();

      ArrayList<HealthSummary> searched = new ArrayList<HealthSummary>();
      String key = searchKeys[0];

      // A null or empty key ends the search and ignores all later keys. For example, "disk  full"
      // split on single spaces gives "disk", "", "full", so only "disk" filters.
      if ( ( key != null ) && ( !key.equals( "" ) ) ) {
         for ( HealthSummary hs : summaries ) {
            // The key is parsed again for each summary; a non-numeric key leaves num at -1, so the
            // count test can then match only a count of -1.
            int num = -1;
            try {
               num = Integer.parseInt( key );
            }
            catch ( NumberFormatException nfe ) {
               nfe.printStackTrace();
            }
            // Message, severity and test name are dereferenced here, so a summary with any of them
            // null throws NullPointerException.
            if ( ( hs.getMessage().toLowerCase().contains( key.toLowerCase() ) )
                     || ( hs.getSeverity().toString().toLowerCase().contains( key.toLowerCase() ) )
                     || ( hs.getSubTest().toLowerCase().contains( key.toLowerCase() ) )
                     || ( hs.getNumOccurrences() == num ) ) {
               searched.add( hs );
            }
         }
         String[] newSearchKeys = null;
         try {
            // When one key is left, copyOfRange(keys, 1, 1) gives an empty array, and the
            // recursive call returns at its first check.
            newSearchKeys = Arrays.copyOfRange( searchKeys, 1, searchKeys.length );
         }
         catch ( ArrayIndexOutOfBoundsException oobe ) {}
         catch ( IllegalArgumentException iae ) {}
         catch ( NullPointerException npe ) {}
         return search( searched, (String[])newSearchKeys );
      }
      return summaries;
   }

   @Override
   public TableData fetch(TableDataRequest request) throws BaseException {
      DefaultTableData rows = new DefaultTableData();

      // A null request returns empty data without setting a total row count.
      if ( request == null ) {
         return rows;
      }

      List<HealthSummary> allSummaries = this.retrieveSummaries();
      List<HealthSummary> summaries = new ArrayList<HealthSummary>();

      String searchText = request.getSearchText();

      if ( ( searchText != null ) && ( !searchText.equals( "" ) ) ) {
         // The text is split on single spaces, so each space-separated word becomes one key for
         // search.
         summaries = HealthSummaryTable.search( allSummaries,
                  ( request.getSearchText() ).split( " " ) );
      }
      else
         summaries = allSummaries;

      try {

         HealthSummaryComparator comp = new HealthSummaryComparator();

         // Only the first OrderBy is used. With none, the comparator keeps its default Severity
         // order and descending direction, so larger severity levels come first.
         List<OrderBy> sorts = request.getOrderBy();

         if ( !sorts.isEmpty() ) {
            String label = sorts.get( 0 ).getName();

            // A name that matches no column key, or a null name, keeps Severity order, but the
            // requested direction still applies.
            if ( label != null ) {

               if ( label.equals( MESSAGE_LABEL ) ) {
                  comp.setOrder( HealthSummaryComparator.Order.Message );
               }
               else if ( label.equals( SEVERITY_LABEL ) ) {
                  comp.setOrder( HealthSummaryComparator.Order.Severity );
               }
               else if ( label.equals( SUBTEST_LABEL ) ) {
                  comp.setOrder( HealthSummaryComparator.Order.Subtest );
               }
               else if ( label.equals( NUMOCCUR_LABEL ) ) {
                  comp.setOrder( HealthSummaryComparator.Order.NumOccurrences );
               }
            }

            comp.setAscending( sorts.get( 0 ).isAscending() );

         }

         // Sorts in place. Without search text, or when search returns its input, this list is the
         // stored summaryList, so the new order stays in it.
         Collections.sort( summaries, comp );

         // Page window: start 20 with maxRows 10 shows indexes 20 to 29, cut short at the list's
         // end. The total row count is the whole filtered size, not the page size.
         int start = request.getStartRow();
         int end = request.getMaxRows() + start;

         for ( int i = start; ( i < end ) && ( i < summaries.size() ); i++ ) {
            HealthSummary summ = summaries.get( i );
            DefaultTableRow row = new DefaultTableRow();

            // Sets values for the HORIZONTAL PANEL
            HorizontalPanel severityPanel = new HorizontalPanel();
            // The severity cell is a panel holding the icon from getIcon next to a label built
            // from the severity value.
            severityPanel.add( getIcon( summ ) );
            severityPanel.add( new Label( summ.getSeverity() ) );
            row.setValue( SEVERITY_LABEL, severityPanel );

            // Sets values for the other subtest, message, and num occurrences.
            row.setValue( SUBTEST_LABEL, summ.getSubTest() );
            row.setValue( NUMOCCUR_LABEL, summ.getNumOccurrences() );
            row.setValue( MESSAGE_LABEL, summ.getMessage() );
            rows.addRow( row );
         }
         rows.setTotalRows( summaries.size() );
      }
      catch ( Exception e ) {}
      return rows;
   }

   @Override
   public TableData fetch(List<String> keys) {
      throw new UnsupportedOperationException();
   }

   // Creates the list on first use, so fetch works on an empty list before any summaries are set.
   private List<HealthSummary> retrieveSummaries() {
      if ( summaryList == null )
         summaryList = new ArrayList<HealthSummary>();
      return summaryList;
   }

   public void setSummaries(List<HealthSummary> summaries) {
      // The caller's list is stored by reference, so later addSummary calls append to that same
      // list.
      summaryList = summaries;
   }

   public void addSummary(HealthSummary summary) {
      if ( summaryList == null )
         summaryList = new ArrayList<HealthSummary>();
      summaryList.add( summary );
   }

   // WARNING shows a check, ERROR a warning, SEVERE an error icon, and any other severity the
   // information icon.
   private Icon getIcon(HealthSummary summary) {
      Icon icon = Icon.information();
      Health.Severity severity = summary.getSeverity();
      switch ( severity ) {
         case WARNING:
            icon = Icon.check();
            break;
         case ERROR:
            icon = Icon.warning();
            break;
         case SEVERE:
            icon = Icon.error();
            break;
         default:
            break;

      }
      return icon;
   }

   // Compares two summaries by the one field chosen in order and reverses the result when
   // ascending is false. fetch builds a new instance for every request.
   private static class HealthSummaryComparator implements Comparator<HealthSummary> {

      /**
       * Summary field that it is currently ordered by.
       */
      private Order order;

      /**
       * Sets whether or not the HealthSummary is sorted by ascending or
       * descending values
       */
      private boolean ascending;

      public enum Order {
         Severity, Subtest, NumOccurrences, Message
      };

      /**
       * Only the order is set; ascending keeps its default of false, so a fresh comparator sorts
       * descending.
       */
      public HealthSummaryComparator() {
         this.setOrder( Order.Severity );
      }

      @Override
      public int compare(HealthSummary first, HealthSummary second) {
         int comp = 0;
         String comp1 = null;
         String comp2 = null;

         switch ( getOrder() ) {
            case Severity:
               // Subtracting levels gives the sign. For example, levels 3 and 1 give 2, so the
               // first summary sorts after the second when ascending.
               comp = first.getSeverity().getLevel() - second.getSeverity().getLevel();
               break;

            case Subtest:
               comp1 = first.getSubTest();
               comp2 = second.getSubTest();
               break;

            case NumOccurrences:
               comp = first.getNumOccurrences() - second.getNumOccurrences();
               break;

            case Message:
               comp1 = first.getMessage();
               comp2 = second.getMessage();
         }

         // For string orders, a null value sorts before a non-null one; two nulls are equal.
         if ( comp1 != null ) {
            comp = comp2 == null ? 1 : comp1.compareTo( comp2 );
         }
         else if ( ( Order.NumOccurrences != order ) && ( Order.Severity != order ) ) {
            // Reached for Subtest and Message only, when the first value is null. The order check
            // keeps Severity and NumOccurrences, where comp1 stays null, from losing their
            // computed difference.
            comp = comp2 == null ? 0 : -1;
         }

         // Descending flips the sign. For example, a result of 2 becomes -2, putting the first
         // summary ahead of the second.
         int modifier = ascending ? 1 : -1;

         return ( comp * modifier );
      }

      public void setOrder(Order order) {
         this.order = order;
      }

      public Order getOrder() {
         return order;
      }

      public void setAscending(boolean ascending) {
         this.ascending = ascending;
      }

   }

}

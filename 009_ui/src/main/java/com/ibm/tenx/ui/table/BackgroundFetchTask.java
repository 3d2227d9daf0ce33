package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Task;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple task that calls updateRow(TableRow row) for each row handed over by
 * populateRows. The populating stops when this component is no longer
 * displayed, when stopTask is called, or when all rows have been updated.
 */
public abstract class BackgroundFetchTask extends Task
{
   /**
    * Private copy of the handed-over rows; each row is removed as it is taken, so an updated row
    * is never handed out again.
    */
   private List<TableRow> _rows;
   private boolean _stopThread = false;
   private boolean _isRunning = false;


   /**
    * Constructor
    *
    * @param table
    */
   protected BackgroundFetchTask(Table table)
   {
      super(table);
   }


   /**
    * Populate Row Data
    *
    * @param row to update, giving access to row and cell components
    */
   public abstract void updateRow(TableRow row);


   /**
    * Set Rows to populate.
    *
    * @param data
    */
   public synchronized void populateRows(TableData data)
   {
      _rows = new ArrayList<TableRow>(data.getRows());
   }


   /**
    * Populate rows until none are left, the task is stopped or the component
    * is no longer displayed.
    */
   @Override
   public void run()
   {
      // Not volatile and written outside any lock, so another thread may see this flag late.
      _isRunning = true;
      TableRow row = getNextRowToPopulate();
      while (row != null)
      {
         // The stop request is cleared when honoured, so the same task instance can be run again
         // without stopping at once.
         if (!isDisplayed() || _stopThread)
         {
            _stopThread = false;
            _isRunning = false;
            return;
         }

         // Row updates change page components, so they hold the current page's lock; updateRow
         // implementations should not wait on another thread that needs that lock.
         synchronized (Page.currentPage())
         {
            updateRow(row);
         }

         row = getNextRowToPopulate();
      }
      _isRunning = false;
   }


   /**
    * Synchronized with populateRows so a fresh row list can be swapped in while the loop is
    * running; the loop then carries on with the new rows.
    */
   private synchronized TableRow getNextRowToPopulate()
   {
      if (_rows != null && !_rows.isEmpty())
      {
         return _rows.remove(0);
      }
      else
      {
         return null;
      }
   }

   public boolean isTaskRunning()
   {
      return _isRunning;
   }

   public synchronized void stopTask()
   {
      _stopThread = true;
   }
}

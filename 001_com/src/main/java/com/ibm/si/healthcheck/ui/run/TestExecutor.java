/*
 * Runs the test batch as a scheduled Task on the given component: run hands the stored list to the
 * controller's BeginTests.
 */
package com.ibm.si.healthcheck.ui.run;

import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Task;

import java.util.ArrayList;
import java.util.List;

public class TestExecutor extends Task {

   private HealthCheckController controller;

   private List<Object> tests;

   private Component component;

   public TestExecutor(Component component, HealthCheckController testController,
            List<Object> testList) {
      super( component );
      this.controller = testController;
      this.tests = testList;
   }

   /**
    * The list is cast to a raw ArrayList, so the list given to the constructor must be an
    * ArrayList, or run throws ClassCastException.
    */
   @Override
   public void run() {
      // starts running all tests
      controller.BeginTests( (ArrayList)tests );
   }

}

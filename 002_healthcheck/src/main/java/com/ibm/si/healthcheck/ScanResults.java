/*
 * Writes scan results as an XML-style text file. The constructor opens the file and writes the
 * declaration and the opening root tag, printToFile adds one SCAN element per test, and EndPrint
 * closes the root tag, then flushes and closes the writer. Calls must come in that order, with
 * EndPrint once at the end.
 */
package com.ibm.si.healthcheck;

import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class ScanResults {
  protected PrintWriter myFile; //Make more generic
  private static Logger log = LogService.getLogger( "healthCheck" );

  /**
   * If the file cannot be opened, a message goes to stderr and myFile stays null; later writes
   * then throw inside their try blocks and are logged.
   */
  public ScanResults (String name) {
    try {
      myFile = new PrintWriter(
      new BufferedWriter( new FileWriter(name) ));

      myFile.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      myFile.println("<errorReport>");

    } catch (Exception e) {
      System.err.print("Error creating file");
    }
  }

public void printToFile( List<Health> errorList, String TestName ) {
    // A null list writes nothing, while an empty list writes a SCAN element holding the text No
    // errors were found.
    if ( errorList == null ) {
      return;
    }
    try {
      myFile.println("\t<SCAN test=\"" + TestName + "\">\n");
    } catch (Exception e) {
        log.log("printToFile:\n" + e.getLocalizedMessage());
    }

    try {
      for (int i=0; i<errorList.size(); i++) {
        myFile.println("\t\t<INFORMATION>");
        String Name     = errorList.get(i).getName();
        String Severity1 = errorList.get(i).getSeverity().toString();
        String Message  = errorList.get(i).getMessage();
        String Recommendation = errorList.get(i).getRecommendation();

        // Null or empty fields are left out, so an INFORMATION element can hold fewer than four
        // children.
        if (!(Name == null || Name.equals("")))
          myFile.println("\t\t\t<NAME>" + Name + "</NAME>");

        if (!(Severity1 == null || Severity1.equals("")))
          myFile.println("\t\t\t<SEVERITY>" + Severity1 + "</SEVERITY>");

        if (!(Message == null || Message.equals("")))
          myFile.println("\t\t\t<MESSAGE>" + Message + "</MESSAGE>");

        if (!(Recommendation == null || Recommendation.equals("")))
          myFile.println("\t\t\t<RECOMMENDATION>" + Recommendation + "</RECOMMENDATION>");

        myFile.println("\t\t</INFORMATION>\n");
      }

      if (errorList.size() == 0) {
        myFile.println("\t\tNo errors were found");
      }
      myFile.println("\t</SCAN>\n");
    } catch (Exception e) {
        log.log("printToFile:\n\t" + TestName + "\n" + e.getLocalizedMessage());
    }
}

/**
 * Does nothing here; subclasses that collect errors override it.
 */
public void addErrors( List<Health> errorList ) {

}

public void EndPrint() {
  try {
    myFile.println("</errorReport>");
    myFile.flush();
    myFile.close();
  } catch (Exception e) {
      log.log("EndPrint:\n" + e.getLocalizedMessage());
  }
}
}

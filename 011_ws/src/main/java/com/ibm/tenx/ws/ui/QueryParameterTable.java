/*
 * Lists the built-in query parameters in a read-only, unpaged table with parameter, description
 * and example columns. fetch builds one row per entry of the static parameter list. The
 * description and example texts are messages whose keys are derived from the parameter name by
 * getParamMessageKey.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists all available system defined query parameters. To add new query parameters, add the name of the query parameter
 * to the static s_queryParameters list. Then add the following WebServiceMessages message keys
 * <p>
 * QUERY_PARAMETER_<key>_DESCRIPTION
 * QUERY_PARAMETER_<key>_EXAMPLE
 * <p>
 * where key is the name of the query parameter in uppercase without the leading '_'.
 */
public class QueryParameterTable extends Table
   {
   private static final String PARAMETER_COLUMN = "parameter";
   private static final String DESCRIPTION_COLUMN = "description";
   private static final String EXAMPLE_COLUMN = "example";
   /**
    * Message keys are qualified by the canonical class name of WebServiceMessages followed by a
    * dot.
    */
   private static final String MESSAGE_PREFIX = WebServiceMessages.class.getCanonicalName() + ".";

   /**
    * List of system defined query parameters
    */
   private static final List<String> s_queryParameters = new ArrayList<String>();
   /**
    * Filled once when the class loads, in alphabetical order. With sorting off, the table shows
    * the parameters in this order.
    */
   static
      {
      //@formatter:off
      s_queryParameters.addAll(Arrays.asList("_accept",
                                             "_bulk",
                                             "_contentType",
                                             "_exclude",
                                             "_headers",
                                             "_include",
                                             "_method",
                                             "_query",
                                             "_range",
                                             "_sort",
                                             "_where"));
      //@formatter:on
      }

   public QueryParameterTable()
      {
      super(Table.Actions.NONE, false);
      setPageSize(0);
      setPagingBarsVisible(false);
      setSelectable(false);
      setSortable(false);

      addStyle(Style.COLUMN_OUTLINES);
      addStyle(Style.ROW_OUTLINES);

      addColumn(PARAMETER_COLUMN, WebServiceMessages.PARAMETER).setMinColumnWidth(145);
      addColumn(DESCRIPTION_COLUMN, WebServiceMessages.DESCRIPTION);
      addColumn(EXAMPLE_COLUMN, WebServiceMessages.EXAMPLES).setMinColumnWidth(375);
      }


   /**
    * @see com.ibm.tenx.ui.table.Table#fetch(com.ibm.tenx.ui.table.TableDataRequest)
    */
   @Override
   public TableData fetch(TableDataRequest request) throws BaseException
      {
      // The request is ignored, and every parameter is always returned; the list size is passed as
      // the row count.
      DefaultTableData data = new DefaultTableData(s_queryParameters.size());

      for (String param : s_queryParameters)
         {
         // Each row is keyed by the parameter name, and the set calls that follow fill the cells
         // of this row.
         data.addRow(param);

         Label parameter = new Label(param);
         parameter.addStyle("CODE");
         data.set(PARAMETER_COLUMN, parameter);

         // Descriptions are rendered as HTML, so the message text may contain markup; the
         // parameter name itself goes into a plain Label.
         data.set(DESCRIPTION_COLUMN, new HTML(getDescriptionMessage(param).translate()));

         HTML example = new HTML(getExampleMessage(param).translate());
         example.addStyle("CODE");
         data.set(EXAMPLE_COLUMN, example);
         }

      return data;
      }


   private Message getDescriptionMessage(String param)
      {
      return new Message(MESSAGE_PREFIX + getParamMessageKey(param) + "_DESCRIPTION");
      }


   private Message getExampleMessage(String param)
      {
      return new Message(MESSAGE_PREFIX + getParamMessageKey(param) + "_EXAMPLE");
      }


   /**
    * Example: "_contentType" loses its leading underscore and becomes
    * "QUERY_PARAMETER_CONTENTTYPE", and the callers append "_DESCRIPTION" or "_EXAMPLE". A name
    * without a leading underscore is only upper-cased.
    */
   private String getParamMessageKey(String param)
      {
      String key = param;
      if (key.startsWith("_"))
         {
         key = param.substring(1);
         }

      return "QUERY_PARAMETER_" + key.toUpperCase();
      }
   }

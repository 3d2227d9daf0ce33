/*
 * Defines the required "jdbc-driver" property of connection profiles as a string edited through a
 * list box. createField offers six fixed JDBC driver class names as the list items.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;

public class JdbcDriverClassNameProperty
  extends StringProperty
{
  public JdbcDriverClassNameProperty()
  {
    super(MetadataType.CONNECTION_PROFILE, "jdbc-driver", MetadataMessages.JDBC_DRIVER, true);
  }

  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Field<String> createField(MetadataRepository mr)
  {
    StringField field = new StringField(getLabel(), isRequired(), 100, StringField.EditorType.LIST_BOX);
    field.addItem("com.ibm.db2.jcc.DB2Driver");
    field.addItem("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    field.addItem("com.mysql.jdbc.Driver");
    field.addItem("org.apache.derby.jdbc.EmbeddedDriver");
    field.addItem("org.apache.derby.jdbc.ClientDriver");
    field.addItem("oracle.jdbc.OracleDriver");
    // The raw Field cast returns the StringField as Field<String>, and the suppressed warnings
    // cover that cast.
    return (Field)field;
  }
}

/*
 * Stores a named JDBC driver class, URL, username and password as metadata values and opens
 * connections from them through DriverManager, optionally setting a starting schema. A shared
 * default instance instead borrows connections from ConnectionManager with auto-commit turned off.
 * getTypeNamesByType and getDialect each open a connection, use it once, restore auto-commit and
 * close it, wrapping failures as unchecked exceptions.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.property.JdbcDriverClassNameProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.PasswordProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

public class ConnectionProfile extends MetadataElement {

  /** name **/

  public static final StringProperty NAME = new StringProperty(MetadataType.CONNECTION_PROFILE,
      "name",
      MetadataMessages.NAME, true);

  /** JDBC Driver Class Name **/

  public static final JdbcDriverClassNameProperty JDBC_DRIVER_CLASS_NAME = new JdbcDriverClassNameProperty();

  /** Password **/

  public static final PasswordProperty PASSWORD = new PasswordProperty(
      MetadataType.CONNECTION_PROFILE,
      "password",
      MetadataMessages.PASSWORD, true);

  /** URL **/

  public static final StringProperty URL = new StringProperty(MetadataType.CONNECTION_PROFILE,
      "url",
      MetadataMessages.URL, true, 1000);

  /** Username **/

  public static final StringProperty USERNAME = new StringProperty(MetadataType.CONNECTION_PROFILE,
      "username", MetadataMessages.USER_NAME, true, 30);

  /**
   * Created when the class initialises. It uses the protected constructor, so it has no
   * repository.
   */
  public static final ConnectionProfile s_default = new DefaultConnectionProfile();

  private String _schema;

  protected ConnectionProfile() {
    super(MetadataType.CONNECTION_PROFILE, null);
  }

  /**
   * Every connection value starts out null.
   */
  public ConnectionProfile(MetadataRepository repository) {
    this(repository, null, null, null, null);
  }

  public ConnectionProfile(MetadataRepository repository, String jdbcDriverClassName, String url,
      String username, String password) {
    super(MetadataType.CONNECTION_PROFILE, repository);

    setJdbcDriverClassName(jdbcDriverClassName);
    setURL(url);
    setUsername(username);
    setPassword(password);
  }

  private String getJdbcDriverClassName() {
    return getValue(JDBC_DRIVER_CLASS_NAME);
  }

  private void setJdbcDriverClassName(String jdbcDriverClassName) {
    setValue(JDBC_DRIVER_CLASS_NAME, jdbcDriverClassName);
  }

  private String getURL() {
    return getValue(URL);
  }

  private void setURL(String url) {
    setValue(URL, url);
  }

  private String getUsername() {
    return getValue(USERNAME);
  }

  private void setUsername(String username) {
    setValue(USERNAME, username);
  }

  /**
   * Sets the schema that connections made from this profile start in; null keeps the user's
   * default schema.
   */
  public void setSchema(String schema) {
    _schema = schema;
  }

  private String getPassword() {
    return getValue(PASSWORD);
  }

  private void setPassword(String password) {
    setValue(PASSWORD, password);
  }

  public Connection createConnection() throws BaseException {
    // Load the driver class so that DriverManager can find it.
    try {
      Class.forName(getJdbcDriverClassName());
    }
    catch (ClassNotFoundException e) {
      // A missing driver class is reported as a checked BaseException, the same way as a
      // connection failure.
      throw new BaseException(e);
    }

    try {
      Connection con = DriverManager.getConnection(getURL(), getUsername(), getPassword());
      // The schema is applied to each new connection. Connections from the default profile skip
      // this, because its override does not read _schema.
      if (_schema != null) {
        con.setSchema(_schema);
      }
      return con;
    }
    catch (SQLException e) {
      throw new BaseException(e);
    }
  }

  /**
   * Returns a map of database-specific type codes to type names for this
   * connection.
   * 
   * @return A map of database-specific type codes to type names.
   */
  public Map<Integer, String> getTypeNamesByType() {
    Connection con = null;
    try {
      con = createConnection();
      return SchemaManager.getInstance().getTypeNamesByType(con);
    }
    catch (BaseException e) {
      throw new BaseRuntimeException(e);
    } finally {
      if (con != null) {
        try {
          // Auto-commit is turned back on before close because connections from the default
          // profile arrive with it off. Errors while closing are ignored so they do not hide the
          // result.
          con.setAutoCommit(true);
          con.close();
        }
        catch (SQLException e) {
        }
      }
    }
  }

  public String getName() {
    return StringUtil.toString(getValue(NAME));
  }

  /**
   * Sets the name of this connection profile.
   * 
   * @param name The profile name
   */
  public void setName(Object name) {
    setValue(NAME, name);
  }

  /**
   * Every stored value is turned into a String here, so the private getters and getName receive
   * strings whatever was stored.
   */
  @Override
  public String getValue(MetadataProperty property) {
    return StringUtil.toString(super.getValue(property));
  }

  public DatabaseDialect getDialect() {
    Connection con = null;
    try {
      con = createConnection();
      return JDBCUtil.guessDialect(con);
    }
    catch (BaseException e) {
      throw new BaseRuntimeException(e);
    }
    finally {
      if (con != null) {
        try {
          con.setAutoCommit(true);
          con.close();
        }
        catch (SQLException e) {
        }
      }
    }
  }

  public static ConnectionProfile getDefault() {
    return s_default;
  }

  @Override
  public String toString() {
    return getName();
  }

  private static final class DefaultConnectionProfile extends ConnectionProfile {

    private DefaultConnectionProfile() {
      // setName takes an Object, so the message constant is stored as it is.
      setName(MetadataMessages.DEFAULT);
    }

    @Override
    public Connection createConnection() throws BaseException {
      try {
        Connection con = ConnectionManager.getInstance().getConnection();
        // Auto-commit is turned off on each borrowed connection, and any Throwable becomes a
        // BaseException.
        con.setAutoCommit(false);
        return con;
      }
      catch (Throwable e) {
        throw new BaseException(e);
      }
    }

  }

}

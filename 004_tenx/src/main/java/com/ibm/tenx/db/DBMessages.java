/*
 * Declares the database-related messages as shared Message constants; the static block gives them
 * their keys through Message.initKeys on this class.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.db.metadata.MetadataMessages;

public class DBMessages extends MetadataMessages
{
  public static final Message DRIVER = new Message();

  public static final Message JDBC = new Message();

  public static final Message MAX_CONNECTIONS = new Message();

  public static final Message SEQUENCE_TABLE = new Message();

  public static final Message SEQUENCE_TABLE_NAME_COLUMN = new Message();

  public static final Message SEQUENCE_TABLE_VALUE_COLUMN = new Message();

  public static final Message TIMEOUT = new Message();

  static
  {
    // this needs to come after you define the constants
    Message.initKeys(DBMessages.class);
  }

  /**
   * Protected so the message set can be extended by subclasses, in the same way this class extends
   * MetadataMessages.
   */
  protected DBMessages()
  {
    super();
  }

}

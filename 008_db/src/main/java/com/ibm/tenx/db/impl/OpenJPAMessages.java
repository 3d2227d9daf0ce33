/*
 * Declares localized Message constants for the OpenJPA tools and inherits those of
 * MetadataMessages. When the class loads, it registers the META-INF/OpenJPAResourceBundle base
 * name with the platform bundles and then initialises the keys of its constants.
 */
package com.ibm.tenx.db.impl;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.i18n.PlatformResourceBundle;
import com.ibm.tenx.db.metadata.MetadataMessages;

public class OpenJPAMessages extends MetadataMessages
{
  //
  // OpenJPA
  //
  
  public static final Message DEFAULT_ENTITY_MANAGER_CONNECTION_PROFILE = new Message();
  public static final Message ENHANCE_ENTITIES = new Message();
  public static final Message ENTITY_MANAGER_FACTORY = new Message();
  public static final Message GENERATE_ENTITIES = new Message(); 
  public static final Message GENERATE_ENTITY = new Message();
  public static final Message GENERATE_ORM_XML = new Message();
  public static final Message GENERATE_PERSISTENCE_XML = new Message();
  public static final Message GENERATE_X_TO_Y = new Message();
  public static final Message JDBC = new Message();
  public static final Message DRIVER = new Message();
  public static final Message OPEN_JPA = new Message();
  public static final Message SOURCE = new Message();

  static
  {
    // The bundle is registered before initKeys runs, so the OpenJPA texts are available to the
    // platform bundle lookup when the keys are set.
    PlatformResourceBundle.addPlatformBundleBaseName("META-INF/OpenJPAResourceBundle");
    Message.initKeys(OpenJPAMessages.class);
  }

  /**
   * The constructor is protected, so the constants are used statically, while other message
   * classes can still extend this one.
   */
  protected OpenJPAMessages()
  {
  }
}

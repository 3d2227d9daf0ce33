/*
 * A command-line tool that takes one META-INF directory, builds a CompositeMetadataRepository from
 * it, and passes the repository's entities to GenerateOrmXmlAction to write orm.xml.
 */
package com.ibm.tenx.db.util;

import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.db.impl.codegen.GenerateOrmXmlAction;
import com.ibm.tenx.db.metadata.CompositeMetadataRepository;

import java.io.File;

public class OrmXmlGenerator
{
  private OrmXmlGenerator()
  {
  }
  
  public static void main(String[] args)
  {
    // Anything but exactly one argument prints the usage text and exits with status -1 before any
    // file is touched.
    if (args == null || args.length != 1)
    {
      System.out.println("Usage: java com.ibm.tenx.db.util.OrmXmlGenerator [META-INF directory]");
      System.exit(-1);
    }
    
    // Grab our META-INF
    File metaInfDir = new File(args[0]);
    if (!metaInfDir.exists())
    {
      System.out.println(metaInfDir + " does not exist!");
      System.exit(-1);
    }

    // Build the repository
    DiskFile df = new DiskFile(metaInfDir);
    // The same DiskFile is passed as both the first and fourth arguments, with null for the two in
    // between.
    CompositeMetadataRepository repository = new CompositeMetadataRepository(df, null, null, df);
    
    // Generate the orm.xml
    new GenerateOrmXmlAction(metaInfDir, repository.getEntities()).generate();
    System.out.println("Done!  orm.xml has been written out to " + metaInfDir.getAbsolutePath() + ".");
  }
}

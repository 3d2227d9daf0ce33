/*
 * Serves text held in memory as a download, with an optional content type and character encoding,
 * both null by default. The three shorter constructors fill the missing values with null. The text
 * is turned into a stream when it is sent, and destroy drops it.
 */
package com.ibm.tenx.ui.download;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.StreamUtil;

import java.io.InputStream;

@SuppressWarnings("serial")
public class StringDownload implements Download
{
   private String _name;
   private String _contents;
   private String _contentType;
   private String _characterEncoding;

   public StringDownload(String name, String contents)
   {
      this(name, contents, null);
   }

   public StringDownload(String name, String contents, String contentType)
   {
      this(name, contents, contentType, null);
   }

   public StringDownload(String name, String contents, String contentType, String characterEncoding)
   {
      _name = name;
      _contents = contents;
      _contentType = contentType;
      _characterEncoding = characterEncoding;
   }

   @Override
   public String getName()
   {
      return _name;
   }

   @Override
   public InputStream getInputStream() throws BaseException
   {
      return StreamUtil.toStream(_contents);
   }

   @Override
   public String getContentType()
   {
      return _contentType;
   }

   @Override
   public String getCharacterEncoding()
   {
      return _characterEncoding;
   }

   @Override
   public Integer getContentLength()
   {
      // getBytes uses the platform default charset, so this counts bytes in that charset: "héllo"
      // is 6 bytes under UTF-8.
      return _contents.getBytes().length;
   }

   @Override
   public void destroy()
   {
      // Dropping the text after sending lets it be garbage collected while this object is still
      // referenced.
      _contents = null;
   }
}

/*
 * Serves a named application resource as a download, opening it through StreamUtil when it is
 * streamed. The resource string also serves as the default file name. The encoding is always
 * UTF-8, no length is given and nothing needs cleanup.
 */
package com.ibm.tenx.ui.download;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.StreamUtil;

import java.io.InputStream;

/**
 * Downloads an application resource to the user.
 */
@SuppressWarnings("serial")
public class ResourceDownload implements Download
{
   private String _resource;
   private String _contentType;
   private String _name;

   public ResourceDownload(String resource)
   {
      this(resource, null);
   }

   public ResourceDownload(String resource, String contentType)
   {
      _resource = resource;
      _contentType = contentType;
      // setName can replace this default file name.
      _name = _resource;
   }

   public void setName(String name)
   {
      _name = name;
   }

   @Override
   public String getName()
   {
      return _name;
   }

   @Override
   public InputStream getInputStream() throws BaseException
   {
      return StreamUtil.getStream(_resource);
   }

   @Override
   public String getContentType()
   {
      return _contentType;
   }

   @Override
   public String getCharacterEncoding()
   {
      // Fixed whatever the resource holds, so the manager always sets UTF-8 on the response.
      return "UTF-8";
   }

   @Override
   public Integer getContentLength()
   {
      return null;
   }

   @Override
   public void destroy()
   {
      // No cleanup necessary
   }

   @Override
   public String toString()
   {
      return _resource;
   }
}

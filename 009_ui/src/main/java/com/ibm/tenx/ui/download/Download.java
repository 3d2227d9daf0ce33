/*
 * Contract for content sent to the browser as a file attachment: name, stream, optional headers
 * and cleanup once it has been sent.
 */
package com.ibm.tenx.ui.download;

import com.ibm.tenx.core.exception.BaseException;

import java.io.InputStream;
import java.io.Serializable;

public interface Download extends Serializable
{
   public String getName();

   public InputStream getInputStream() throws BaseException;

   public String getContentType();

   public String getCharacterEncoding();

   public Integer getContentLength();

   public void destroy();
}

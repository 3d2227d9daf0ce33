/*
 * Exposes the results of an entity query as a downloadable file, with a name built from the query
 * (or its entity) plus the current short date and time, and a content type per format. Only CSV
 * has content. Its stream pages through the query 1000 results at a time, renders each page as
 * comma-separated rows of the entity's non-collection attributes, and serves bytes from that page
 * until it runs out. getInputStream fails if a stream is already out, until destroy clears it.
 */
package com.ibm.tenx.app.ui.download;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.download.Download;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ObjectQueryDownload implements Download
{

  public enum Format
  {
    CSV,
    PDF,
    EXCEL
  };
  
  private ObjectQuery<Entity> _query;
  private Format _format;
  /**
   * Set by getInputStream and reset by destroy; while it is non-null, a second getInputStream call
   * throws.
   */
  private InputStream _is;
  
  public ObjectQueryDownload(ObjectQuery<Entity> query, Format format)
  {
    _query = query;
    _format = format;
  }
  
  @Override
  public String getName()
  {
    StringBuffer name = new StringBuffer();
    
    // The query's own name is used when it has one, otherwise the entity's name; spaces become
    // underscores so the file name has none.
    if (_query.getName() == null)
    {
      name.append(_query.getFrom().getName().replace(' ', '_'));
    }
    else
    {
      name.append(_query.getName().replace(' ', '_'));
    }
    name.append("_as_of_");
    
    // The date is formatted in the current context's short date and time styles, then spaces,
    // colons and slashes are replaced so the result is usable in a file name.
    String displayDate = Context.currentContext().getDateTimeFormat(DateStyle.SHORT, TimeStyle.SHORT).format(new Date());
    displayDate = displayDate.replace(' ', '_');
    displayDate = displayDate.replace(':', '-');
    displayDate = displayDate.replace('/', '-');
    name.append(displayDate);
    
    switch (_format)
    {
      case CSV:
        name.append(".csv");
        break;
        
      case EXCEL:
        name.append(".xls");
        break;
        
      case PDF:
        name.append(".pdf");
        break;

      default:
        throw new BaseRuntimeException();
    }
    
    return name.toString();
  }
  
  @Override
  public InputStream getInputStream()
  {
    if (_is != null)
    {
      throw new BaseRuntimeException();
    }
    
    switch (_format)
    {
      case CSV:
        // Columns follow the order in which the entity definition returns its attributes, with
        // collections left out.
        _is = new ObjectQueryInputStream(_query, getDefaultAttributes(_query.getFrom()));
        break;
        
      case EXCEL:
        // EXCEL and PDF have names and content types but no stream.
        throw new UnsupportedOperationException();
        
      case PDF:
        throw new UnsupportedOperationException();

      default:
        throw new BaseRuntimeException();
    }
    
    return _is;
  }

  private static List<Attribute> getDefaultAttributes(EntityDefinition entityDefn)
  {
    List<Attribute> attributes = new ArrayList<Attribute>();
    
    Iterator i = entityDefn.getAttributes().iterator();
    while (i.hasNext())
    {
      AttributeDefinition attribute = (AttributeDefinition)i.next();
      // Collection attributes are skipped so each column holds a single value per row.
      if (attribute.isCollection() == false)
      {
        attributes.add(attribute);
      }
    }
    
    return attributes;
  }
  
  @Override
  public String getContentType()
  {
    switch (_format)
    {
      case CSV:
        return "text/plain";
        
      case EXCEL:
        return "application/vnd.ms-excel";
        
      case PDF:
        return "application/pdf";
        
      default:
        throw new BaseRuntimeException();
    }
  }

  @Override
  public String getCharacterEncoding()
  {
    return null;
  }

  @Override
  public Integer getContentLength()
  {
    // The length is not known ahead because rows are rendered only as the stream is read.
    return null;
  }
  
  @Override
  public void destroy()
  {
    // Clearing the field lets a later getInputStream call build a new stream.
    StreamUtil.close(_is);
    _is = null;
  }
    
  /**
   * An InputStream that runs the query lazily, one page per buffer refill.
   */
  private static final class ObjectQueryInputStream extends InputStream
  {

    private ObjectQuery<Entity> _query;
    private List<String> _attributes = new ArrayList<String>();
    
    private int _firstResult = 0;
    /**
     * Page size. _firstResult moves forward by the number of rows each fetch returned.
     */
    private int _maxResults = 1000;
    
    private int _nextByteToReturn;
    private byte[] _buffer;
    /**
     * Both the position and the length start at 0, so the first read triggers a fetch.
     */
    private int _bufferLength;
    
    private boolean _endOfResults;

    private ObjectQueryInputStream(ObjectQuery<Entity> query, List<Attribute> attributes)
    {
      _query = query;
      
      for (Attribute attribute : attributes)
      {
        _attributes.add(attribute.getName());
      }
    }
  
    /**
     * Returns -1 once the last page is drained, or when a fresh fetch produced no bytes.
     */
    public int read() throws IOException
    {
      // the last fetched chunk is still returned after the end of the results is reached
      if (_endOfResults && _nextByteToReturn == _bufferLength)
      {
        return -1;
      }
      
      if (_nextByteToReturn == _bufferLength)
      {
        fetchNext();
        if (_nextByteToReturn == _bufferLength)
        {
          return -1;
        }
      }
      
      // Masking turns negative bytes into 128..255, so -1 is kept for end of stream.
      int i = _buffer[_nextByteToReturn] & 0xFF;
      _nextByteToReturn++;
      return i;
    }
    
    private void fetchNext()
    {
      // Each page gets its own persistence session, and the finally block clears it even when the
      // query throws.
      PersistenceSession.newInstance();
      try
      {
        // For example, the second fetch asks for results 1000 to 1999.
        _query.setFirstResult(_firstResult);
        _query.setMaxResults(_maxResults);
        List<Entity> objects = _query.execute();
        
        int numResults = objects.size();
        
        // TODO: don't assume CSV format for export
        StringBuffer content = new StringBuffer();
        int numAttributes = _attributes.size();
        for (int i = 0; i < numResults; i++)
        {
          Entity object = objects.get(i);
          
          StringBuffer row = new StringBuffer();
          for(int j = 0; j < numAttributes; j++)
          {
            if (j > 0)
            {
              row.append(',');
            }
            // TODO: format values properly (dates, decimals, etc.)
            // TODO: support nested attributes
            Object value = object.getValue(_attributes.get(j));
            if (value != null)
            {
              String text = value.toString();
              // A value containing a comma, quote, CR or LF is quoted, with inner quotes doubled:
              // a"b,c becomes "a""b,c". A null value leaves an empty field.
              if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)
              {
                text = "\"" + text.replace("\"", "\"\"") + "\"";
              }
              row.append(text);
            }
          }
          // rows of a later chunk also need a separator from the previous chunk
          if (content.length() > 0 || _firstResult > 0)
          {
            content.append('\n');
          }
          content.append(row.toString());
        }
        
        // The whole page is encoded at once and reading restarts at its first byte.
        _buffer = StringUtil.getBytes(content.toString());
        _bufferLength = _buffer.length;
        _nextByteToReturn = 0;
        
        _firstResult += numResults;
        
        // A short page ends paging with no further query. A last page of exactly 1000 rows costs
        // one more, empty query, which then yields -1.
        if (numResults == 0 || numResults < _maxResults)
        {
          _endOfResults = true;
        }
      }
      finally
      {
        PersistenceSession.clearLast();
      }
    }
    
    public void close() throws IOException
    {
      // Only the current page is dropped; the paging position and the end flag are kept.
      _buffer = null;
      _bufferLength = 0;
      _nextByteToReturn = 0;
    }
  }
}

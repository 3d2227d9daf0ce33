package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.metadata.Attribute;

import java.util.List;

/**
 * This interface allows for mediaType-specific inputs provided in the request to be further 
 * processed or manipulated for whatever their source may be. For example, the parse method
 * allows for the request body to be parsed based on the mediaType specified in the request.
 * Similarly, the toValue method allows for the consumer to process the inputs in any mediaType
 * specific way.
 * 
 *
 */
public interface ExecutionContext
{
    /**
     * Used to find a parent entity, which is only used when exactly one entity is targeted.
     */
    public List<Entity> getTargetedEntities() throws BaseException;

    /**
     * Directive names are skipped when inputs are extracted from parameters and multipart fields.
     */
    public boolean isDirective(String name);

    /**
     * parentEntity may be null when there is no single updated entity.
     */
    public Object toValue(Entity parentEntity, Attribute attribute, Object value) throws BaseException;

    public MediaType getContentType();
    
    public RequestMethod getMethod() throws BaseException;
    
    /**
     * Must return a value source whose names are the input names found in the body.
     */
    public HasNamedValues parse(String body) throws BaseException;
    
    public List<SpecifiedMediaType> getRequestedMediaTypes();
}

package com.ibm.si.healthcheck;

/**
 * Wrapper class for scan classes and related names
 *
 */
public class ScannerWrapper {
    /**
     * Wraps a class plus display names; the class may be null until setClass is called.
     */
    Class<?> associatedClass = null;
    String shortName = null;
    String longName = null;
    /**
     * Starts as an empty string rather than null, so callers can read a tag that was never set
     * without a null check.
     */
    String vendorTag = "";

    public ScannerWrapper(){
    }
    public ScannerWrapper(Class<?> c){
        setClass(c);
    }
    public ScannerWrapper(Class<?> c, String s){
        setClass(c);
        setLongName(s);
    }
    public ScannerWrapper(String lName, String sName, Class<?> c){
        setLongName(lName);
        setShortName(sName);
        setClass(c);
    }
    
    /**
     * Sets the associated class
     * 
     * @param c
     */
    public void setClass(Class<?> c){
        this.associatedClass = c;
    }
    
    /**
     * Gets the associated class
     * 
     * @return Class
     */
    public Class<?> getAssociatedClass(){
        return this.associatedClass;
    }
    
    /**
     * Gets an instance of the associated class
     * 
     * @return Object
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NullPointerException
     */
    public Object getInstance() throws IllegalAccessException, InstantiationException, NullPointerException{
        // Throws NullPointerException when no class was set. The class needs an accessible
        // no-argument constructor; a new instance is created on every call.
        return associatedClass.newInstance();
    }
    
    /**
     * Set long name
     * @param s
     */
    public void setLongName(String s){
        this.longName = s;
    }
    
    /**
     * get long name
     * @return String
     */
    public String getLongName(){
        return this.longName;
    }
    
    /**
     * set short name
     * @param s
     */
    public void setShortName(String s){
        this.shortName = s;
    }
    
    /**
     * get short name
     * @return String
     */
    public String getShortName(){
        // The short name falls back to the long name when it was never set, so a wrapper built
        // with only a class and long name still has a short name. It returns null only if both are
        // unset.
        return (this.shortName==null)? getLongName():this.shortName;
    }

    public void setVendorTag(String s)
    {
        this.vendorTag = s;
    }
    
    public String getVendorTag()
    {
        return this.vendorTag;
    }
}

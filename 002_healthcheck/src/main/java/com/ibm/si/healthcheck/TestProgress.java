/*
 * Holds a test's name, its progress message and its status as a mutable record. The fields start
 * as empty strings and NOT_STARTED, so the shorter constructors leave the rest at those defaults.
 */
package com.ibm.si.healthcheck;

/**
 * Class to track the progress of each test
 *
 */
public class TestProgress {

    String testName = "";
    String progressMessage = "";
    
    /**
     * The controller only sends STARTED and COMPLETE. NOT_STARTED is just the value an object
     * holds before any status is given.
     */
    public enum Status {
        NOT_STARTED,
        STARTED,
        COMPLETE
    }
    
    Status testStatus = Status.NOT_STARTED;
    
    public TestProgress(){}
    
    public TestProgress(String name){
        this.testName = name;
    }
    
    public TestProgress(String name, String progress){
        this.testName = name;
        this.progressMessage = progress;
    }
    
    public TestProgress(String name, String progress, Status status){
        this.testName = name;
        this.progressMessage = progress;
        this.testStatus = status;
    }
    
    public void setTestName(String name){
        this.testName = name;
    }
    
    public String getTestName(){
        return this.testName;
    }
    
    public void setProgress(String progress){
        this.progressMessage = progress;
    }
    
    public String getProgress(){
        return this.progressMessage;
    }
    
    public void setStatus(Status status){
        this.testStatus = status;
    }
    
    public Status getStatus(){
        return this.testStatus;
    }
    
}

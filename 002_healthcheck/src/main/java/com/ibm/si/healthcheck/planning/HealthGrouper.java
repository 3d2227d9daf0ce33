package com.ibm.si.healthcheck.planning;

import com.ibm.si.healthcheck.Health;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class HealthGrouper {
	
	/**
	 * simple enumerations used for this generic grouper
	 */
    public enum GroupBy {
    	Name,
    	Subtestname,
    	Severity,
    	Location,
    	Message,
    	Recommendation,
    	RelativeLocation,
    	None
    }

    /**
     * This Health grouper uses the group parameter to determine how to sub-sort the List.
     * 
     * This method takes in a list of type Health and groups it by a user defined type.
     * Each grouped set of Health has a property value, which is the value of the group.
     * (for example, if the enumeration is "Severity", then the property would be the common severity).
     * 
     * The properties are compared with equals().
     * 
     * @param reports  A list of type Healths to group
     * @param group    The property by which the list is divided into subgroups.
     * @return A Map - keys represent strings associated with the property by which the groups are separated
     *                 (e.g. if the Health list was separated by Names, then each key would have the name of its elements - all of them the same)
     *                 Values are Lists of type Health that are grouped together.
     *                 Returns null if reports is null.
     */
    public static Map<String, List<Health>> groupBy(List<Health> reports, GroupBy group) {
    	if (reports == null) return null;
    	// A sorted map keyed by the property, so groups iterate in key order.
    	SortedMap<String, List<Health>> ret = new TreeMap<String, List<Health>>();
    	Health[] toGroupArr = new Health[reports.size()];
    	listToArray(reports, toGroupArr);
    	for(int i = 0; i < toGroupArr.length; i++) {
    		if (toGroupArr[i] != null) {
    			List<Health> sameprop = new ArrayList<Health>();
    			Health h = toGroupArr[i];	// shortcut
    			// Grouped entries are set to null in the array so no report is placed in two
    			// groups.
    			toGroupArr[i] = null;
    			sameprop.add(h);
    			
    			// get the property used for comparing groups
    			// determine the property for this object
    			String property = null;
    			switch(group) {
    				case None:
    					property = "";
    					break;
    				case Severity:
    					// A report with a null severity gives a null property, as for the other
    					// properties.
    					property = (h.getSeverity() == null) ? null : h.getSeverity().toString();
    					break;
    				case Subtestname:
    					property = h.getSubTestName();
    					break;
    				case Location:
    				case RelativeLocation:
    					property = h.getLocation();
    					break;
    				case Name: 
    				default:
    					property = h.getName();
    					break;
    			}
    			for(int j = i + 1; j < toGroupArr.length; j++) {
    				if (toGroupArr[j] != null) {
    					boolean sameType = false;
	    				switch(group) {
		    				case None:
		    					sameType = true;
		    					break;
		    				case Severity:
		    					sameType = (toGroupArr[j].getSeverity() == null) ? (h.getSeverity() == null)
		    														: (toGroupArr[j].getSeverity().equals(h.getSeverity()));
						    	break;
	    					case Subtestname:
	    						sameType = (toGroupArr[j].getSubTestName() == null) ? (h.getSubTestName() == null)
																: (toGroupArr[j].getSubTestName().equals(h.getSubTestName()));
			    				break;
	    					case Location:
						    	sameType = (toGroupArr[j].getLocation() == null) ? (h.getLocation() == null)
						    									: (toGroupArr[j].getLocation().equals(h.getLocation()));	
						    	break;
	    					case RelativeLocation:
	    						if (toGroupArr[j].getLocation() == null) {
	    							sameType = h.getLocation() == null;
	    						} else {
	    							String loc1 = toGroupArr[j].getLocation();
	    		    				String loc2 = h.getLocation();
	    		    				// Relative location groups reports whose distance from the
	    		    				// group's first report is at most 1, so membership depends on
	    		    				// which report starts the group.
	    		    				sameType = DirectoryPath.getPathDistance(loc1, loc2) <= 1;
	    						}
	    						break;
		    				case Name: 
		    				default: 
		    					sameType = (toGroupArr[j].getName() == null) ? (h.getName() == null)
		    														  : (toGroupArr[j].getName().equals(h.getName()));
			    				break;
		    			}
	    				if (sameType){
			    			sameprop.add(toGroupArr[j]);
			    			toGroupArr[j] = null;
		    			}
    				}
    			}
    			// A later group with the same key joins the earlier one, e.g. RelativeLocation
    			// reports at the unknown location, which each start a group of their own.
    			if (ret.containsKey(String.valueOf(property))) sameprop.addAll(0, ret.get(String.valueOf(property)));
    			ret.put(String.valueOf(property), sameprop);
    		}
    	}
    	return ret;
    }
    
    /**
     * Copies at most as many entries as the array holds; an empty list leaves the array all null.
     */
    private static void listToArray(List<Health> reports, Health[] toGroupArr) {
    	if (reports == null || reports.size() == 0 || toGroupArr == null) return;
    	int i = 0;
    	for(Health h : reports) {
    		if (i >= toGroupArr.length) break;
    		toGroupArr[i] = h;
    		i++;
    	}
    }
    
}

package com.ibm.si.healthcheck;

import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.sterlingcommerce.security.kcapi.PrivateKeyInfo;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Command-line front end. It picks the scanners and tests to run, records which tests are on in
 * healthCheckManager, and passes both to the controller.
 */
public class HealthCheckCL {
	
	/* The hashtable of classes */
	Hashtable<String, ScannerWrapper> knownClasses = new Hashtable<String, ScannerWrapper>();
	/* The arraylist of classes to test */
	ArrayList<Object> testsToRun = new ArrayList<Object>();
	
	/* To ensure that there are no class dupes */
	Set<Class<?>> addedClasses = new HashSet<Class<?>>();
	
	/* Instance of HealthCheckManager for tracking configuration */
	HealthCheckManager healthCheckManager = new HealthCheckManager();
	
	/* Logger for this class */
	private static Logger log = LogService.getLogger("healthCheck");
	
	/* Security manager instance */
	private static com.sterlingcommerce.woodstock.security.SecurityManager securityManager = com.sterlingcommerce.woodstock.security.SecurityManager.getInstance();
	
	/* Application Name */
	private static final String APP_NAME = HealthCheckManager.getString("UI_APP_NAME", "HealthCheck") + " v."+HealthCheckController.getVersion(); 

	/* Command line strings */	
	static final String h = HealthCheckManager.getString("HEALTHCHECKCL_H", "-h");
	/**
	 * Each option is compared exactly with equals, so it is case-sensitive. For example, "-all"
	 * does not match "-ALL".
	 */
	static final String all = HealthCheckManager.getString("HEALTHCHECKCL_ALL", "-ALL"); 
	static final String s = HealthCheckManager.getString("HEALTHCHECKCL_S", "-S");
	static final String t = HealthCheckManager.getString("HEALTHCHECKCL_T", "-T");
	static final String notAvailable = HealthCheckManager.getString("HEALTHCHECKCL_NOTAVAILABLE", "The command line option you entered is not available.  Run healthCheck.sh -h for available options");
	static final String helpStart = HealthCheckManager.getString("HEALTHCHECKCL_HELP_START", "\n\nTo select what to run, either go into the properties file or use the command line options to select tests\nThe available command line options are:\n-ALL \n\tAll scanners and all of their tests are turned on\n-S abbreviation1 abbreviation2 ... \n\tThe scanners and all of their tests are turned on\n\tAvailable Scanner Names:");
	static final String helpTests = HealthCheckManager.getString("HEALTHCHECKCL_HELP_TESTS", "-T testName1 testName2 ... \n\tThe tests are turned on and the scanner(s) they belong to are turned on, if not already"); 
	static final String helpTestNames = HealthCheckManager.getString("HEALTHCHECKCL_HELP_TEST_NAMES", "\tAvailable Test Names For "); 
	static final String trueString = HealthCheckManager.getString("HEALTHCHECKCL_TRUE", "true");
	static final String falseString = HealthCheckManager.getString("HEALTHCHECKCL_FALSE", "false");
	static final String testImproperFormat = HealthCheckManager.getString("HEALTHCHECKCL_TEST_IMPROPERFORMAT", "The test you entered was not formatted correctly. Run healthCheck.sh -h for help"); 
	static final String testNotAScanner = HealthCheckManager.getString("HEALTHCHECKCL_TEST_NOTASCANNER", "The Scanner associated with a -T test does not exist. Run healthCheck.sh -h for help");
	static final String testNotATest = HealthCheckManager.getString("HEALTHCHECKCL_TEST_NOTATEST", "The test associated with a -T test does not exist. Run healthCheck.sh -h for help");
	static final String scannerNotAScanner = HealthCheckManager.getString("HEALTHCHECKCL_SCANNER_NOTASCANNER", "The Scanner associated with a -S does not exist. Run healthCheck.sh -h for help");
	static final String duplicatedTests = HealthCheckManager.getString("HEALTHCHECKCL_DUPLICATEDTESTS", "One or more of the tests being run with a -T will already be run due to a Scanner being run with a -S, along with the rest of the tests in the Scanner");
	
	public static void main(String[] args) {
		
		// Ensure security setup
		if ( ! PrivateKeyInfo.ensurePassphraseSetAndCorrect() ) {
			System.out.println("\n" + "Authentication failed.");
			// The process ends with exit status 0 even though authentication failed.
			System.exit(0);
		} 
		
		HealthCheckCL.PrintIBM();
		System.out.println("\n*****************************************\n********** " + APP_NAME +" **********\n*****************************************\n");

		HealthCheckCL hccl = new HealthCheckCL();
		
		// Set up HealthCheckController
		HealthCheckController controller = new HealthCheckController();
		controller.setUserAsAdmin(true);
		
		// Retrieves classes from the property file
		ClassHolder classHolder = new ClassHolder();
		// Scanners are listed under vendor tag "healthCheck", property "classes". The table must
		// be set before the arguments are parsed.
		classHolder.obtainClassInformation ("healthCheck", "classes");
		
		hccl.setKnownClasses(classHolder.getClassInformation());
		
		if (args.length > 0)
		{
			hccl.UseCommandLine (args);
		}
		else
		{
			hccl.UseDefaults ();
		}

		// Hand the configured manager to the controller
        controller.setHealthCheckManager(hccl.getHealthCheckManager());

        // Start tests
        controller.BeginTests(hccl.getTests());
        
        // Kill process
        System.exit(0);

	}
	
	/**
	 * Retrieve the healthCheckManager
	 * @return healthCheckManager instance
	 */
	public HealthCheckManager getHealthCheckManager(){
		return healthCheckManager;
	}
	
	/* Sets the list of known classes */
	public void setKnownClasses (Hashtable<String, ScannerWrapper> htClasses ){
		knownClasses = htClasses;
	}
	
	/* Gets the list of tests to run */
	public ArrayList<Object> getTests ()
	{
		return testsToRun;
	}
	
	/* Turns on the defaults in the Classes and adds them to the array for
	 * testing, checks both the longNames and the shortNames */
	private void UseDefaults()
	{
		Set<String> keys = knownClasses.keySet();
		for (String key : keys) {
			try {
				ScannerWrapper current = knownClasses.get(key);
				
				// Retrieves truth value from property file, if the long name or the short name is set to true
				// that class will be run
				boolean longNameFound = Manager.getStringProperty (current.getVendorTag(), current.getLongName(), "false").equals("true");
				boolean shortNameFound = Manager.getStringProperty (current.getVendorTag(), current.getShortName(), "false").equals("true");
				
				if (longNameFound || shortNameFound)
				{
					// If either is true, add the class' instance to the arraylist to be tested
					testsToRun.add(current.getInstance());
				}
			} 
			catch (Exception e) { log.logError("UseDefaults:\n\t" + e.getMessage()); }
		}
	}
	
	/* Select classes from the command line and activates them */
	private void UseCommandLine(String[] args)
	{
		// Using a list to extract each arg one at a time to parse
		ArrayList<String> argList = new ArrayList<String> ();
		argList.addAll(Arrays.asList(args));
		
		// Only the first argument decides the mode. -h and -ALL ignore any arguments after them.
		if (argList.get(0).equals(h)) // Run Help
		{
			Help();
		}
		else if (argList.get(0).equals(all)) // Turn them all on
		{
			All(true);
		}
		else if (argList.get(0).equals(s) || argList.get(0).equals(t)) // Custom turning on and off of classes
		{
			// Every test switch is turned off first, so only the tests named after -S or -T run.
			// No scanner is queued at this point.
			All(false); // turn them all off
			
			// Scanner and Test each consume the values up to the next argument starting with "-".
			// The next token is then either -S, -T, or unknown, which exits.
			while (argList.size() > 0)
			{
				if (argList.get(0).equals(s)) // Use scanners
				{
					argList.remove(0);
					Scanner (argList);
				}
				else if (argList.get(0).equals(t)) // Use tests
				{
					argList.remove(0);
					Test (argList);
				}
				else // Unknown option, the list would never shrink
				{
					System.out.println(notAvailable);
					System.exit (0);
				}
			}
		}
		else // Nothing left to parse => arguments are invalid => Return message.
		{
			System.out.println(notAvailable);
			System.exit (0);
		}
	}
	
	/* Prints the help menu, lists the available tests and scanners */
	private void Help()
	{
		// All the available scanners and tests are printed
		Set<Map.Entry<String, ScannerWrapper>> classes = knownClasses.entrySet();

		System.out.println(helpStart);
		for (Map.Entry<String, ScannerWrapper> names : classes)
		{
			// This uses the longName field of the wrapper directly, not its getter.
			System.out.println("\t\t" + names.getValue().longName + ": " + names.getKey());
		}
			
		System.out.println(helpTests);
		
		for (Map.Entry<String, ScannerWrapper> names : classes)
		{
			try {
				System.out.println(helpTestNames + names.getKey() + ":");
				
				Object classInstance = names.getValue().getInstance();
				
				ScanInterface scannerName = (ScanInterface) classInstance;
				// The command line runs as admin (main tells the controller so), which the
				// Database Scanner needs before it lists its tests.
				scannerName.setUserInfo(true);
					
				Properties scannerProps = scannerName.retrieveProperties();
				
				/*
				 * For the DBS scanner the three-part property names are listed
				 * as tests as well; for every scanner the two-part names are listed.
				 */
		
				// Generate test list
				if (names.getKey().toString().equals("DBS") && scannerProps != null)
				{
					Set<Map.Entry<Object, Object>> scannerPropsSet = scannerProps.entrySet();
					for (Map.Entry<Object, Object> propsSet : scannerPropsSet)
					{
						String[] parsedName = propsSet.getKey().toString().split("\\.");
						// A property counts as a test only when its value is "true" or "false",
						// compared after lowercasing.
						if (parsedName.length == 3 //healthCheck.DBS.<TEST>
								&& (propsSet.getValue().toString().toLowerCase().equals(trueString)
								|| propsSet.getValue().toString().toLowerCase().equals(falseString)))
						{
							System.out.println("\t\t" + names.getKey() + "." + ((String) propsSet.getKey()).split("\\.")[1] + "." + ((String) propsSet.getKey()).split("\\.")[2]);
						}
					}
				}
				
				if (scannerProps != null)
				{
					Set<Map.Entry<Object, Object>> scannerPropsSet = scannerProps.entrySet();
					for (Map.Entry<Object, Object> propsSet : scannerPropsSet)
					{
						String[] parsedName = propsSet.getKey().toString().split("\\.");
						if (parsedName.length == 2 //healthCheck.<TEST>
								&& (propsSet.getValue().toString().toLowerCase().equals(trueString)
								|| propsSet.getValue().toString().toLowerCase().equals(falseString)))
						{
							System.out.println("\t\t" + names.getKey() + "." + ((String) propsSet.getKey()).split("\\.")[1]);
						}
					}
				}
			}	
			catch (IllegalAccessException e) {log.logError("getInstance in help:\n\t" + e.getMessage()); }
			catch (InstantiationException e) {log.logError("getInstance in help:\n\t" + e.getMessage()); }
			
		}
		// Help always ends the process, so no tests run after it.
		System.exit (0);
	}

	/* Turns on and adds the class to be tested */
	private void Scanner(List<String> argList)
	{
		// A value is any argument that does not start with "-". "-S" followed directly by another
		// option selects no scanner and does not fail.
		while (argList.size() > 0 && !argList.get(0).startsWith("-")) 
		{
			try {
				String scanner = argList.get(0);
				argList.remove(0);
				
				// If the -S argument does not exist, print an error and stop
				if (!knownClasses.containsKey(scanner)) //If a command line scanner was not in the list
				{
					System.err.println(scannerNotAScanner);
					// An unknown scanner name ends the run with status 1, before any tests start.
					System.exit(1);
				}
				
				ScannerWrapper wrapper = knownClasses.get(scanner);
				if (wrapper == null) {
					continue;
				}
				
				Object instance = wrapper.getInstance();
				
				// The duplicate check is on the scanner's class, so naming one scanner twice, or
				// with both -S and -T, queues it only once.
				if (!addedClasses.contains(wrapper.getAssociatedClass())) {
					testsToRun.add(instance);
					addedClasses.add(wrapper.getAssociatedClass());
				}
				
				ScanInterface si = (ScanInterface)instance;
				si.setHealthCheckManager(healthCheckManager);
				si.setUserInfo(true); // as in Help: the command line runs as admin
				
				Properties properties = si.retrieveProperties();
				
				// Retrieve tests
				if (properties != null) {
					Set<Map.Entry<Object, Object>> scannerPropSet = properties.entrySet();
					for (Map.Entry<Object, Object> property : scannerPropSet)
					{
						// Two-part names such as "healthCheck.X" are treated as tests, and for the
						// Database Scanner also the three-part names Help lists for it.
						int nameParts = property.getKey().toString().split("\\.").length;
						if (nameParts == 2 || (nameParts == 3 && scanner.equals("DBS")))
						{
							// If the test property has value false, set it to true as this is a -S
							if (property.getValue().toString().toLowerCase().equals(falseString))
							{
								// This test is not turned on in the property file, so turn it on here (true)
								healthCheckManager.setProperty(wrapper.getVendorTag(), (String) property.getKey(), trueString);
							}
							else if (property.getValue().toString().toLowerCase().equals(trueString))
							{
								//If one of the tests being run with a -T will already be run due to a Scanner being run with a -S, along with the rest of the tests in the Scanner
								System.out.println(duplicatedTests);
							}
						}
					}
				 } // End test pull
			} // end try
			catch (IllegalAccessException e) {log.logError("getInstance in Scanner:\n\t" + e.getMessage()); }
			catch (InstantiationException e) {log.logError("getInstance in Scanner:\n\t" + e.getMessage()); }
		}
	}

	/* Turns on a subtest of a scanner*/
	private void Test(List<String> argList)
	{
		while (argList.size() > 0 && !argList.get(0).startsWith("-")) 
		{
			try {
				String arg = argList.get(0);
				argList.remove(0);
				
				// The argument is scanner.test, for example "CS.ports", or for the Database
				// Scanner the three-part name -h lists, for example "DBS.oracle.settings". An
				// argument without a dot exits with status 1.
				String[] scannerAndSubTest = arg.split("\\.", 2); // parse out - split on the first dot
				
				// Ensure there are two elements in this String array
				if (scannerAndSubTest.length != 2) //If the length is not 2, then it was not formatted correctly
				{
					System.err.println(testImproperFormat);
					System.exit (1);
				}
				
				// Does the scanner exist?
				if (!knownClasses.containsKey(scannerAndSubTest[0])){
					System.err.println(testNotAScanner);
					System.exit(1);
				}

				// Does that scanner have a subtest with this name
				ScannerWrapper wrapper = knownClasses.get(scannerAndSubTest[0]); 
				// Getting a new instance here can differ from the object queued for running.
				// Settings are shared only through healthCheckManager.
				Object instance = wrapper.getInstance();	// Instance of scanner
				ScanInterface si = (ScanInterface)instance;
				si.setHealthCheckManager(healthCheckManager);
				si.setUserInfo(true); // as in Help: the command line runs as admin
				
				Properties properties = si.retrieveProperties();
				if (properties != null) {
					boolean testFound = false;
					Set<Map.Entry<Object,Object>> propertySet = properties.entrySet();
					for (Map.Entry<Object,Object> entry : propertySet)
					{
						// These casts assume property keys and values are Strings. Anything else
						// throws ClassCastException, which is not caught here.
						String[] key = ((String) entry.getKey()).split("\\.", 2);
						String value = (String) entry.getValue();
						if (key.length == 2	// healthCheck.<TEST>, or a true/false <group>.<TEST> as -h lists for DBS
								&& (key[1].indexOf('.') < 0 || value.equalsIgnoreCase(trueString) || value.equalsIgnoreCase(falseString))
								&& key[1].equals(scannerAndSubTest[1])) // Destination test found
						{
							testFound = true;
							// If the test is already on, it is left as it is. The scanner is then
							// queued only if it was queued earlier.
							if (healthCheckManager.getProperty(wrapper.getVendorTag(), ((String)entry.getKey()), falseString).toLowerCase().equals(trueString))
							{
								System.out.println(duplicatedTests);
							}
							else
							{
								healthCheckManager.setProperty(wrapper.getVendorTag(), (String)entry.getKey(), trueString); // Enable test for run
								// Add the instance to the array to be run the tests
								if (!addedClasses.contains(wrapper.getAssociatedClass())) {
									testsToRun.add(instance);
									addedClasses.add(wrapper.getAssociatedClass());
								}
							}
						}
					}
					// When retrieveProperties returns null, no test can be found, and the argument
					// is silently accepted.
					if (!testFound)	// Test with matching name does not exist.
					{
						System.err.println(testNotATest);
						System.exit(1);
					}
				}
			} // end try
			catch (IllegalAccessException e) {log.logError("getInstance in Test:\n\t" + e.getMessage()); }
			catch (InstantiationException e) {log.logError("getInstance in Test:\n\t" + e.getMessage()); }
			catch (NullPointerException e) {log.logError("getInstance in Test:\n\t" + e.getMessage()); }
		}
	}
	
	/* Sets every test of every scanner on or off; when turning on, also adds the scanners to be run */
	private void All (boolean set)
	{
		Set<Map.Entry<String, ScannerWrapper>> classes = knownClasses.entrySet();
		
		for (Map.Entry<String, ScannerWrapper> entry : classes)
		{
			try {
				Object o = entry.getValue().getInstance();
				// Scanners are queued only when turning tests on. All(false) only changes the
				// switches.
				if (set && !addedClasses.contains(entry.getValue().getAssociatedClass())) { //don't add dupes when setting true
					testsToRun.add(o);
					addedClasses.add(entry.getValue().getAssociatedClass());
				}				
				((ScanInterface) o).setHealthCheckManager(healthCheckManager);
				((ScanInterface) o).setUserInfo(true); // as in Help: the command line runs as admin
				Properties scannerProps = ((ScanInterface) o).retrieveProperties();
				
				// Generate test list
				if (scannerProps != null) {
					Set<Map.Entry<Object, Object>> scannerPropSet = scannerProps.entrySet();
					for (Map.Entry<Object, Object> property : scannerPropSet)
					{
						String[] parsedName = property.getKey().toString().split("\\.");
						// The DBS tests are the three-part names Help lists for it
						if ((parsedName.length == 2 || (parsedName.length == 3 && entry.getKey().equals("DBS")))
								&& (property.getValue().toString().toLowerCase().equals(falseString)
								|| property.getValue().toString().toLowerCase().equals(trueString)))
						{
							// Turn the test on or off as requested
							healthCheckManager.setProperty(entry.getValue().getVendorTag(), (String)property.getKey(), Boolean.toString(set));
							
						}
						
					}
				}
				

			} // end try
			catch (Exception e) { log.logError("All:\n\t" + e.getMessage()); }
		}
	}
	
	private static void PrintIBM()
{
	System.out.println( "\n" +
			"=======  ==========   ====       ====\n" +
			"=======  ===========  =====     =====\n" +
			"  ===      ===   ===    ====   ====  \n" +
			"  ===      =======      ===== =====  \n" +
			"  ===      =======      === === ===  \n" +
			"  ===      ===   ===    ===  =  ===  \n" +
			"=======  ===========  =====     =====\n" +
			"=======  =========    =====     =====\n" );
	}
}

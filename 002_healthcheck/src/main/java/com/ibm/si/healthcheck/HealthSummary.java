/*
 * Holds one summary row for a PDF report: a severity, sub-test, message and scanner name, plus a
 * running count of occurrences. Equality ignores the count, so a list lookup built on equals finds
 * the row with the same identity and can add to its count, as the summary merging in the report
 * classes does.
 */
package com.ibm.si.healthcheck;

public class HealthSummary {

    public static final int NUM_FIELDS = 4; // Severity, SubTest, NumOccurrences, Message

	private Health.Severity severity;
	private String subTest;
	private int numOccurrences;
	private String message;
	private String scannerName;

	/**
	 * The setters turn a null sub-test or message into an empty string, so a summary built with
	 * null and one built with "" compare equal.
	 */
	public HealthSummary( Health.Severity severity, String subTest, int numOccurrences, String message ) {
		setSeverity( severity );
        setSubTest( subTest );
		setNumOccurrences( numOccurrences );
		setMessage( message );
	}

	public HealthSummary( Health.Severity severity, String subTest, int numOccurrences, String message, String scannerName ) {
		this( severity, subTest, numOccurrences, message );
		setScannerName( scannerName );
	}

	public void setSeverity( Health.Severity severity ) {
		this.severity = severity;
	}

	public Health.Severity getSeverity() {
		return severity;
	}

	public void setSubTest( String subTest ) {
        if ( subTest == null ) {
            subTest = "";
        }
		this.subTest = subTest;
	}

	public String getSubTest() {
		return subTest;
	}

	public void setNumOccurrences( int numOccurrences ) {
		this.numOccurrences = numOccurrences;
	}

	public void addOccurrence() {
		addOccurrences(1);
	}

	/**
	 * Nothing limits num: a negative value lowers the count, and a sum past Integer.MAX_VALUE
	 * wraps around.
	 */
	public void addOccurrences( int num ) {
		numOccurrences += num;
	}

	public int getNumOccurrences() {
		return numOccurrences;
	}

	public void setMessage( String message ) {
        if ( message == null ) {
            message = "";
        }
		this.message = message;
	}

	public String getMessage() {
		return message;
	}


	public String getScannerName() {
		return scannerName;
	}

	public void setScannerName( String scannerName ) {
		this.scannerName = scannerName;
	}

	/**
	 * Compares severity by identity and the three strings by value, and treats two null scanner
	 * names as equal. The occurrence count is left out, so rows with counts 1 and 5 but the same
	 * other fields are equal.
	 */
	public boolean equals( HealthSummary hs ) {
		boolean sevequal = hs.getSeverity() == this.getSeverity();
		boolean subequal;
		if ( getSubTest() == null ) {
			subequal = hs.getSubTest() == null;
		} else {
			subequal = this.getSubTest().equals(hs.getSubTest());
		}
		boolean mesequal;
		if ( getMessage() == null ) {
			mesequal = hs.getMessage() == null;
		} else {
			mesequal = this.getMessage().equals(hs.getMessage());
		}
		boolean namequal;
		if ( getScannerName() == null ) {
			namequal = hs.getScannerName() == null;
		} else {
			namequal = this.getScannerName().equals(hs.getScannerName());
		}
		return sevequal && subequal && mesequal && namequal;
	}

    @Override
    public boolean equals( Object o ) {
        // Lets List.contains and indexOf, which call equals(Object), reach the typed comparison
        // above; any object that is not a HealthSummary, including null, is unequal.
        return ( o instanceof HealthSummary && this.equals((HealthSummary)o) );
    }

}

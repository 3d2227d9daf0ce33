package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of system validator definitions.
 */
public class SystemValidators {

	/** The validator defns */
	private static List<ValidatorDefinition> s_validatorDefinitions = new ArrayList<ValidatorDefinition>();

	/** A system-defined validator which accepts only ascii characters. */
	public static final ValidatorDefinition ASCII_ONLY = new AsciiOnly();

	/** A system-defined validator which accepts only email addresses. */
	public static final ValidatorDefinition EMAIL_ADDRESS = new EmailAddress();

	/** A system-defined validator which accepts only lowercase characters. */
	public static final ValidatorDefinition LOWERCASE_ONLY = new LowercaseOnly();

	/** A system-defined validator which accepts only numeric characters */
	public static final ValidatorDefinition NUMBERS_ONLY = new NumbersOnly();

	/** A system-defined validator which accepts only phone numbers */
	public static final ValidatorDefinition PHONE_NUMBER = new PhoneNumber();

	/** A system-defined validator which restricts angle brackets. */
	public static final ValidatorDefinition RESTRICT_ANGLE_BRACKETS = new RestrictAngleBrackets();

	/**
	 * A system-defined validator which accepts only alphanumeric characters
	 * with no spaces
	 */
	public static final ValidatorDefinition TEXT_ONLY = new TextOnly();

	/**
	 * A system-defined validator which accepts only uppercase characters.
	 */
	public static final ValidatorDefinition UPPERCASE_ONLY = new UppercaseOnly();

	/**
	 * Constructor.
	 */
	private SystemValidators() {
	}

	/**
	 * A system-defined validator.
	 */
	private static abstract class SystemValidatorDefinition extends
			ValidatorDefinition {

		/**
		 * Constructor.
		 * 
		 * @param name
		 *            the name
		 */
		private SystemValidatorDefinition(String name) {
			// Every system validator belongs to the default repository and is marked saved, so it
			// is never persisted as a new definition.
			super(MetadataRepository.getDefault());
			setDataType(SimpleType.STRING);
			setName(name);
			setSystemDefined();
			setType(ValidatorType.REGULAR_EXPRESSION);
			setMetadataState(MetadataState.SAVED, true);
			// Registers the instance in construction order; the list must be initialized before
			// the validator constants, which its declaration order ensures.
			s_validatorDefinitions.add(this);
		}

		/**
		 * Serializes this definition as a proxy that resolves back to the
		 * shared instance by name.
		 */
		protected Object writeReplace() {
			// Serializes only the name, so deserialization yields the shared instance rather than
			// a copy.
			return new SystemValidatorDefinitionProxy(getName());
		}
	}

	/**
	 * A system-defined validator which accepts only ASCII characters.
	 */
	private static final class AsciiOnly extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private AsciiOnly() {
			super("ASCII Only");
			setDescription("Accepts only ASCII characters.");
			// Matches one or more characters in the range 0 to 127, so an empty value does not
			// match.
			setRegularExpression("[\\x00-\\x7F]+");
			setErrorMessage("Value may only contain ASCII characters.");
			setPositiveTests("test");
			setNegativeTests("test\uFFFD");
		}

	}

	/**
	 * A system-defined validator which accepts only email addresses.
	 */
	private static final class EmailAddress extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private EmailAddress() {
			super("Email Address");
			setDescription("Simple email address validator.");
			setRegularExpression("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");
			setErrorMessage("\"{0}\" is not a valid email address.");
			setPositiveTests("user@example.com");
			setNegativeTests("user.example.com", "user@", "user@example",
					"user@net.examplecorp");
		}

	}

	/**
	 * A system-defined validator which accepts only lower case characters.
	 */
	private static final class LowercaseOnly extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private LowercaseOnly() {
			super("Lowercase Only");
			setDescription("Accepts only lowercase letters.");
			setRegularExpression("[a-z]+");
			setErrorMessage("Value accepts only lowercase letters.");
			setPositiveTests("test");
			setNegativeTests("tesT");
		}

	}

	/**
	 * A system-defined validator which accepts only numeric characters.
	 */
	private static final class NumbersOnly extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private NumbersOnly() {
			super("Numbers Only");
			setDescription("Accepts only numbers.");
			setRegularExpression("[0-9]+");
			setErrorMessage("Value may contain only numbers.");
			setPositiveTests("1234");
			setNegativeTests("123a4");
		}

	}

	/**
	 * A system-defined validator which accepts only phone numbers
	 */
	private static final class PhoneNumber extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private PhoneNumber() {
			super("Phone Number");
			setDescription("10 digits, consecutive or separated by hyphens.  The area code may be surrounded by parentheses.");
			// Accepts an optional leading 1 and ten digits in groups of 3, 3 and 4, for example "1
			// (555) 318-8090"; nine or eleven bare digits fail.
			setRegularExpression("^1?[\\(\\- ]*\\d{3}[\\)\\-\\. ]*\\d{3}[-\\. ]*\\d{4}$");
			setErrorMessage("\"{0}\" is not a valid phone number.");
			setPositiveTests("(555) 318-8090", "555-318-8090", "5553188090");
			setNegativeTests("555", "555318809", "55531880900");
		}
	}

	/**
	 * A system-defined validator which restricts angle brackets. This is the
	 * default validator for strings.
	 */
	private static final class RestrictAngleBrackets extends
			SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private RestrictAngleBrackets() {
			super("Restrict Angle Brackets");
			// This is the default validator for strings.
			setDefault(true);
			setDescription("The default validator for Strings.");
			// Anchored and requires at least one character, so an empty string fails as well as
			// any value containing < or >.
			setRegularExpression("^[^><]+$");
			setErrorMessage("Value may not contain angle brackets.");
			setPositiveTests("test");
			setNegativeTests("test<");
		}
	}

	/**
	 * A system-defined validator which accepts only alphanumeric characters
	 * without spaces.
	 */
	private static final class TextOnly extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private TextOnly() {
			super("Text Only");
			setDescription("Accepts only letters and numbers without spaces.");
			setRegularExpression("[A-Za-z0-9]+");
			setErrorMessage("Value may contain only letters and numbers without spaces.");
			setPositiveTests("abc123def");
			setNegativeTests("abc 123", "abc#", "abc123!");
		}

	}

	/**
	 * A system-defined validator which accepts only uppercase characters.
	 */
	private static final class UppercaseOnly extends SystemValidatorDefinition {

		/**
		 * Constructor.
		 */
		private UppercaseOnly() {
			super("Uppercase Only");
			setDescription("Accepts only uppercase letters.");
			setRegularExpression("[A-Z]+");
			setErrorMessage("Value accepts only UPPERCASE letters.");
			setPositiveTests("TEST");
			setNegativeTests("TESt");
		}

	}

	/**
	 * A proxy for a system validator definition.
	 */
	private static final class SystemValidatorDefinitionProxy implements
			Serializable {

		/** The name of the system validator definition */
		private String _name;

		/**
		 * Constructor.
		 * 
		 * @param name
		 *            the name of the system defined validator definition
		 */
		private SystemValidatorDefinitionProxy(String name) {
			_name = name;
		}

		/**
		 * @return the system defined validator definition
		 */
		private Object readResolve() {
			// Searches by name, so system validator names must stay unique; an unknown name throws
			// rather than returning null.
			for (ValidatorDefinition validatorDefn : s_validatorDefinitions) {
				if (validatorDefn.getName().equals(_name)) {
					return validatorDefn;
				}
			}
			throw new BaseRuntimeException(
					"Could not dereference system validator " + '"' + _name
							+ '"' + '!');
		}
	}

	/**
	 * @return the list of system defined validators
	 */
	public static List<ValidatorDefinition> getValidatorDefinitions() {
		// Returns the live list itself, so callers can change the registry that readResolve
		// searches.
		return s_validatorDefinitions;
	}

}

/*
 * Extends the generated user entity with values derived from its stored codes (locale, currency,
 * time zone, text directions, style sheets), role and system-administrator checks, and static
 * lookups by username or email address. Static flags shared by every instance decide whether those
 * lookups and validateUniqueness search one tenant or all tenants; the setters must run before
 * lookups or saves for the chosen scope to apply. The first lookup by username or email first
 * calls getSystemAdministrator. The OpenJPA methods at the end add no managed fields of their own
 * and pass every field index to the generated superclass.
 */
package com.ibm.tenx.app.admin.user.model;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.admin.user.DefaultUserManagementServices;
import com.ibm.tenx.app.admin.user.PasswordManagementStrategy;
import com.ibm.tenx.app.admin.user.UserManagementApplication;
import com.ibm.tenx.app.admin.user.ui.RoleIdentifier;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.AttributeQuery;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.ui.misc.TextDirection;
import com.ibm.tenx.ui.page.StyleSheet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Implementation of a User model object that has been enhanced with behavior 
 * that is common to all applications.
 */
@SuppressWarnings("PMD.ExcessiveImports")
public class User extends com.ibm.tenx.app.admin.user.model.generated.User implements PersistenceCapable
{
	/**
	 * isSystemAdministrator treats a user with exactly this username (case-sensitive) as system
	 * administrator, whatever roles it holds.
	 */
	public static final String SYSTEM_ADMINISTRATOR_USERNAME = "admin";
	
	/**
	 * Held for the whole class and exposed through the static getter; nothing else in this class
	 * reads it.
	 */
	private static PasswordManagementStrategy s_passwordMgtStrategy = PasswordManagementStrategy.ADMIN_PROVIDED;
	/**
	 * Set after the first lookup has called getSystemAdministrator, so later lookups skip that
	 * call.
	 */
	private static boolean s_systemAdminInitalized = false;
	/**
	 * Number of days after the newest password history entry before isPasswordExpired returns
	 * true; zero or a negative value turns expiry off.
	 */
	private static int s_passwordsExpireAfter = 90;
	/**
	 * When true, findByUsername searches every tenant and validateUniqueness rejects a username
	 * used in any tenant; when false, both stay within one tenant.
	 */
	private static boolean s_usernamesUniqueAcrossTenants = false;
	/**
	 * Same rule as the username flag, applied to email addresses in findByEmailAddress and
	 * validateUniqueness.
	 */
	private static boolean s_emailAddressesUniqueAcrossTenants = false;

	public User()
	{
		super();
	}

	/**
	 * Splits the code at the first underscore: "en_us" gives language "en" and country "US", "FR"
	 * gives language "fr" only, and "en_us_x" gives country "US_X". A null code yields null.
	 */
	public Locale getLocale()
	{
		String localeCode = getLocaleCode();
		if(localeCode == null) 
		{
			return null;
		}
		int index = localeCode.indexOf("_");
		//if we don't have two components, use the code as the language
		if(index == -1)
		{
			return new Locale(localeCode.toLowerCase());
		}		
		else
		{
			String language = localeCode.substring(0, index).trim();
			String country = localeCode.substring(index + 1).trim();
			return new Locale(language.toLowerCase(), country.toUpperCase());
		}		
	}

	/**
	 * An explicit currency code wins; otherwise the currency comes from the locale, and with
	 * neither the result is null.
	 */
	public Currency getCurrency()
	{
		String currencyCode = getCurrencyCode();
		if (currencyCode == null)
		{
			Locale locale = getLocale();
			if (locale != null)
			{
				return Currency.getInstance(locale);
			}
			return null;
		}
		return Currency.getInstance(currencyCode);
	}

	/* 
	 * @see getDisplayName()
	 */
	public String getName()
	{
		return getDisplayName();
	}

	/**
	 * Gets the IDs of the roles assigned to this user
	 */
	@Override
	public List<Identifier> getRoleIds()
	{
		// Collects role identifiers without duplicates, in the order getRoles returns them. The
		// system administrator identifier is appended last when isSystemAdministrator is true, so
		// the "admin" user gets it even with no such role.
		List<Identifier> roleIds = new ArrayList<>();
		Identifier id;
		for (Role role : getRoles())
		{
			id = role.getIdentifier();
			if (!roleIds.contains(id))
			{
				roleIds.add(id);
			}
		}

		// If user is a system administrator, add that role
		if (isSystemAdministrator() && !roleIds.contains(RoleIdentifier.SYSTEM_ADMINISTRATOR))
		{
			roleIds.add(RoleIdentifier.SYSTEM_ADMINISTRATOR);
		}
		return roleIds;
	}

	@Override
	public String getDefaultTextDirection()
	{
		// A null stored value is replaced by the DEFAULT code, so callers get a code instead of
		// null.
		String defTextDir = super.getDefaultTextDirection();
		if (defTextDir == null)
			defTextDir = DefaultTextDirection.DEFAULT.getCode();
		return defTextDir;
	}

	@Override
	public String getPageTextDirection()
	{
		// Same null fallback as getDefaultTextDirection, using PageTextDirection.DEFAULT.
		String pageTextDir = super.getPageTextDirection();
		if (pageTextDir == null)
			pageTextDir = PageTextDirection.DEFAULT.getCode();
		return pageTextDir;
	}
	
	@Override
	public boolean isSystemAdministrator()
	{
		// True for the "admin" username or for any assigned role whose identifier is the system
		// administrator identifier. The loop stops at the first match.
		boolean sysAdmin = false;
		//system admin user always the correct system admin
		if (getUsername() != null && getUsername().equals(SYSTEM_ADMINISTRATOR_USERNAME))
		{
			sysAdmin = true;
		}
		else
		{
			for (Role role : getRoles())
			{
				if (role.getIdentifier().equals(RoleIdentifier.SYSTEM_ADMINISTRATOR))
				{
					sysAdmin = true;
					break;
				}
			}
		}
		return sysAdmin;
	}

	public static User currentUser()
	{
		// Casts the context's user, so a context user of another class raises ClassCastException.
		return (User)Context.currentContext().getUser();
	}

	public static User findByUsername(String username)
		throws NoSuchObjectException
	{
		// Runs before the query so the system administrator exists before any username can be
		// resolved.
		if (!s_systemAdminInitalized)
		{
			// Make sure the system administrator exists
			getSystemAdministrator();
			s_systemAdminInitalized = true;
		}
		List<User> users;
		// With the cross-tenant flag the tenant filter is switched off; otherwise the query keeps
		// its default multitenancy handling. Zero matches throw NoSuchObjectException, and more
		// than one throws BaseRuntimeException.
		if(s_usernamesUniqueAcrossTenants)
		{
			ObjectQuery<User> query = select().where(USERNAME.isEqualTo(
					username));
			query.setApplyMultitenancy(false);
			users = query.execute();
		}
		else
		{
			users = select().where(USERNAME.isEqualTo(
				username)).execute();
		}
		if (users.isEmpty())
		{
			throw new NoSuchObjectException(User.class, username);
		}
		if (users.size() > 1)
		{
			throw new BaseRuntimeException("Found more than one user with the "
				+ "same username: " + username);
		}
		return users.get(0);
	}
	
	public static User findByUsername(String username, UserManagementApplication.UserIdentificationStrategy strategy)
			throws NoSuchObjectException
		{
			// Delegates only when the strategy agrees with the static flag. Any mismatch,
			// including a null strategy, throws instead of searching.
			if ((strategy == UserManagementApplication.UserIdentificationStrategy.USER_NAME_UNIQUE_ACROSS_TENANTS && s_usernamesUniqueAcrossTenants) ||
				(strategy == UserManagementApplication.UserIdentificationStrategy.USER_NAME_UNIQUE_WITHIN_TENANTS && !s_usernamesUniqueAcrossTenants))
			{
				return findByUsername(username);						
			}
			else
			{
				throw new BaseRuntimeException("UserIdentificationStrategy is not equal to "
						+ "s_usernamesUniqueAcrossTenants. Please consider setting this option "
						+ "exclusively at the User level through setUsernamesAreUniqueAcrossTenants()"
						+ " and using findByUsername(String username) instead of this method. ");
			}
		}	

	public static User findByEmailAddress(String emailAddress)
		throws NoSuchObjectException
	{
		// Same one-time system administrator check as findByUsername, and the same zero-match and
		// multiple-match outcomes.
		if (!s_systemAdminInitalized)
		{
			// Make sure the system administrator exists
			getSystemAdministrator();
			s_systemAdminInitalized = true;
		}
		
		// When email addresses are unique across tenants, the tenant filter is turned off so the
		// address is matched in every tenant.
		ObjectQuery<User> query = select().where(EMAIL_ADDRESS.isEqualTo(
			emailAddress));
		if (s_emailAddressesUniqueAcrossTenants)
		{
			query.setApplyMultitenancy(false);
		}
		List<User> users = query.execute();
		if (users.isEmpty())
		{
			throw new NoSuchObjectException(User.class, emailAddress);
		}
		if (users.size() > 1)
		{
			throw new BaseRuntimeException("Found more than one user with the "
				+ "same email address: " + emailAddress);
		}
		return users.get(0);
	}
	
	/**
	 * Synchronized on the class, so concurrent callers reach the services one at a time.
	 */
	public static synchronized User getSystemAdministrator()
	{
		return DefaultUserManagementServices.getInstance().getSystemAdministrator();
	}

	public DayOfWeek getFirstDayOfWeek()
	{
		// Returns Sunday whatever the user's locale.
		return DayOfWeek.SUNDAY;
	}
	
	public TimeZone getTimeZone()
	{
		String timeZoneId = getTimeZoneId();
		if (timeZoneId == null)
		{
			// A null ID falls back to the ICU default time zone rather than returning null.
			return com.ibm.icu.util.TimeZone.getDefault();
		}
		return TimeZone.getTimeZone(timeZoneId);
	}
	
	
	public static void setPasswordsExpireAfter(int passwordsExpireAfter)
	{
		s_passwordsExpireAfter = passwordsExpireAfter;
	}
	
	public static int getPasswordsExpireAfter()
	{
		return s_passwordsExpireAfter;
	}
	
	public boolean isPasswordExpired()
	{
		// Takes the history row with the highest ID as the newest and reads its creation date. The
		// ID order, not the dates, decides which row counts.
		if(s_passwordsExpireAfter > 0)
		{
			AttributeQuery<?> maxPwdHistId = PasswordHistory.selectMax(PasswordHistory.ID).
					where(PasswordHistory.USER.isEqualTo(this));
			
			List<?> list = PasswordHistory.
					select(PasswordHistory.CREATION_DATE).
					where(PasswordHistory.ID.isEqualTo(maxPwdHistId)).
					execute();
			
			Date mostRecentPasswordChanged = null;
			if(!list.isEmpty())
			{
				mostRecentPasswordChanged = (Date)list.get(0);
			}
			// Without any password history the password is not considered expired
			if(mostRecentPasswordChanged != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(mostRecentPasswordChanged);
				// Adds calendar days using the default time zone of the Calendar instance.
				cal.add(Calendar.DATE, s_passwordsExpireAfter);
				
				Date passwordExpiresAfter = cal.getTime();
				
				Date today = new Date();
				
				if(today.after(passwordExpiresAfter))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
  	public void validateUniqueness()
  		throws ValidationException
  	{
  		// Runs the inherited checks first; each check below counts other users holding the same
  		// value and throws a ValidationException naming the entity, the field label and the value.
  		super.validateUniqueness();
  		
  		String username = getUsername();
  		
  		if (username != null)
  		{
  			// If we already exists, say select objects matching the username,
  			// but not with our id
  			ObjectQuery<User> query = select().where(USERNAME.isEqualTo(username));
  			// The tenant filter is always switched off here and then reapplied against this user's
  			// tenant when the flag is false, so the check uses the record's tenant and not the
  			// current context's tenant.
  			query.setApplyMultitenancy(false);
  			if (isSaved())
  			{
  				// Leaves out this user's own row, so saving an unchanged saved user does not clash
  				// with itself.
  				query = query.and(ID.isNotEqualTo(getId()));
  			}
  			
  			if(!s_usernamesUniqueAcrossTenants)
  			{
  				query = query.and(TENANT.isEqualTo(getTenant()));
  			}
  			
  			// If we found one, throw the exception
  			if (query.executeCount() > 0)
  			{
  				throw new ValidationException(AppMessages.UNIQUENESS_CONSTRAINT_VIOLATION.args(
  					DEFINITION.getName().toLowerCase(), 
  					USERNAME.getLabel().toLowerCase(), 
  					username));
  			}
  		}
  		
  		String emailAddress =  getEmailAddress();
  		
  		if(emailAddress!= null)
  		{
  			// If we already exists, say select objects matching the email address,
  			// but not with our id
  			ObjectQuery<User> query = select().where(EMAIL_ADDRESS.isEqualTo(emailAddress));
  			// Same scoping as the username check, controlled by the email flag.
  			query.setApplyMultitenancy(false);
  			if (isSaved())
  			{
  				query = query.and(ID.isNotEqualTo(getId()));
  			}
  			
  			if(!s_emailAddressesUniqueAcrossTenants)
  			{
  				query = query.and(TENANT.isEqualTo(getTenant()));
  			}
  			
  			// If we found one, throw the exception
  			if (query.executeCount() > 0)
  			{
  				throw new ValidationException(AppMessages.UNIQUENESS_CONSTRAINT_VIOLATION.args(
  					DEFINITION.getName().toLowerCase(), 
  					EMAIL_ADDRESS.getLabel().toLowerCase(), 
  					emailAddress));
  			}
  		}
  	}

	public static TextDirection toTextDirection(PageTextDirection pageTextDir)
	{
		// Null or DEFAULT maps to TextDirection.DEFAULT; any other constant not listed in the
		// switch throws BaseRuntimeException.
		TextDirection dir = TextDirection.DEFAULT;
		if (pageTextDir != null && pageTextDir != PageTextDirection.DEFAULT)
		{
			switch (pageTextDir)
			{
				case LEFT_TO_RIGHT:
					dir = TextDirection.LTR;
					break;
				case RIGHT_TO_LEFT:
					dir = TextDirection.RTL;
					break;
				default:
					throw new BaseRuntimeException();
			}
		}
		return dir;
	}

	public static TextDirection toTextDirection(DefaultTextDirection defTextDir)
	{
		// Like the page version, but ESTIMATE also maps to TextDirection.ESTIMATE.
		TextDirection dir = TextDirection.DEFAULT;
		if (defTextDir != null && defTextDir != DefaultTextDirection.DEFAULT)
		{
			switch (defTextDir)
			{
				case LEFT_TO_RIGHT:
					dir = TextDirection.LTR;
					break;
				case RIGHT_TO_LEFT:
					dir = TextDirection.RTL;
					break;
				case ESTIMATE:
					dir = TextDirection.ESTIMATE;
					break;
				default:
					throw new BaseRuntimeException();
			}
		}
		return dir;
	}
	
	public static void setPasswordManagementStrategy(
		PasswordManagementStrategy strategy) 
	{
		s_passwordMgtStrategy = strategy;
	}

	public static PasswordManagementStrategy getPasswordManagementStrategy() 
	{
		return s_passwordMgtStrategy;
	}	
	
	public static void setUsernamesAreUniqueAcrossTenants(
		boolean usernamesAreUniqueAcrossTenants)
	{
		s_usernamesUniqueAcrossTenants = usernamesAreUniqueAcrossTenants;
	}
	
	public static boolean getUsernamesAreUniqueAcrossTenants()
	{
		return s_usernamesUniqueAcrossTenants;
	}
	
	public static void setEmailAddressesAreUniqueAcrossTenants(boolean 
		emailAddressesAreUniqueAcrossTenants)
	{
		s_emailAddressesUniqueAcrossTenants = emailAddressesAreUniqueAcrossTenants;
	}
	
	public List<StyleSheet> getStyleSheets()
	{
		// The null check guards the unboxing of a Boolean. When high contrast is not on, the
		// result is null rather than an empty list.
		if (isHighContrast() != null && isHighContrast())
		{
			List<StyleSheet> styleSheets = new ArrayList<StyleSheet>(1);
			styleSheets.add(StyleSheet.highContrast());
			return styleSheets;
		}
		else
		{
			return null;
		}
	}
	
	//##### STUFF BELOW MANAGED BY OPENJPA, DO NOT MODIFY BELOW THIS LINE #####

	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
	 */
	public int pcGetEnhancementContractVersion()
	{
        return 1241207; // generated by OpenJPA
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so it can be called from
     * static field initializers.
     */
    static Class loadClass(String clsName)
    {
        try
        {
            return Class.forName(clsName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	protected void pcClearFields()
    {
		super.pcClearFields();
	}

	/**
	 * Builds a fresh instance bound to the given state manager and copies key fields from the
	 * object ID. Fields are cleared first when pcCopyKeyFields is set.
	 */
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid,
        boolean pcCopyKeyFields)
    {
		User user = new User();
        
        if (pcCopyKeyFields)
        {
            user.pcClearFields();
        }
        user.pcStateManager = pcStateManager;
        user.pcCopyKeyFieldsFromObjectId(oid);
        
        return user;
	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean pcCopyKeyFields)
    {
		User user = new User();
        
        if (pcCopyKeyFields)
        {
            user.pcClearFields();
        }
        user.pcStateManager = pcStateManager;
        
        return user;
	}

	/**
	 * Indexes below this count belong to the generated superclass and are passed to it.
	 */
	private static int pcInheritedFieldCount = com.ibm.tenx.app.admin.user.model.generated.User
		.pcGetManagedFieldCount();

	/**
	 * Number of managed fields, including the inherited ones.
	 */
	protected static int pcGetManagedFieldCount() 
	{
		// Zero means this class declares no managed fields of its own.
		return 0 + com.ibm.tenx.app.admin.user.model.generated.User.pcGetManagedFieldCount();
	}


	/**
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceField(int)
	 */
	public void pcReplaceField(int index)
    {
        // Any index at or above the inherited count throws IllegalArgumentException, since this
        // class has no own fields to replace.
        int i = index - pcInheritedFieldCount;
        if (i < 0) 
        {
            super.pcReplaceField(index);
            return;
        }
        switch (i)
        {
            default:
                throw new IllegalArgumentException();
        }
	}

	/**
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceFields(int[])
	 */
	public void pcReplaceFields(int[] fields)
    {
		for (int i = 0; i < fields.length; i++)
        {
			pcReplaceField(fields[i]);
		}
	}

	/**
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideField(int)
	 */
	public void pcProvideField(int index)
    {
        // Same delegation as pcReplaceField: lower indexes go to the superclass, others throw.
        int i = index - pcInheritedFieldCount;
        if (i < 0) 
        {
            super.pcProvideField(index);
            return;
        }
        switch (i)
        {
            default:
                throw new IllegalArgumentException();
        }
	}

	/**
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideFields(int[])
	 */
	public void pcProvideFields(int[] fields)
    {
		for (int i = 0; i < fields.length; i++)
        {
			pcProvideField(fields[i]);
		}
	}

	protected void pcCopyField(User $user, int index)
    {
        // Same delegation as pcReplaceField, copying from the given instance.
        int i = index - pcInheritedFieldCount;
        if (i < 0) 
        {
            super.pcCopyField($user, index);
            return;
        }
        switch (i)
        {
            default:
                throw new IllegalArgumentException();
        }
	}

	/**
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyFields(Object, int[])
	 */
	public void pcCopyFields(Object $user, int[] fields)
    {
        // Both instances must share the same non-null state manager; otherwise
        // IllegalArgumentException or IllegalStateException is thrown before any field is copied.
        User $super = (User) $user;
        if ($super.pcStateManager != pcStateManager)
        {
            throw new IllegalArgumentException();
        }
		if (pcStateManager == null)
        {
			throw new IllegalStateException();
        }
		for (int i = 0; i < fields.length; i++)
        {
			pcCopyField($super, fields[i]);
		}
	}

    public Class pcGetIDOwningClass()
    {
		// Loads the class once and caches it in the static field.
		return userClass != null ? userClass
            : (userClass = loadClass("com.ibm.tenx.app.admin.user.model.User"));
	}

    private void writeObject(ObjectOutputStream out) throws IOException 
    {
        // pcSerializing is read before the fields are written. When it returned true, the detached
        // state is cleared after writing.
        boolean isPCSerializing = pcSerializing();
        out.defaultWriteObject();
        if (isPCSerializing)
        {
            pcSetDetachedState(null);
        }
    }
    
    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException 
    {
        // Marks the instance as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    /**
     * The empty arrays tell the registry that this class adds no persistent fields.
     */
    private static String[] pcFieldNames = new String[0];

    private static Class[] pcFieldTypes = new Class[0];

    private static byte[] pcFieldFlags = new byte[0];
	static Class generatedUserClass;
	static Class userClass;
    /**
     * Static initializers run in textual order, so this field is assigned before the registration
     * block below uses it.
     */
    private static Class pcPCSuperclass = generatedUserClass != null
        ? generatedUserClass : (generatedUserClass = loadClass(
            "com.ibm.tenx.app.admin.user.model.generated.User"));

    static 
    {
		// Registers the class with its field metadata, its superclass and a prototype instance
		// built with the public constructor.
		PCRegistry.register((userClass != null ? userClass : (userClass = 
			loadClass("com.ibm.tenx.app.admin.user.model.User"))), pcFieldNames,
			pcFieldTypes, pcFieldFlags, pcPCSuperclass, "com.ibm.tenx.app.admin.user.model.User", new User());
	}

	private static final long serialVersionUID = 3920665790177162789L;

}

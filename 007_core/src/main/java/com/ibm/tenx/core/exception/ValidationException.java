package com.ibm.tenx.core.exception;

import com.ibm.tenx.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A ValidationException enables a collection of validation messages to be treated as a single
 * Exception. An example is detecting all errors in a web form submission and reporting them
 * all at once. If the ValidationException is empty, meaning no validations occurred, no
 * exception should be thrown.
 */
public class ValidationException extends BaseException
{
	private List<ValidationException> _causes = new ArrayList<ValidationException>();

	public ValidationException()
	{
	}

	/**
	 * A Throwable argument becomes the cause, and its message becomes the reason through
	 * BaseException. In a Collection, ValidationException elements become causes and all other
	 * elements become reason strings. Any other value becomes a single reason.
	 */
	@SuppressWarnings( { "rawtypes", "unchecked" })
	public ValidationException(Object reason)
	{
		super((reason instanceof Throwable) ? (Throwable) reason : null);

		if(reason instanceof Collection)
		{
			for(Object e : (Collection)reason)
			{

				if(e instanceof ValidationException)
				{
					_causes.add((ValidationException)e);
				}
				else
				{
					addReason(StringUtil.toString(e));
				}
			}
		}
		else if (!(reason instanceof Throwable))
		{
			addReason(StringUtil.toString(reason));
		}
	}

	/**
	 * A ValidationException cause is also listed in getCauses, so getMessage includes its text.
	 */
	public ValidationException(Object reason, Throwable cause)
	{
		super(reason, cause);

		if (cause instanceof ValidationException)
		{
			_causes.add((ValidationException) cause);
		}
	}

	public List<ValidationException> getCauses()
	{
		return _causes;
	}
	
	/**
	 * Flattens nesting. A cause with no sub-causes is kept as is. A cause with sub-causes but no
	 * reasons is replaced by those sub-causes, recursively. A cause with both is kept, and its
	 * reasons are also copied into this exception.
	 */
	public void add(ValidationException cause)
	{
		if(cause.getCauses().isEmpty())
		{
			_causes.add(cause);
		}
		else if(cause.getReasons().isEmpty())
		{
			for(ValidationException subCause : cause.getCauses())
			{
				add(subCause);
			}
		}
		else
		{
			_causes.add(cause);
			
			for(String reason : cause.getReasons())
			{
				addReason(reason);
			}
		}
	}

	/**
	 * Empty means nothing was recorded, and so nothing should be thrown.
	 */
	public boolean isEmpty()
	{
		return getReasons().isEmpty() && _causes.isEmpty();
	}

	@Override
	public String getMessage()
	{
		// Joins reasons first, then the causes' messages. After text ending in "." the separator
		// is a space; otherwise it is "; ". For example, "Name required." + "Age invalid" + cause
		// "Too long" gives "Name required. Age invalid; Too long".
		StringBuffer sb = new StringBuffer();
		
		for(String reason : getReasons())
		{
			if(sb.length() > 0)
			{
				if(sb.toString().endsWith("."))
				{
					sb.append(" ");
				}
				else
				{
					sb.append("; ");
				}
			}
			
			sb.append(reason);
		}
		
		for(ValidationException cause : getCauses())
		{
			if(sb.length() > 0)
			{
				if(sb.toString().endsWith("."))
				{
					sb.append(" ");
				}
				else
				{
					sb.append("; ");
				}
			}
			
			sb.append(cause.getLocalizedMessage());
		}
		
		// Falls back to BaseException.getMessage, which gives "" because there are no reasons.
		if(sb.length() == 0)
		{
			return super.getMessage();
		}
		else
		{
			return sb.toString();
		}
	}
}

package com.ibm.tenx.core.exception;

import com.ibm.tenx.core.log.LogMessage;
import com.ibm.tenx.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All exceptions should inherit from this class.
 */
public class BaseException extends Exception
{
	private static final long serialVersionUID = 5241277730612163767L;

	private List<String> _reasons = new ArrayList<String>();
	private LogMessage _logMsg;
	private Integer _errorCode;

	public BaseException()
	{
		this((String) null, null);
	}

	public BaseException(Object reason)
	{
		this(reason, (Throwable) null);
	}

	public BaseException(Throwable cause)
	{
		this((String) null, cause);
	}
	
	/**
	 * Throwable's own message is left null; getMessage builds the text from _reasons instead. When
	 * reason is null, the cause's message becomes the only reason. A reason is kept for
	 * getLogMessage only if it is a LogMessage.
	 */
	public BaseException(Object reason, Throwable cause)
	{
		super(null, cause);
		
		if(reason == null && cause != null)
		{
			reason = cause.getMessage();
		}

		if(reason != null)
			_reasons.add(StringUtil.toString(reason));
		
		if(reason instanceof LogMessage)
			_logMsg = (LogMessage)reason;
	}

	/**
	 * The list text passed to super is hidden by the getMessage override. A null list leaves no
	 * reasons, so getMessage returns "". No cause is set.
	 */
	public BaseException(List<Object> reasons)
	{
		super("" + reasons);
		
		if(reasons != null)
		{
			for(Object reason : reasons)
			{
				_reasons.add(StringUtil.toString(reason));
			}
		}
	}

	public void addReason(Object reason)
	{
		_reasons.add(StringUtil.toString(reason));
	}

	/**
	 * Returns the internal list itself, so changes made by callers alter this exception's message.
	 */
	public List<String> getReasons()
	{
		return _reasons;
	}

	/**
	 * Returns the list of reason strings, or the single reason if there is only one.
	 */
	@Override
	public String getMessage()
	{
		if (_reasons.isEmpty())
		{
			return "";
		}
		else if (_reasons.size() == 1)
		{
			return _reasons.get(0);
		}
		else
		{
			return _reasons.toString();
		}
	}
	
	/**
	 * @return log message for this exception
	 */
	public LogMessage getLogMessage()
	{
		return _logMsg;
	}
	
	/**
	 * Sets an HTTP error code for an exception. If set, this overrides the
	 * default error code which is a 400 response.
	 * 
	 * @param errorCode the error code value
	 */
	public void setErrorCode(int errorCode)
	{
		_errorCode = errorCode;
	}
	
	/**
	 * Returns the error code associated with this exception
	 * @return _errorCode - the error code
	 */
	public int getErrorCode()
	{
		// Returns 400 unless setErrorCode was called.
		if (_errorCode == null)
		{
			// 400 is the default http error code for an exception
			return 400;
		}
		else
		{
			return _errorCode;
		}
	}
}

/*
 * Checked exception that carries a message and an optional extra string; the extra stays null when
 * the one-argument constructor is used.
 */
package com.galvevio.mobile.error;

public class AnyCheckException extends Exception
{
	private static final long serialVersionUID = 1L;

	private String mExtra;

	public AnyCheckException(String message)
	{
		super(message);
	}

	public AnyCheckException(String message, String extra)
	{
		super(message);
		mExtra = extra;
	}

	public String getExtra()
	{
		return mExtra;
	}
}

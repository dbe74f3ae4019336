/*
 * Checked exception that carries an optional numeric ERROR_CODE alongside the usual message or
 * cause.
 */
package com.torverel.installer.bankhttp.model;

public class AppException extends Exception{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the (String, int) constructor; the other three leave it at 0.
	 */
	public int ERROR_CODE;
	
	public AppException()
	{
		super();
	}
	public AppException(String detailMsg,int errorCode)
	{
		super(detailMsg);
		this.ERROR_CODE = errorCode;
	}
	public AppException(Throwable paramThrowable)
	{
		super(paramThrowable);
	}
	public AppException(String detailMessage,Throwable throwable)
	{
		super(detailMessage,throwable);
	}

}

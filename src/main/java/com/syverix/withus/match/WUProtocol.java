/*
 * Shared constants for the match protocol: integer result codes with helpers to test them, 16-bit
 * message ids grouped in ranges, and server error codes. The message ids fit the short id that
 * WUOutputStream writes at the start of each message.
 */
package com.syverix.withus.match;

public class WUProtocol
{
	/**
	 * IFC_SUCCESS and IFC_OK are both 0, and IFC_NO equals IFC_FAILURE (-1), so the pairs cannot
	 * be told apart by value.
	 */
	public static final int IFC_FAILURE = -1;
	public static final int IFC_SUCCESS = 0;
	public static final int IFC_OK      = 0;
	
	public static final int IFC_NO      = -1;
	
	/**
	 * Any nonzero result counts as a failure, not only -1; for example 107 makes this return true.
	 */
	public static boolean IFC_FAILED(int result){
		return result != IFC_SUCCESS;
	}
	
	public static boolean IFC_SUCCEEDED(int result) {
		return result == IFC_SUCCESS;
	}
	
	// application
	public static final short _AUTH_TYPE_START = 1000;
	/**
	 * Authentication message ids start just above 1000, so every id in this group lies between
	 * 1001 and 1004.
	 */
	public static final short AUTH_PLAYERKEY   = 1001;
	public static final short AUTH_LOGIN       = 1002;
	public static final short AUTH_LOGIN_RESULT = 1003;
	public static final short AUTH_PING        = 1004;
	
	// application - match commands
	public static final short _MATCH_APPLICATION			= 2000;
	/**
	 * Match message ids run from 2001 to 2017 with no gaps, just above the 2000 group base.
	 */
	public static final short MATCH_REGISTER 				= 2001;
	public static final short MATCH_ENTER_PLAYER		= 2002;
	public static final short MATCH_LEAVE_PLAYER		= 2003;
	public static final short MATCH_MASTER 					= 2004;
	public static final short MATCH_COMPLETED 			= 2005;
	public static final short MATCH_PREPARE 				= 2006;
	public static final short MATCH_START 					= 2007;
	public static final short MATCH_PLAY_START      = 2008;
	public static final short MATCH_STATE           = 2009;
	public static final short MATCH_TRANSACTION     = 2010;
	public static final short MATCH_PLAY_END        = 2011;
	public static final short MATCH_PLAY_RESULT     = 2012;
	public static final short MATCH_REWARD          = 2013;
	public static final short MATCH_END             = 2014;
	public static final short MATCH_UNREGISTER			= 2015;
	public static final short MATCH_CHALLENGE				= 2016;
	public static final short MATCH_CHALLENGE_RESPONSE = 2017;
	
	// WithUs error codes
	public static final int WU_ERROR_ALREADY_REGISTERED     = 106;
	/**
	 * These error codes are plain ints compared against results. They are distinct from the 0 and
	 * -1 values tested by IFC_FAILED and IFC_SUCCEEDED.
	 */
	public static final int WU_ERROR_UNAVAILABLE_MATCH_SERVER = 107;
	public static final int WU_ERROR_LIMITED_PLAYER           = 108;
}

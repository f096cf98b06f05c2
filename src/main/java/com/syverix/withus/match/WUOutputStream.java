/*
 * Builds a little-endian binary message in memory: the constructor writes the 16-bit message id
 * first, then callers append integers and length-prefixed byte blocks, and getLength reports the
 * bytes written so far.
 */
package com.syverix.withus.match;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class WUOutputStream extends ByteArrayOutputStream
{
	private final short mId;
	
	public WUOutputStream(short id)
	{
		mId = id;
		
		write_short(mId);
	}
	
	public void write_byte(byte data)
	{
		write(data);
	}
	
	/**
	 * Writes the low byte first, so 1002 (0x03EA) becomes EA then 03.
	 */
	public void write_short(short data)
	{
		write((data >> 0) & 0xFF);
		write((data >> 8) & 0xFF);
	}
	
	public void write_int(int data)
	{
		write((data >> 0)  & 0xFF);
		write((data >> 8)  & 0xFF);
		write((data >> 16) & 0xFF);
		write((data >> 24) & 0xFF);
	}
	
	/**
	 * A null array is written as a zero length with no body, so it encodes the same as an empty
	 * array.
	 */
	public void write_data(byte[] data)
	{
		if( null == data )
		{
			write_int(0);
		}
		else
		{
			write_int(data.length);
			write(data, 0, data.length);
		}
	}
	
	public void write_string(String data)
	{
		write_data(data.getBytes());
	}
	
	public void write_json(JSONObject data) throws IOException
	{
		write_data(data.toString().getBytes());
	}

	public int getLength()
	{
		return count;
	}
}

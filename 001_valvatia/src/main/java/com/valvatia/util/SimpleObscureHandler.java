package com.valvatia.util;

import com.valvatia.appserver.utils.FreeBase64Decoder;
import com.valvatia.appserver.utils.FreeBase64Encoder;

import java.io.IOException;
import java.util.Random;

/**
 * SimpleObscureHandler provides a simple algorithm to obscure passwords written to disk.
 * This handler borrows the Base 64 Encoder and Decoder to provide an extra obscurity beyond
 * simple Base 64 Encoding.  NOTE: Do not depend on the fact that the code for this handler
 * is available since the algorithm could be guessed.  This code should only be used to try to
 * safe guard passwords from being displayed in plain text from the command line.
 */
public class SimpleObscureHandler implements IObscure {
	/**
	 * indicates the number of random bytes the algorithm inserts into each password
	 */
	private static final int RANDOM_BYTE_COUNT = 16;
	/**
	 * holds the random bytes to insert into the password before encoding.  This is done so
	 * that an attacker could not say passwords ending with "00" indicates the end of the string
	 */
	private static final byte[] randomBytes = new byte[RANDOM_BYTE_COUNT];
	/**
	 * a simple random number generator to produce the random variables
	 */
	private static final Random byteGenerator = new Random();
	/**
	 * the free Base 64 Encoder to obscure the passwords
	 */
	private static final FreeBase64Encoder encoder = new FreeBase64Encoder();
	/**
	 * the free Base 64 Decoder to unobscure the passwords
	 */
	private static final FreeBase64Decoder decoder = new FreeBase64Decoder();
	/**
	 * mask for the high nyble of a byte
	 */
	private static final byte HIGH_NYBLE_MASK = (byte)0xf0;
	/**
	 * mask for the low nyble of a byte
	 */
	private static final byte LOW_NYBLE_MASK = (byte)0x0f;
	
	/**
	 * Nybble index 2k is the high nybble of byte k and 2k+1 is its low nybble. Example: index 3 is
	 * the low nybble of b[1].
	 */
	private static byte getNyble(byte[] b, int nybleIndex)
	{
		int byteIndex = nybleIndex / 2;
		if (nybleIndex % 2 == 0)
		{
			// higher nyble
			return (byte)((b[byteIndex] >> 4) & 0x000f);
		}
		else
		{
			// lower nyble
			return (byte)(b[byteIndex] & 0x000f);
		}
	}
	
	/**
	 * Replaces one nybble and keeps the other half of the byte.
	 */
	private static void putNyble(byte[] b, byte nyble, int nybleIndex)
	{
		int byteIndex = nybleIndex / 2;
		if (nybleIndex % 2 == 0)
			b[byteIndex] = (byte)(((nyble << 4) | (b[byteIndex] & 0x000f)));
		else
			b[byteIndex] = (byte)((b[byteIndex] & 0x00f0) | (nyble & 0x000f));
	}	
	
	private static byte[] obscure(byte[] originalBytes)
	{
		if (originalBytes == null)
			return null;
		
		// Output is 16 bytes longer than the input. The random tail makes repeated calls on the
		// same input give different results.
		byte[] sourceBytes = new byte[originalBytes.length + RANDOM_BYTE_COUNT];
		byte[] obscuredBytes = new byte[sourceBytes.length];
		
		// generate RANDOM_BYTE_COUNT random bytes
		byteGenerator.nextBytes(randomBytes);
		// copy the bytes over to our working array
		System.arraycopy(originalBytes, 0, sourceBytes, 0, originalBytes.length);
		// append the random bytes to the end of the original bytes
		System.arraycopy(randomBytes, 0, sourceBytes, originalBytes.length, randomBytes.length);
	
		// obscure the bytes by reordering their nybles
		int i = 0;
		// With n = sourceBytes.length, output byte i takes its high nybble from index n-1-i and
		// its low nybble from 2n-1-i. For n = 2: out[0] = nybbles 1 and 3, out[1] = nybbles 0 and
		// 2.
		int highNybleIndex = sourceBytes.length - 1;
		int lowNybleIndex = sourceBytes.length * 2 - 1;
		while (i < sourceBytes.length)
		{
			obscuredBytes[i++] = (byte)(((getNyble(sourceBytes, highNybleIndex--) << 4) & 0x00f0) | ((byte)getNyble(sourceBytes, lowNybleIndex--) & 0x000f));			
		}
	
		return obscuredBytes;
			
	}

	private static String unobscure(byte[] originalBytes)
	{
		// Empty input returns null.
		if (originalBytes == null || originalBytes.length == 0)
			return null;
			
		byte[] unobscuredBytes = new byte[originalBytes.length];

		// unobscure the bytes
		int i = 0;
		int j = 0;
		// Reverses obscure: input nybbles in order go back to positions n-1-i and 2n-1-i.
		int highNybleIndex = originalBytes.length * 2 - 1;
		int lowNybleIndex = originalBytes.length - 1;
		for(; i < originalBytes.length; i++)
		{
			putNyble(unobscuredBytes, getNyble(originalBytes, j++), lowNybleIndex--);
			putNyble(unobscuredBytes, getNyble(originalBytes, j++), highNybleIndex--);
		}
		
		// Drops the 16 random bytes. Decoded data shorter than 16 bytes makes this constructor
		// throw. Both directions use the platform default charset.
		return new String(unobscuredBytes, 0, unobscuredBytes.length - RANDOM_BYTE_COUNT);
	}

	/**
	 * @see com.valvatia.util.IObscure#obscure(String)
	 */
	public String obscure(String s)
	{
		if (s == null)
			return null;
		
		try 
		{
			// The encoder is a shared static instance, so its use is serialized.
			synchronized (encoder) {
				return encoder.base64EncodeToString(obscure(s.getBytes()));
			}
		} 
		catch (IOException ignore)
		{
			// An encoding failure yields null.
			return null;
		}
	}

	/**
	 * @see com.valvatia.util.IObscure#unobscure(String)
	 */
	public String unobscure(String s)
	{
		if (s == null)
			return null;
		
		try
		{
			byte[] decoded;
			synchronized (decoder) {
				decoded = decoder.base64Decode(s);
			}
			return unobscure(decoded);
		}
		catch (IOException ignore)
		{
			return null;
		}
	}
}

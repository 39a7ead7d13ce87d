/*
 * Produces a random identifier from a random UUID: the absolute values of its high and low 64-bit
 * halves are written in base 34, joined by a digit from 0 to 2 counting a negative low half and a
 * positive high half.
 */
package edu.cmu.casos.sorascs.util;

import java.math.BigInteger;
import java.util.UUID;

public class GUID {
	public static String newGUID()
	{
		UUID id = UUID.randomUUID();
		
		BigInteger bil = new BigInteger(id.getLeastSignificantBits()+"");
		BigInteger bim = new BigInteger(id.getMostSignificantBits()+"");
		
		
		int signs = 0;
		if (bil.signum() < 0)
		    signs++;
		if (bim.signum() > 0)
		    signs++;		
		
		return bim.abs().toString(34) + signs + bil.abs().toString(34);
	}

	public static void main(String[] args) {
		System.out.println(GUID.newGUID());
	}
}

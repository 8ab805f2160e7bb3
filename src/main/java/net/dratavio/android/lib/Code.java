/*
 * Packs a 36-sector ring code into 18 bytes, one four-bit nibble per sector, with the corona index
 * 0 to 3 choosing a bit within that nibble. Callers set bits by sector and corona, then read a
 * corona back as a bit string, check a corona against the 4-bit CRC field in its sectors 32 to 35,
 * or turn the nibbles into a 36-letter message.
 */
package net.dratavio.android.lib;

import java.util.zip.CRC32;

public class Code {
	/** Number of sectors. */
	private static final int SECTORS = 36;

	/** A nibble's a half byte or four bits (0 0 0 0). */
	private static final int NIBBLE_BITMASK = 0xf; // (0 0 0 0)<1 1 1 1>

	private static final int CRC_LENGTH = 4;
	private static final int CRC_DATA_START_INCLUDE = 1;
	private static final int CRC_DATA_END_EXCLUDE = SECTORS - CRC_LENGTH;

	byte[] values;

	public Code() {
		int nibbles = SECTORS;
		// Two sectors share each byte, so an odd count rounds up; 36 gives 18.
		int bytesCount = 0 == (nibbles & 0x01) ? nibbles >> 1 : (nibbles + 1) >> 1;
		values = new byte[bytesCount];
	}


	public void set(int sector, int corona, boolean v) {
		int byteIdx = sector >> 1;
		// Odd sectors use the high nibble: sector 3, corona 2 gives byte 1, bit 4 + 2 = 6.
		int bitIdx = ((sector & 0x01) << 2) | corona;
		byte b = values[byteIdx];
		b = v ? (byte) (b | (0x01 << bitIdx)) : (byte) (b & ~(0x01 << bitIdx));
		values[byteIdx] = b;
	}

	public boolean get(int sector, int corona) {
		byte b = values[sector >> 1];
		int mask = 0x01 << ((sector & 0x01) << 2 | corona);
		return (b & mask) == mask;
	}

	public void setCorona(int corona, String bitsInCorona) {
		// Sectors past the end of the string keep their bits; a string longer than 36 runs past
		// the byte array.
		int len = bitsInCorona.length();
		for (int sector = 0; sector < len; sector++) {
			this.set(sector, corona, '1' == bitsInCorona.charAt(sector));
		}
	}

	public String getCorona(int corona) {
		StringBuilder sb = new StringBuilder();
		int len = Geometry.sectorsInCircle();
		for (int sector = 0; sector < len; sector++) {
			if (get(sector, corona)) {
				sb.append(1);
			} else {
				sb.append(0);
			}
		}
		return sb.toString();
	}

	private int getInt(int sector, int corona) {
		return get(sector, corona) ? 1 : 0;
	}


	public long crc32(int corona) {
		int val = 0;
		// Sectors 1 to 31 become bits 0 to 30, and the CRC32 is taken over the hex text of that
		// int, not over its raw bits.
		for (int sector = CRC_DATA_START_INCLUDE, bit = 0; sector < CRC_DATA_END_EXCLUDE; sector++, bit++) {
			val = val | (getInt(sector, corona) << bit);
		}
		CRC32 cr = new CRC32();
		byte[] bytes = Integer.toHexString(val).getBytes();
		cr.update(bytes);
		return cr.getValue();
	}

	public String crc32Hex(int corona) {
		return Long.toHexString(this.crc32(corona));
	}

	public int cmpCrc(int corona) {
		int crc = 0;
		for (int sector = CRC_DATA_END_EXCLUDE, bit = 0; sector < SECTORS; sector++, bit++) {
			crc = crc | (getInt(sector, corona) << bit);
		}
		return crc;
	}


	public boolean validate(int corona) {
		long crcAct = this.crc32(corona);
		int crcExp = this.cmpCrc(corona);
		// Only the low four bits of the CRC32 are compared with the stored field.
		return crcExp == (crcAct & 0xf);
	}

	public boolean isSpecial(int corona) {
		String template = "1010101010101010101010101010101";
		for (int i = 0; i < template.length(); i++) {
			boolean equals = (template.charAt(i) == '1') == get(i + 1, corona);
			if (!equals) {
				return false;
			}
		}
		return true;
	}

	public String asMessage() {
		StringBuilder sb = new StringBuilder();
		int[] nibbles = asIntArray();
		for (int i = 0; i < SECTORS; i++) {
			// Nibbles 0 to 15 map to the letters A to P.
			char c = (char) ('A' + nibbles[i]);
			sb.append(c);
		}
		return sb.toString();
	}

	public int[] asIntArray() {
		int[] ret = new int[SECTORS];
		for (int sector = 0; sector < SECTORS; sector++) {
			ret[sector] = (values[sector >> 1] >> ((sector & 0x01) << 2)) & NIBBLE_BITMASK;
		}
		return ret;
	}

}

/*
 * Implements the TEA block cipher on one 8-byte block with a 16-byte key, using long values masked
 * to 32 bits to get unsigned arithmetic. encrypt and decrypt each first load the key into the four
 * k fields through setKey. They then read the block as two little-endian 32-bit words, run 32
 * rounds, and write the words back little-endian. Because the key is kept in instance fields, each
 * call overwrites the key left by the previous one.
 */
package com.smarthome.bleself.sdk.ble;

public class BleSecurityTEA {

	private static long UINT32_MAX = 0XFFFFFFFFL;
	private static long BYTE_1 = 0XFFL;
	private static long BYTE_2 = 0XFFFFL;
	private static long BYTE_3 = 0XFFFFFFL;
	private static long BYTE_4 = 0XFFFFFFFFL;
	/**
	 * Added to sum once per encrypt round and subtracted once per decrypt round.
	 */
	private static long delta = 0X9E3779B9L;
	/**
	 * Rewritten by setKey at the start of every encrypt and decrypt call on this instance.
	 */
	private long k0, k1, k2, k3;
	/**
	 * Both directions run this many rounds; the fixed starting sum in decrypt only matches when
	 * this is 32.
	 */
	private int loops = 32;

	/**
	 * 加密函数,传入明文和密钥数组，返回密文数组
	 */
	public byte[] encrypt(byte[] v, byte[] key) {
		// A key that is not exactly 16 bytes yields an empty array; only the first 8 bytes of v
		// are read, and a shorter v throws.
		if (!setKey(key))
			return new byte[0];
		// Reversing the bytes before the big-endian conversion reads each word little-endian, e.g.
		// 04 03 02 01 becomes 0x01020304.
		long y = bytes_to_uint32(new byte[]{v[3], v[2], v[1], v[0]});
		long z = bytes_to_uint32(new byte[]{v[7], v[6], v[5], v[4]});
		long sum = 0, y_xor_1 = 0, y_xor_2 = 0, y_xor_3 = 0, z_xor_1 = 0, z_xor_2 = 0, z_xor_3 = 0;

		for (int i = 0; i < loops; i++) {
			// Each intermediate is masked with toUInt32 because Java longs do not wrap at 32 bits;
			// without it, shifts and sums would carry into the upper bits and stop matching 32-bit
			// results.
			sum = toUInt32(sum + delta);
			y_xor_1 = toUInt32(toUInt32((z << 4)) + k0);
			y_xor_2 = toUInt32((z + sum));
			y_xor_3 = toUInt32(toUInt32((z >> 5)) + k1);
			y = toUInt32(y + toUInt32(y_xor_1 ^ y_xor_2 ^ y_xor_3));
			z_xor_1 = toUInt32(toUInt32((y << 4)) + k2);
			z_xor_2 = toUInt32((y + sum));
			z_xor_3 = toUInt32(toUInt32((y >> 5)) + k3);
			z = toUInt32(z + toUInt32(z_xor_1 ^ z_xor_2 ^ z_xor_3));
		}

		byte[] b0 = long_to_bytes(y, 4);
		byte[] b1 = long_to_bytes(z, 4);
		return new byte[]{b0[3], b0[2], b0[1], b0[0],
				b1[3], b1[2], b1[1], b1[0]};
	}

	/**
	 * 解密函数，传入密文和密钥，返回明文
	 */
	public byte[] decrypt(byte[] v, byte[] key) {
		if (!setKey(key))
			return new byte[0];
		long y = bytes_to_uint32(new byte[]{v[3], v[2], v[1], v[0]});
		long z = bytes_to_uint32(new byte[]{v[7], v[6], v[5], v[4]});
		long tmp0 = 0, tmp1 = 0;
		long sum = 0xC6EF3720L;// 便于计算，直接是这值,sum==delta << 5

		// Undoes the rounds in reverse order, z before y, with sum stepping down from its final
		// encrypt value, so decrypt inverts encrypt for the same key.
		for (int i = 0; i < loops; i++) {
			tmp0 = toUInt32(toUInt32((y << 4)) + k2);
			z = toUInt32(z - toUInt32(((tmp0 ^ toUInt32(y + sum)) ^ toUInt32(toUInt32((y >> 5)) + k3))));
			tmp1 = toUInt32(toUInt32((z << 4)) + k0);
			y = toUInt32(y - toUInt32((tmp1 ^ toUInt32(z + sum)) ^ toUInt32(toUInt32(z >> 5) + k1)));
			sum = toUInt32((sum - delta));
		}

		byte[] b0 = long_to_bytes(y, 4);
		byte[] b1 = long_to_bytes(z, 4);
		return new byte[]{b0[3], b0[2], b0[1], b0[0],
				b1[3], b1[2], b1[1], b1[0]};
	}

	private boolean setKey(byte[] k) {
		if (k.length != 16)
			return false;
		k0 = toUInt32(bytes_to_uint32(new byte[]{k[3], k[2], k[1], k[0]}));
		k1 = toUInt32(bytes_to_uint32(new byte[]{k[7], k[6], k[5], k[4]}));
		k2 = toUInt32(bytes_to_uint32(new byte[]{k[11], k[10], k[9], k[8]}));
		k3 = toUInt32(bytes_to_uint32(new byte[]{k[15], k[14], k[13], k[12]}));

		return true;
	}

	/**
	 * Returns big-endian bytes; len 4 keeps the low 32 bits, and any other len returns all eight
	 * bytes of n.
	 */
	private byte[] long_to_bytes(long n, int len) {
		byte byte3 = (byte) ((n & BYTE_4) >> 24);
		byte byte2 = (byte) ((n & BYTE_3) >> 16);
		byte byte1 = (byte) ((n & BYTE_2) >> 8);
		byte byte0 = (byte) (n & BYTE_1);

		if (len == 4) {
			return new byte[]{byte3, byte2, byte1, byte0};
		} else {
			byte byte7 = (byte) (n >> 56);
			byte byte6 = (byte) ((n >> 48) & BYTE_1);
			byte byte5 = (byte) ((n >> 40) & BYTE_1);
			byte byte4 = (byte) ((n >> 32) & BYTE_1);
			return new byte[]{byte7, byte6, byte5, byte4,
					byte3, byte2, byte1, byte0};
		}
	}

	/**
	 * Masks each shifted byte so the sign extension of negative bytes cannot leak in, e.g. {0x80,
	 * 0, 0, 0} gives 0x80000000 rather than a negative value.
	 */
	private long bytes_to_uint32(byte[] bs) {
		return toUInt32(((long) bs[0] << 24 & BYTE_4) + ((long) bs[1] << 16 & BYTE_3) + ((long) bs[2] << 8 & BYTE_2) + ((long) bs[3] & BYTE_1));
	}

	private long toUInt32(long n) {
		return n & UINT32_MAX;
	}

}

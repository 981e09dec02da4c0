/*
 * Guesses whether a byte array is UTF-8 text. Among the bytes that are not ASCII, it measures the
 * share that form well-formed two- or three-byte UTF-8 sequences and accepts the array when that
 * share is high enough.
 */
package com.selrovia.hospital.util;

/**
 * 检测是否UTF-8
 */
public class CharsetUtils {

	public static boolean isUTF8(byte[] rawtext) {
			int score = 0;
			// UTF-8多字节字符所占的字节数
			int u8pre = 0, ASC = 0;

			// Bytes that match no pattern are neither counted nor skipped in groups. They still
			// count toward max, which lowers the score.
			for (int i = 0; i < rawtext.length; i++) {
				if ((rawtext[i] & 0x7F) == rawtext[i]) {// ASCII
					ASC++;
					continue;
				} else if ((rawtext[i] <= (byte) 0xdf && rawtext[i] >= (byte) 0xc0)
						&& ((i + 1) < rawtext.length)
						&& (rawtext[i + 1] <= (byte) 0xbf && rawtext[i + 1] >= (byte) 0x80)) {
					u8pre += 2;
					i++;
					continue;
				} else if ((rawtext[i] <= (byte) 0xef && rawtext[i] >= (byte) 0xe0)
						&& ((i + 2) < rawtext.length)
						&& (rawtext[i + 1] <= (byte) 0xbf && rawtext[i + 1] >= (byte) 0x80)
						&& (rawtext[i + 2] <= (byte) 0xbf && rawtext[i + 2] >= (byte) 0x80)) {
					u8pre += 3;
					// The two increments here plus the loop's own step skip past the lead byte and
					// both continuation bytes.
					i++;
					i++;
					continue;
				}
			}
			// 全部为ASCII
			if (ASC == rawtext.length)
				return false;
			// An empty array returns false above, because ASC equals its length of 0. Example: 10
			// non-ASCII bytes, of which 9 form three three-byte sequences, give 9*100/10 = 90, so
			// the result is false.
			int max = rawtext.length - ASC;
			// U-00000080 - U-000007FF, 110xxxxx 10xxxxxx
			// U-00000800 - U-0000FFFF, 1110xxxx 10xxxxxx 10xxxxxx
			score = (u8pre * 100 / max);
			if (score > 98)
				return true;// UTF8
			if (score > 95 && u8pre > 30)
				return true;// UTF8
			return false;
		}
}

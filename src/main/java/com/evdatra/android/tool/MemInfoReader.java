package com.evdatra.android.tool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads free and cached memory from /proc/meminfo. Both sizes are in bytes.
 */
public class MemInfoReader {
	private long freeSize;
	private long cachedSize;

	public MemInfoReader() {
	}

	public void readMemInfo() {
		freeSize = 0;
		cachedSize = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemFree:")) {
					freeSize = kbValue(line) * 1024;
				} else if (line.startsWith("Cached:")) {
					cachedSize = kbValue(line) * 1024;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// "MemFree:  123456 kB" -> 123456
	private long kbValue(String line) {
		String digits = line.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	public long getFreeSize() {
		return freeSize;
	}

	public long getCachedSize() {
		return cachedSize;
	}
}

/*
 * Loads a word list from the file path configured under com.elnotra.dictionary.words, one
 * lowercased word per line. It answers whether a string, or any long enough slice of it, is in
 * that list.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

public class Dictionary {

	private HashSet<String> words = new HashSet<String>();

	public Dictionary(UIState state) {

		initDictionaryWords(state);
	}

	private void initDictionaryWords(UIState state) {

		final String filePath = state.getUIRestService().getSystemConfigInstance()
				.getPath("com.elnotra.dictionary.words");

		try {
			File file = new File(filePath);
			if (file.exists()) {
				BufferedReader reader = null;
				try {

					reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String nextLine;
					while ((nextLine = reader.readLine()) != null) {
						// Words are stored lowercased, so contains() matches only lowercase input,
						// and hasMatchingSubstring lowercases before asking.
						this.words.add(nextLine.toLowerCase());
					}

				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			} else {
				// Wrapped in a RuntimeException below, so a missing file makes the constructor
				// fail.
				throw new IOException("No such dictionary file " + file.getAbsolutePath());
			}

		} catch (IOException e) {
			throw new RuntimeException("Dictionary not found", e);
		}
	}

	public boolean contains(String word) {

		return words.contains(word);
	}

	public boolean hasMatchingSubstring(String str, int substringSize) {

		// -1 means only the whole string is tested; 0 is treated as 1, so any one-letter word
		// counts.
		if (substringSize == -1) {
			substringSize = str.length();
		}

		if (substringSize == 0) {
			substringSize = 1;
		}

		String lowerCasePw = str.toLowerCase();

		// Tries every substring of at least substringSize characters. With size 4, "Xpassword1"
		// matches at i=1 once j reaches the end of "password". A size longer than the string tests
		// nothing and returns false.
		for (int i = 0; i <= str.length() - substringSize; i++) {

			for (int j = i + substringSize; j <= str.length(); j++) {
				if (contains(lowerCasePw.subSequence(i, j).toString())) {
					return true;
				}
			}
		}
		return false;
	}

}

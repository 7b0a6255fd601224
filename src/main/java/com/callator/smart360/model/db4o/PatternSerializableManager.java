package com.callator.smart360.model.db4o;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the known patterns in one serialized file in the app's files directory.
 */
public class PatternSerializableManager {
	private static final String FILE_NAME = "patterns.ser";
	private static final Object LOCK = new Object();

	private File mFile;

	public PatternSerializableManager(Context context) {
		mFile = new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * All stored patterns; an empty list when none was stored yet.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Pattern> queryPatterns() throws Exception {
		synchronized (LOCK) {
			if (!mFile.exists()) {
				return new ArrayList<Pattern>();
			}
			FileInputStream fileIn = new FileInputStream(mFile);
			try {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				return (ArrayList<Pattern>) in.readObject();
			} finally {
				fileIn.close();
			}
		}
	}

	/**
	 * Stores a pattern, replacing the one with the same cardId and version.
	 */
	public void savePattern(Pattern pattern) throws Exception {
		synchronized (LOCK) {
			ArrayList<Pattern> patterns = queryPatterns();
			for (int i = patterns.size() - 1; i >= 0; i--) {
				Pattern p = patterns.get(i);
				if (p.getCardId() != null && p.getCardId().equals(pattern.getCardId())
						&& p.getVersion() == pattern.getVersion()) {
					patterns.remove(i);
				}
			}
			patterns.add(pattern);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile));
			try {
				out.writeObject(patterns);
			} finally {
				out.close();
			}
		}
	}
}

/*
 * Parses a string-array resource whose entries each hold a title and an integer code, and caches
 * the parsed list in one static field.
 */
package it.evtevik.library;

import android.content.Context;

import java.util.ArrayList;

public class AssociativeResourceArray {
	private int code;
	private String title = null;

	private static ArrayList<AssociativeResourceArray> sResourceArray = null;

	public AssociativeResourceArray(String input) {

		// For example, "Book|12" or "Book\t12" gives title "Book" and code 12.
		String[] parts = input.split("[\t|]"); // separators: TAB or |
		getValuesFromArray(parts);
	}

	public static ArrayList<AssociativeResourceArray> getAssociativeResourceArray(Context context, int resId) {

		// The cache ignores resId after the first load, so a later call with another array returns
		// the first list.
		if (sResourceArray == null) {
			String[] resources = context.getResources().getStringArray(resId);
			sResourceArray = new ArrayList<AssociativeResourceArray>(resources.length);
			for (String array : resources) {
				AssociativeResourceArray at = new AssociativeResourceArray(array);
				sResourceArray.add(at);
			}
		}

		return sResourceArray;
	}

	public int getCode() {

		return code;
	}

	public void setCode(int code) {

		this.code = code;
	}

	public String getTitle() {

		return title;
	}

	public void setTitle(String title) {

		this.title = title;
	}

	private AssociativeResourceArray getValuesFromArray(String[] values) {

		int i = 0;

		// The code comes from the second part. Fewer than two parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric code throws NumberFormatException.
		int topicCode = Integer.parseInt(values[i + 1].trim());
		setCode(topicCode);

		String topicTitle = values[i].trim();
		setTitle(topicTitle);

		return null;
	}

}

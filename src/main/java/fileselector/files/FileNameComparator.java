/*
 * Orders file-list maps by their "name" entry, ignoring case by upper-casing, so "b.txt" sorts
 * after "A.txt"; a missing name throws NullPointerException.
 */
package fileselector.files;

import java.util.Comparator;
import java.util.HashMap;

public class FileNameComparator implements Comparator {

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2) {
		HashMap<String, Object> d1 = (HashMap<String, Object>)o1;
		HashMap<String, Object> d2 = (HashMap<String, Object>)o2;
		return compareByName(d1, d2);
	}

	public int compareByName(HashMap<String, Object> d1, HashMap<String, Object> d2) {
		String s1 = (String)d1.get("name");
		String s2 = (String)d2.get("name");
		return s1.toUpperCase().compareTo( s2.toUpperCase() );
	}
}

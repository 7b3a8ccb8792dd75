package sea.sailfish.utils;

import java.util.Comparator;

import sea.sailfish.ben.ClientBen;

public class PinyinComparator implements Comparator<ClientBen> {

	@Override
	public int compare(ClientBen o1, ClientBen o2) {
		// "@" sorts before everything and "#" after everything. Other values compare as plain
		// strings, and equal letters compare equal.
		if (o1.getZimu().equals(o2.getZimu())) {
			return 0;
		} else if (o1.getZimu().equals("@")
				|| o2.getZimu().equals("#")) {
			return -1;
		} else if (o1.getZimu().equals("#")
				|| o2.getZimu().equals("@")) {
			return 1;
		} else {
			return o1.getZimu().compareTo(o2.getZimu());
		}
	}

}

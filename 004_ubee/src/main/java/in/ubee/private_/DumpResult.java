package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read from a local database for upload: each entry with the id of its row, so that the rows can
 * be deleted once sent.
 */
public class DumpResult<T> {

	private final List<Long> ids = new ArrayList<>();
	private final List<T> entries = new ArrayList<>();

	public void add(long id, T entry) {
		ids.add(id);
		entries.add(entry);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public List<T> getEntries() {
		return entries;
	}

	public List<Long> getIds() {
		return ids;
	}
}

import javax.microedition.rms.RecordStore;

/**
 * Keeps one byte array as record 1 of a named record store.
 */
final class RecordUtil {
	/**
	 * Returns the first record of the store, or null when there is none.
	 */
	public static byte[] load(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = null;
			if (store.getNumRecords() > 0)
				data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception ex) {
			System.out.println(ex);
			return null;
		}
	}

	/**
	 * Writes data as record 1, adding it when the store is empty.
	 */
	public static void save(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
}

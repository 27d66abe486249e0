import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 holds 25 bytes in this order: int coins, int bonus, byte version, int hits, byte
 * difficulty, byte volume, int lastLevel, byte mode, byte style, then four ticket bytes.
 * initStore, saveRecord and loadRecord must keep this order identical. speed is not stored.
 */
public final class SaveData {
	private static RecordStore store = null;
	public static int coins = 300;
	public static int bonus = 0;
	private static byte version = 0;
	public static int hits = 0;
	public static byte difficulty = 0;
	public static byte volume = 1;
	public static byte speed = 1;
	public static int lastLevel = -1;
	public static byte mode = 0;
	public static byte style = 0;
	/** Purchase messages sent; not part of the record. No purchase is made, so it stays 0. */
	public static byte smsCount = 0;

	public static int ticketsA = 2;
	public static int ticketsB = 2;
	public static int ticketsC = 2;
	public static int ticketsD = 2;

	/**
	 * Leaves store open, so callers pair it with closeStore. Defaults are written only when the
	 * store is empty, and on a new store they become record 1.
	 */
	public static void initStore() {
		try {
			RecordStore opened = RecordStore.openRecordStore("mjwap1", true);
            store = opened;
            RecordStore alias = opened;

			if (opened.getNumRecords() > 0) {
				return;
			}
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(buffer)).writeInt(coins);
			out.writeInt(bonus);
			out.writeByte(version);
			out.writeInt(hits);
			out.writeByte(difficulty);
			out.writeByte(volume);
			out.writeInt(lastLevel);
			out.writeByte(mode);
			out.writeByte(style);

			// Ticket counts are written as single bytes and read back sign-extended, so only
			// -128..127 survives a save. For example, 128 reads back as -128.
			out.writeByte(ticketsA);
			out.writeByte(ticketsB);
			out.writeByte(ticketsC);
			out.writeByte(ticketsD);

			out.close();
			byte[] bytes = buffer.toByteArray();
			store.addRecord(bytes, 0, bytes.length);
		} catch (Exception ex) {
			System.out.println(new StringBuffer("Error in init rms ").append(ex).toString());
		}
	}

	public static void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("can not close Rms");
		}
	}

	public static void saveRecord() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(buffer)).writeInt(coins);
            out.writeInt(bonus);
            out.writeByte(version);
			out.writeInt(hits);
			out.writeByte(difficulty);
			out.writeByte(volume);
			out.writeInt(lastLevel);
			out.writeByte(mode);
			out.writeByte(style);

			out.writeByte(ticketsA);
			out.writeByte(ticketsB);
			out.writeByte(ticketsC);
			out.writeByte(ticketsD);

			out.close();
            byte[] bytes = buffer.toByteArray();
			RecordStore opened;
			// With no record yet, nothing is saved.
			if ((opened = store).getNumRecords() <= 0) {
				return;
			}
			store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception ex) {
            System.out.println(ex);
		}
	}

	public static void loadRecord() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// A short record stops at the first failed read. Fields read before it take the new
			// values and the rest keep their old ones.
			try {
				coins = in.readInt();
				bonus = in.readInt();
				version = in.readByte();
				hits = in.readInt();
				difficulty = in.readByte();
				volume = in.readByte();
				lastLevel = in.readInt();
				mode = in.readByte();
				style = in.readByte();

				ticketsA = in.readByte();
				ticketsB = in.readByte();
				ticketsC = in.readByte();
				ticketsD = in.readByte();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

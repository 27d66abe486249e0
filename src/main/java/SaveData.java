/*
 * Keeps the player's coins, settings and ticket counts in static fields and persists them as
 * record 1 of the RMS store "mjwap1". Callers open the store with initStore, which seeds a default
 * record on first run, then call loadRecord or saveRecord, then closeStore; MenuScreen follows
 * this order for the shop. Between these calls the fields live only in memory, so a load
 * overwrites any unsaved changes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 holds 25 bytes in this order: int coins, int bestScore, byte version, int presetDeals,
 * byte difficulty, byte opponentLevel, int lastLevel, byte mode, byte style, then the pattern,
 * swap, pick and double ticket bytes. initStore, saveRecord and loadRecord must keep this order
 * identical. backgroundNumber is not stored.
 */
public final class SaveData {
	/**
	 * Null until initStore succeeds; every exception in the other methods, including one from a
	 * null store, is caught and printed.
	 */
	private static RecordStore store = null;
	public static int coins = 300;
	public static int bestScore = 0;
	private static byte version = 0;
	public static int presetDeals = 0;
	public static byte difficulty = 0;
	public static byte opponentLevel = 1;
	public static byte backgroundNumber = 1;
	public static int lastLevel = -1;
	public static byte mode = 0;
	public static byte style = 0;
	/** Purchase messages sent; not part of the record. No purchase is made, so it stays 0. */
	public static byte smsCount = 0;

	public static int patternTickets = 2;
	public static int swapTickets = 2;
	public static int pickTickets = 2;
	public static int doubleTickets = 2;

	public static void initStore() {
		try {
			// The true argument creates the store when it is missing; the store is left open on
			// return, for closeStore.
			store = RecordStore.openRecordStore("mjwap1", true);

			// Field defaults are written only when the store has no records, so a fresh store
			// starts with 300 coins and two of each ticket.
			if (store.getNumRecords() > 0) {
				return;
			}
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(coins);
			out.writeInt(bestScore);
			out.writeByte(version);
			out.writeInt(presetDeals);
			out.writeByte(difficulty);
			out.writeByte(opponentLevel);
			out.writeInt(lastLevel);
			out.writeByte(mode);
			out.writeByte(style);

			// writeByte keeps only the low 8 bits and readByte sign-extends, so a ticket count
			// round-trips only from -128 to 127, and 128 reloads as -128.
			out.writeByte(patternTickets);
			out.writeByte(swapTickets);
			out.writeByte(pickTickets);
			out.writeByte(doubleTickets);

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
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(coins);
            out.writeInt(bestScore);
            out.writeByte(version);
			out.writeInt(presetDeals);
			out.writeByte(difficulty);
			out.writeByte(opponentLevel);
			out.writeInt(lastLevel);
			out.writeByte(mode);
			out.writeByte(style);

			out.writeByte(patternTickets);
			out.writeByte(swapTickets);
			out.writeByte(pickTickets);
			out.writeByte(doubleTickets);

			out.close();
            byte[] bytes = buffer.toByteArray();
			// With no record the write is skipped silently, so initStore must have run first.
			if (store.getNumRecords() <= 0) {
				return;
			}
			// The first record added to a new RMS store gets ID 1, which is the one initStore
			// creates.
			store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception ex) {
            System.out.println(ex);
		}
	}

	public static void loadRecord() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// A short or damaged record stops the reads midway: fields already read keep their new
			// values and the rest keep their in-memory values.
			try {
				coins = in.readInt();
				bestScore = in.readInt();
				version = in.readByte();
				presetDeals = in.readInt();
				difficulty = in.readByte();
				opponentLevel = in.readByte();
				lastLevel = in.readInt();
				mode = in.readByte();
				style = in.readByte();

				patternTickets = in.readByte();
				swapTickets = in.readByte();
				pickTickets = in.readByte();
				doubleTickets = in.readByte();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

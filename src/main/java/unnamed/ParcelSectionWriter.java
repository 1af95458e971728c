package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * Binary section reader and writer backed by an Android {@link Parcel}.
 *
 * <p>Sections are encoded by tracking a per-tag write offset and patching
 * section lengths once {@link #writeTag(int)} starts the next section. Nested
 * instances share the same buffer with a narrower start/end range.
 */
public final class ParcelSectionWriter extends TagWriterBase {
	/**
	 * Each section is laid out as an int length, an int tag, then the payload; the length counts
	 * from the start of the length field.
	 */
	public final Parcel parcel;
	public final int start;
	public final int end;
	public final SparseIntArray offsets = new SparseIntArray();
	public int position;
	public int tag = -1;
	public final String prefix;
	public int lastTag = -1;

	public ParcelSectionWriter(Parcel parcel) {
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
	}

	public ParcelSectionWriter(Parcel parcel, int start, int end, String prefix, ArrayMap tags, ArrayMap names, ArrayMap values) {
		super(tags, names, values);
		this.parcel = parcel;
		this.start = start;
		this.end = end;
		this.position = start;
		this.prefix = prefix;
	}

	@Override
	public final boolean seekField(int tag) {
		// Stops once the last tag read passes the target, so the search only works if sections
		// were written in this text order.
		while (position < end && lastTag != tag) {
			// Os ids são comparados pelo texto decimal.
			if (String.valueOf(lastTag).compareTo(String.valueOf(tag)) > 0) {
				return false; // Passou do alvo.
			}
			int pos = position;
			parcel.setDataPosition(pos);
			int sectionSize = parcel.readInt(); // Pula o tamanho
			lastTag = parcel.readInt(); // Lê o próximo id
			// The length includes the 8-byte header. Example: a header at 100 with content ending
			// at 120 gives 20.
			position += sectionSize; // Pula para a próxima
		}
		return lastTag == tag;
	}

	@Override
	public final void writeTag(int tag) {
		// A section's length is filled in only when the next section starts.
		if (this.tag >= 0) {
			final int write = offsets.get(this.tag);
			final int content = parcel.dataPosition();
			parcel.setDataPosition(write);
			parcel.writeInt(content - write);
			parcel.setDataPosition(content);
		}
		this.tag = tag;
		offsets.put(tag, parcel.dataPosition());
		parcel.writeInt(0); // Placeholder para o tamanho da seção.
		parcel.writeInt(tag);
	}

	@Override
	public final ParcelSectionWriter nest() {
		int pos = parcel.dataPosition();
		// If nothing has been read yet, the child inherits this range's end; otherwise it ends at
		// the current section position.
		return new ParcelSectionWriter(parcel, pos, position==start?end:position, prefix + "  ", tags, names, values);
	}
}

/*
 * Writes and scans tagged blocks in an Android Parcel. Each block begins with an int size slot and
 * an int tag. startBlock fills in the previous block's size when the next block begins, finding
 * its start through offsets. seekTag steps forward from position one block at a time, reading size
 * and tag, and stops when the tag matches, when the next tag compares greater as a string, or at
 * blockEnd. nested creates a child over the same Parcel with a deeper prefix and the shared tag
 * maps.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelBlockWriter extends AbstractParcelWriter {

    public final Parcel parcel;
    public final int blockStart;
    public final int blockEnd;
    public final SparseIntArray offsets;
    public final String prefix;
    public int lastTag;
    public int nextTag;
    public int position;

    public ParcelBlockWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new TagMap(), new TagMap(), new TagMap());
    }

    public ParcelBlockWriter(Parcel parcel, int blockStart, int blockEnd, String prefix, TagMap nestedTags, TagMap valueTags, TagMap endTags) {
        super(nestedTags, valueTags, endTags);
        this.parcel = parcel;
        this.blockStart = blockStart;
        this.blockEnd = blockEnd;
        this.offsets = new SparseIntArray();
        this.lastTag = -1;
        this.nextTag = -1;
        this.position = blockStart;
        this.prefix = prefix;
    }

    @Override
    public final ParcelBlockWriter nested() {
        Parcel parcel = this.parcel;
        int start = parcel.dataPosition();
        // Before any block has been scanned, the child ends where this block ends; after that, it
        // ends at the current scan position.
        int end = this.position == this.blockStart ? this.blockEnd : this.position;
        ParcelBlockWriter nested = new ParcelBlockWriter(parcel, start, end, this.prefix + "  ", this.nestedTags, this.valueTags, this.endTags);
        return nested;
    }

    @Override
    public final boolean seekTag(int targetTag) {
        while (true) {
            if (this.position < this.blockEnd) {
                if (this.nextTag == targetTag) {
                    return true;
                }
                String nextStr = String.valueOf(this.nextTag);
                String targetStr = String.valueOf(targetTag);
                if (nextStr.compareTo(targetStr) > 0) {
                    return false;
                }
                int startPos = this.position;
                Parcel parcel = this.parcel;
                parcel.setDataPosition(startPos);
                int size = parcel.readInt();
                this.nextTag = parcel.readInt();
                // The size counts from the block's start and includes its two header ints, so
                // adding it lands on the next block.
                this.position += size;
            } else {
                return this.nextTag == targetTag;
            }
        }
    }

    @Override
    public final void startBlock(int tag) {
        SparseIntArray offsets = this.offsets;
        Parcel parcel = this.parcel;
        if (this.lastTag >= 0) {
            int start = offsets.get(this.lastTag);
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);
            // For example, a block started at 100 with the next one at 140 gets 40 written at 100,
            // which covers its 8 header bytes.
            parcel.writeInt(end - start);
            parcel.setDataPosition(end);
        }
        this.lastTag = tag;
        offsets.put(tag, parcel.dataPosition());
        // Placeholder size, replaced when the next block starts.
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }
}

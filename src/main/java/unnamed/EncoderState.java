/*
 * A state in a search over encodings: the chain of edges written so far, the current mode, the
 * length of an open run of bytes waiting for a binary-shift edge, and the running bit cost. Each
 * step returns a new state instead of changing this one. encode closes the open run and then
 * writes the edge chain in order.
 */
package unnamed;

import com.google.zxing.common.BitArray;
import java.util.Deque;
import java.util.LinkedList;

public final class EncoderState {
	/**
	 * The starting point: root edge, mode 0, no open run and zero bits.
	 */
	public static final EncoderState INITIAL = new EncoderState(EncoderEdge.ROOT, 0, 0, 0);
	public final EncoderEdge edge;
	public final int mode;
	public final int segmentLength;
	public final int bitCount;

	public EncoderState(EncoderEdge edge, int mode, int bytes, int bitCount) {
		this.edge = edge;
		this.mode = mode;
		this.segmentLength = bytes;
		this.bitCount = bitCount;
	}

	public EncoderState advance(int position) {
		EncoderEdge edge = this.edge;
		int mode = this.mode;
		int bitCount = this.bitCount;
		// modes 4 and 2 latch back to mode 0 first
		if ((mode == 4) || (mode == 2)) {
			// LATCH_TABLE entries pack the bit count in the high 16 bits and the code in the low
			// 16 bits, and they are unpacked that way below.
			int latch = EncodingTables.LATCH_TABLE[mode][0];
			int latchBits = latch >> 16;
			edge = edge.addBits(latch & 0xFFFF, latchBits);
			bitCount += latchBits;
			mode = 0;
		}
		int currentSegmentBits;
		// Per-byte cost depends on the run length before this byte: 0 and 31 cost 18 bits, 62
		// costs 9, and others cost 8. So three bytes added to an empty run cost 18 + 8 + 8 = 34
		// bits.
		switch (this.segmentLength) {
		case 0: 
		case 31:
			currentSegmentBits = 18;
			break;
		case 62: 
			currentSegmentBits = 9;
			break;
		default: 
			currentSegmentBits = 8;
		}
		EncoderState next = new EncoderState(edge, mode, this.segmentLength + 1, bitCount + currentSegmentBits);
		// A run that reaches 2078 bytes is closed at once; position + 1 is the index just after
		// this byte.
		if (next.segmentLength == 2078) {
			next = next.endSegment(position + 1);
		}
		return next;
	}

	public EncoderState endSegment(int position) {
		// With no open run, nothing is written.
		if (this.segmentLength == 0)
		{
			return this;
		}
		// The run's first byte index is position minus its length. bitCount is unchanged because
		// advance already counted the run's bits.
		EncoderEdge edge = this.edge.addBinaryShift(position - this.segmentLength, this.segmentLength);
		return new EncoderState(edge, this.mode, 0, this.bitCount);
	}

	public int getSegmentLength() {
		return this.segmentLength;
	}

	public int getBitCount() {
		return this.bitCount;
	}

	public int getMode() {
		return this.mode;
	}

	public boolean isBetterThan(EncoderState that) {
		// Adds the bits to latch from this mode into the other state's mode. Ten more bits are
		// added when the other state has an open run and this one has none or a longer one. Ties
		// count as better: 40 bits plus a 5-bit latch against 45 returns true.
		int mySize = this.bitCount + (EncodingTables.LATCH_TABLE[this.mode][that.mode] >> 16);
		if ((that.segmentLength > 0) && ((this.segmentLength == 0) || (this.segmentLength > that.segmentLength)))
		{
			mySize += 10;
		}
		return mySize <= that.bitCount;
	}

	public EncoderState latchTo(int toMode, int value) {
		int fromMode = this.mode;
		int bitCount = this.bitCount;
		EncoderEdge edge = this.edge;
		if (toMode != fromMode) {
			int maskedLatchTableEntry = EncodingTables.LATCH_TABLE[fromMode][toMode];
			int latchBits = maskedLatchTableEntry >> 16;
			edge = edge.addBits(maskedLatchTableEntry & 0xFFFF, latchBits);
			bitCount += latchBits;
		}
		// The value takes 4 bits in mode 2 and 5 bits in any other mode; the new state has no open
		// run.
		int latchModeBitCount = toMode == 2 ? 4 : 5;
		edge = edge.addBits(value, latchModeBitCount);
		return new EncoderState(edge, toMode, 0, bitCount + latchModeBitCount);
	}

	public EncoderState shiftTo(int toMode, int value) {
		EncoderEdge edge = this.edge;
		int fromMode = this.mode;
		// The width of the shift code follows the current mode, the shifted value is always 5
		// bits, and the mode stays the same.
		int shiftBitCount = fromMode == 2 ? 4 : 5;
		edge = edge.addBits(EncodingTables.SHIFT_TABLE[fromMode][toMode], shiftBitCount)
				.addBits(value, 5);
		return new EncoderState(edge, this.mode, 0, this.bitCount + shiftBitCount + 5);
	}

	/**
	 * Closes any open segment first. The edge chain runs from the last edge back through previous(),
	 * so addFirst puts it in write order.
	 */
	public BitArray encode(byte[] message) {
		EncoderState endState = endSegment(message.length);
		Deque<EncoderEdge> edges = new LinkedList<>();
		for (EncoderEdge edge = endState.edge; edge != null; edge = edge.previous()) {
			edges.addFirst(edge);
		}
		BitArray bits = new BitArray();
		for (EncoderEdge edge : edges) {
			edge.writeTo(bits, message);
		}
		return bits;
	}

	@Override
	public String toString() {
		return String.format("%s bits=%d bytes=%d", EncodingTables.MODE_NAMES[this.mode], this.bitCount, this.segmentLength);
	}
}

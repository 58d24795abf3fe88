/*
 * A resource viewed as a block with start and end positions.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

public interface NetResourceBlock<T> extends NetResource<T> {

	NetResourceBlock<T> startPos(int startPos);

	int startPos();

	int endPos();

	int getBlockPos(int index);

	int blockStartPos();

	int blockEndPos();

	/**
	 * Example: endPos 100 and currentPos 40 leave 60.
	 */
	default int getBlockRemain(int currentPos) {
		return endPos() - currentPos;
	}

}

/*
 * Block over a raw buffer it owns, with no parent, so release frees raw directly. It maps
 * positions counted from startPos onto positions inside raw counted from blockStartPos.
 */
package org.cyralio.lite.sdk.net.buffer.allocate;

public class DefNetResourceBlock <T> extends AbstractNetResource<T> implements NetResourceBlock<T>{
	
	protected final int blockStartPos;
	protected final int blockEndPos;
	protected int startPos;
	protected int endPos;
	protected int offset;

	public DefNetResourceBlock(T raw, long resourceOffset, long resourceLength) {
		super(raw, resourceOffset, resourceLength);
		
		this.blockStartPos = (int)resourceOffset;
		this.blockEndPos = (int)(resourceOffset + resourceLength);
		startPos(0);
	}
	
	@Override
	public T raw() {
		return raw;
	}
	/**
	 * Example: with blockStartPos 4096, startPos(100) sets offset to 3996, so getBlockPos(100) =
	 * 4096 and endPos = 100 + length.
	 */
	@Override
	public NetResourceBlock<T> startPos(int pos) {
		this.startPos = pos;
		this.endPos = (int) (startPos + resourceLength);
		this.offset = blockStartPos - pos;
		return this;
	}
	@Override
	public int startPos() { return startPos; }
	@Override
	public int endPos() { return endPos; }
	@Override
	public int getBlockPos(int pos) { return offset + pos; }

	@Override
	public int blockStartPos() {
		return blockStartPos;
	}

	@Override
	public int blockEndPos() {
		return blockEndPos;
	}

}

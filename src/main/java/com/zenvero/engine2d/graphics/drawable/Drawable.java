package com.zenvero.engine2d.graphics.drawable;

import com.zenvero.container.PooledDoubleLinkedList;
import com.zenvero.engine2d.math.Transform;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import static javax.microedition.khronos.opengles.GL10.*;

/**
 * Every mesh lives in one shared direct buffer; offsets handed out by AllocateMemory are byte
 * positions in it.
 */
public abstract class Drawable {

    /**
     * Texture coordinates and colours both start at byte 8 of a vertex; the draw code enables only
     * one of those arrays at a time.
     */
    public static void SetGLArrays(GL10 gl) {
        ((Buffer) mBuffer).position(8);
        gl.glTexCoordPointer( 2, GL_FLOAT, 4 * 4, mBuffer );

        ((Buffer) mBuffer).position(8);
        gl.glColorPointer( 4, GL_UNSIGNED_BYTE, 4 * 4, mBuffer );

        ((Buffer) mBuffer).position(0);
        // Position goes back to 0 last so that the vertex pointer starts at x of the first vertex.
        gl.glVertexPointer( 2, GL_FLOAT, 4 * 4, mBuffer );
    }

    public Drawable() {}

    public abstract void draw( Transform transform, GL10 gl10 );
    public abstract void release();

    // ByteBuffers used for storing the mesh data of all Rectangle and Sprite objects. Indexed vertex buffers are not used.
    // Each vertex takes 16 bytes: [x, y] followed by either [u, v] or a 4-byte color.
    private final static int BUFFER_SIZE = 128 * 1024;
    protected static final ByteBuffer mBuffer; // Allocate 128 kilobytes

    /**
     * First fit in a list kept sorted by start: a block goes into the first gap big enough or
     * after the last block. Sizes should be multiples of 16 so that offset >> 4 is a vertex index.
     */
    protected static int AllocateMemory(int size) {
        // Allocate requested memory.
        // Find some room within the array.
        int end = 0;
        for (Block b = mIterator.first(); b != null; b = mIterator.next()) {
            if (b.start - end >= size) {
                b = mIterator.insert();
                b.start = end;
                b.length = size;
                return end;
            }
            end = b.start + b.length;
        }
        // With blocks at 0..64 and 128..192, a 64-byte request fills the gap at 64; a further one
        // goes at 192.
        if (end + size <= BUFFER_SIZE) {
            Block b = mBlockList.push_back();
            b.start = end;
            b.length = size;
            return end;
        }
        else {
            // Bad, out of memory
            throw new OutOfMemoryError("Drawable: Cannot allocate requested memory buffer");
        }
    }

    /**
     * ptr must be an offset returned by AllocateMemory, and each one may be freed only once.
     */
    protected static void FreeMemory(int ptr) {
        // Remove requested Mesh block from list.
        for (Block b = mIterator.first(); b != null; b = mIterator.next()) {
            if (b.start == ptr) {
                mIterator.remove();
                return;
            }
        }
        throw new IllegalArgumentException("Drawable: Invalid ptr argument"); // Invalid argument. Pointer not found.
    }

    private static final class Block {
        public int start;
        public int length;
    }
    private static final class BlockList extends PooledDoubleLinkedList<Block> {

        public BlockList() {
            // The arguments go to PooledDoubleLinkedList unchanged.
            super(100, 50, null);
        }

        @Override
        protected Block createElement(Object arg) {
            return new Block();
        }

        @Override
        protected void destroyElement(Block b, Object arg) {
        }

        @Override
        protected void clearElement(Block b, Object arg) {
        }
    }

    private static final BlockList mBlockList;
    private static final PooledDoubleLinkedList<Block>.Iterator mIterator;

    static {
        mBlockList = new BlockList();
        mIterator = mBlockList.new Iterator();
        // Native byte order, so GL reads the floats and colours as written.
        mBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE).order(ByteOrder.nativeOrder());
    }
}

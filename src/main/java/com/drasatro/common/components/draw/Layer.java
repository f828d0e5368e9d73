/*
 * Abstract contract for a drawing layer: name, emptiness, saving and loading by key, undo, and its
 * topmost edge.
 */
package com.drasatro.common.components.draw;

public abstract class Layer {
    public abstract String getName();

    public abstract boolean isEmpty();

    public abstract void load(String fileName);

    public abstract int save(String fileName);

    public abstract int undo();

    public abstract float getMinTop();
}

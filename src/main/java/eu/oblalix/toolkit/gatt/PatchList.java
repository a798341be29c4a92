/*
 * Edits a byte array in place with a list of single-byte patches, applied in the order they were
 * added.
 */
package eu.oblalix.toolkit.gatt;

import java.util.ArrayList;
import java.util.List;

public class PatchList {
    private List<Patch> patches = new ArrayList<>();

    public void apply(byte[] bytes) {
        // Patches run in insertion order, so of two patches at one index the later one wins.
        for (Patch p : patches) {
            p.apply(bytes);
        }
    }

    public void addPatch(int index, int value) {
        patches.add(new BytePatch(index, value));
    }

    public static abstract class Patch {
        public abstract void apply(byte[] data);
    }

    public static class BytePatch extends Patch {

        public int index, value;

        public BytePatch(int index, int value) {
            this.index = index;
            this.value = value;
        }

        @Override
        public void apply(byte[] data) {
            // Only the low 8 bits are kept, for example a value of 0x1FF stores 0xFF, that is byte
            // -1; an index outside the array throws and leaves earlier patches applied.
            data[index] = (byte) (value & 0xff);
        }
    }

}

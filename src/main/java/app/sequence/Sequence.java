/*
 * Minimal contract: anything that can hand out a raw, untyped Iterator.
 */
package app.sequence;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}

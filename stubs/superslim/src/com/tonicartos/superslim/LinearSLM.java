// Stand-in for SuperSLiM's linear section layout id (see LayoutManager).
package com.tonicartos.superslim;

/**
 * Names the section layout that stacks its items one under the other.
 */
public final class LinearSLM {

    public static final int ID = 1;

    private LinearSLM() {
    }
}

/*
 * A single check that decides from a B_2.a_2 value whether wide layout applies.
 */
package app.layout;

import miuix.appcompat.app.B_2;

public interface LayoutChecker {
    public abstract boolean shouldUseWideLayout(B_2.a_2 param);
}

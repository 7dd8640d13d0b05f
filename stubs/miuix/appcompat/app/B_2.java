package miuix.appcompat.app;

import android.util.TypedValue;

/**
 * Stand-in for the vendor UI library's responsive-layout specs (not served), with the fields and
 * getters the app's layout rules read.
 */
public class B_2 {
    /** Window facts: sizes in dp (a, b, d, h), columns (c), orientation (f), size class (g) and flags. */
    public static class a_2 {
        public int a;
        public int b;
        public int c;
        public int d;
        public boolean e;
        public int f;
        public int g;
        public int h;
        public boolean i;
        public boolean j;
    }

    /** Column spec. */
    public static class b_2 {
    }

    /** Full-screen spec. */
    public static class c_2 {
    }

    /** Panel spec. */
    public static class d_2 {
    }

    /** Margin spec. */
    public static class e_2 {
    }

    /** A dimension for fixed landscape (a), portrait (b) and wide screens (c). */
    public static class f_2 {
        private final TypedValue landscape;
        private final TypedValue portrait;
        private final TypedValue wide;

        public f_2(TypedValue landscape, TypedValue portrait, TypedValue wide) {
            this.landscape = landscape;
            this.portrait = portrait;
            this.wide = wide;
        }

        public TypedValue a() {
            return landscape;
        }

        public TypedValue b() {
            return portrait;
        }

        public TypedValue c() {
            return wide;
        }
    }
}

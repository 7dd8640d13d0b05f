package app.base;

// Resource ids, named after their values.
public abstract class AttrIdsExtra {
    /**
     * 2130969781 is 0x7f0404b5; type 0x04 differs from AttrIds, so these belong to another
     * resource type.
     */
    public static int res7f0404b5 = 2130969781;
}

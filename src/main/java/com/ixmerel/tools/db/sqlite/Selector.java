package com.ixmerel.tools.db.sqlite;

/** Which rows DbUtils.findAll(Selector) reads: all of a table, at most limit of them. */
public class Selector {

    private final Class<?> entityType;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The row limit, -1 for none. */
    public int getLimit() {
        return limit;
    }
}

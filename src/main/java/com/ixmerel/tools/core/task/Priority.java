package com.ixmerel.tools.core.task;

/** Order in which queued requests start: BG_TOP before DEFAULT. */
public enum Priority {
    BG_TOP, DEFAULT
}

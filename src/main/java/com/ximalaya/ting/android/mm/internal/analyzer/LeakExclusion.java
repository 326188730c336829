package com.ximalaya.ting.android.mm.internal.analyzer;

import java.io.Serializable;

/**
 * An exclusion rule for a known memory leak, built from an {@link ExclusionRules.ExclusionBuilder}.
 */
public final class LeakExclusion implements Serializable {


    /**
     * The name of the exclusion.
     */
    public final String name;

    /**
     * A human readable explanation for why this leak is excluded.
     */
    public final String reason;

    /** Whether the leak is always excluded. */
    public final boolean alwaysExclude;

    /** The criteria to use for this exclusion. */
    public final String matching;

    /**
     * Copies the builder's fields once. All fields are final, so later changes to the builder do
     * not affect this rule.
     */
    LeakExclusion(ExclusionRules.ExclusionBuilder builder) {
        this.name = builder.name;
        this.reason = builder.reason;
        this.alwaysExclude = builder.alwaysExclude;
        this.matching = builder.matching;
    }
}

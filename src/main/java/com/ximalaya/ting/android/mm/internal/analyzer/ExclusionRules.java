/*
 * Static holder that cannot be instantiated. Rules are described with the nested builder, which
 * starts from a name and matching pattern, also holds a reason and an always-exclude flag, and
 * passes itself to LeakExclusion on build.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

/**
 * Known leaks that are not the app's fault. Each rule is built with an ExclusionBuilder and frozen
 * into a LeakExclusion.
 */
public final class ExclusionRules {

    private ExclusionRules() {
    }

    public static final class ExclusionBuilder {
        String name;
        String reason;
        boolean alwaysExclude;
        String matching;

        public ExclusionBuilder(String name, String matching) {
            this.name = name;
            this.matching = matching;
        }

        public LeakExclusion build() {
            return new LeakExclusion(this);
        }
    }
}

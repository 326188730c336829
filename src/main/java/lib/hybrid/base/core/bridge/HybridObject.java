package lib.hybrid.base.core.bridge;

/**
 * Marks the bridge's own types (codes, providers, actions); it has no members.
 */
public interface HybridObject {
}

package app.dsl;

/**
 * Base of the parsed face tree: Group, Conditional, ForLoop and Element are its only kinds.
 */
public abstract class Node {
}

package core;

/**
 * Gives the tag that analysis.Logger's tagged variants put in front of a message.
 */
public interface TagSource {
    String getTag();
}

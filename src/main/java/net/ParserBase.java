package net;

/**
 * Parser of a ConnectTask response: parse receives the response text and its result goes to the
 * task's OnParseListener.
 */
public abstract class ParserBase extends BaseDataParser<Object> {
}

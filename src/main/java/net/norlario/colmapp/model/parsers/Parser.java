/*
 * Common contract: parse turns a response string into a parser holding results.
 */
package net.norlario.colmapp.model.parsers;

public interface Parser
{
    Parser parse(String response);

    public enum ParserType
    {
        JSON,
        LIST
    }
}

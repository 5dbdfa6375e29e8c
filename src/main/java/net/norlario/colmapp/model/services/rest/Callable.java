package net.norlario.colmapp.model.services.rest;

import net.norlario.colmapp.model.parsers.Parser;

/**
 * Callbacks of one RestHandler call. The parser class given to the constructor is instantiated for
 * each call and receives the raw response before onPostExecute.
 */
public abstract class Callable<T extends Parser> {

    private final Class<T> parserClass;

    public Callable(Class<T> parserClass) {
        this.parserClass = parserClass;
    }

    /**
     * A new parser, made with the parser class's no-argument constructor.
     */
    public T getParserInstance() {
        try {
            return parserClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create parser " + parserClass.getName(), e);
        }
    }

    /**
     * Runs on the main thread before the request is sent.
     */
    public abstract void onPreExecute();

    /**
     * Runs on the main thread with the parser, which is unparsed if the request failed.
     */
    public abstract void onPostExecute(T result);
}

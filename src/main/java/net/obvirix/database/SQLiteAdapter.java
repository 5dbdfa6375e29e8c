/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package net.obvirix.database;

public class SQLiteAdapter
{
}

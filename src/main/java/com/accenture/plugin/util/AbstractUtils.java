/*
 * Base for static-only helpers; constructing any subclass always throws a RuntimeException.
 */
package com.accenture.plugin.util;

public abstract class AbstractUtils
{
    AbstractUtils()
    {
        throw new RuntimeException("Can not instantiate this class !!!");
    }
}

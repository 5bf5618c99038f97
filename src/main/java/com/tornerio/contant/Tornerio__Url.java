/*
 * Declares a public class in this package with no fields or methods.
 */
package com.tornerio.contant;

public class Tornerio__Url
{
}

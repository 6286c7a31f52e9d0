/*
 * Declares an empty class with no fields or methods.
 */
package dk.velberel.bnet.menu

class test

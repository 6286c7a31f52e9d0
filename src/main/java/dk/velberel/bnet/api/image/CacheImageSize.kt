/*
 * Each size maps to a numeric string in value, rising from SMALL to FULL.
 */
package dk.velberel.bnet.api.image

enum class CacheImageSize(val value:String) {
    SMALL("300"),MEDIUM("500"),BIG("1024"),FULL("4096")
}

/*
 * Four plain enum constants naming kinds of download directory.
 */
package dk.velberel.bnet.utils

enum class DownloadDirectoryType {
    Images,
    Attachments,
    Audio,
    Download
}

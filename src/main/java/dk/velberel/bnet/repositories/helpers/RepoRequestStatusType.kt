/*
 * Marks whether a repository request succeeded, failed or is still running.
 */
package dk.velberel.bnet.repositories.helpers

enum class RepoRequestStatusType {
    SUCCESS,
    ERROR,
    LOADING
}

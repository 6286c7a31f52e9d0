/*
 * Immutable wrapper for a request's state, data, error message and status code, whose factory
 * functions fix the state and fill in defaults.
 */
package dk.velberel.bnet.repositories.helpers

data class RequestResponseResource<out T>(
    val status: RepoRequestStatusType,
    val data: T?,
    val message: String?,
    val statusCode: Int
) {
    companion object {
        /**
         * Defaults to 200 because callers usually have no status code on success; the message is
         * always null.
         */
        fun <T> success(data: T?, statusCode: Int = 200): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.SUCCESS, data, null, statusCode)
        }

        fun <T> error(msg: String?, data: T?, statusCode: Int): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.ERROR, data, msg, statusCode)
        }

        fun <T> loading(data: T?): RequestResponseResource<T> {
            // Loading has no message and status code 0, so the code stays 0 until a reply arrives.
            return RequestResponseResource(RepoRequestStatusType.LOADING, data, null, statusCode = 0)
        }
    }
}

package standin;

/**
 * Stand-in for the company backend: upload/photo. See {@link Backend}.
 */
class UploadApi {

    static void register(Backend b) {
    }
}

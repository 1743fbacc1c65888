package standin;

/**
 * Stand-in for the company backend: cloud/*. See {@link Backend}.
 */
class CloudApi {

    static void register(Backend b) {
    }
}

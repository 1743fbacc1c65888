package standin;

/**
 * Stand-in for the company backend: loadingTask/*, loadingCheck/*. See {@link Backend}.
 */
class LoadingApi {

    static void register(Backend b) {
    }
}

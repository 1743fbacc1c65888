package standin;

/**
 * Stand-in for the company backend: tranCarDestroy/*. See {@link Backend}.
 */
class TranCarDestroyApi {

    static void register(Backend b) {
    }
}

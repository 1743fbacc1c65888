package standin;

/**
 * Stand-in for the company backend: orderMove/*. See {@link Backend}.
 */
class OrderMoveApi {

    static void register(Backend b) {
    }
}

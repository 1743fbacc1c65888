package standin;

/**
 * Stand-in for the company backend: spotCheck/*. See {@link Backend}.
 */
class SpotCheckApi {

    static void register(Backend b) {
    }
}

package standin;

/**
 * Stand-in for the company backend: keyManager/*, epass/*. See {@link Backend}.
 */
class KeyApi {

    static void register(Backend b) {
    }
}

package standin;

/**
 * Stand-in for the company backend: zzStorage/inStorage, outStorage, checkDisDetail. See {@link Backend}.
 */
class ZzStorageApi {

    static void register(Backend b) {
    }
}

package standin;

/**
 * Stand-in for the company backend: zzStorage/getStockRecordHis, dispatch/*. See {@link Backend}.
 */
class QueryApi {

    static void register(Backend b) {
    }
}

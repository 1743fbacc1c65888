package standin;

/**
 * Stand-in for the company backend: loadingTask/loadingRecord, sureLoadingNum, diurnalShift/query. See {@link Backend}.
 */
class LoadingHistoryApi {

    static void register(Backend b) {
    }
}

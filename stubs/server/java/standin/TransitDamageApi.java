package standin;

/**
 * Stand-in for the company backend: zzStorage/selectDisByVIN, saveZZCarDestroy and the other-brand batch damage report. See {@link Backend}.
 */
class TransitDamageApi {

    static void register(Backend b) {
    }
}

/*
 * Relative request paths, held as constants, with no leading slash.
 */
package com.example.user.tms2.inter;

public interface Conn {
    String GET_CAR = "dispatch/selfConfirm";
    String GET_CAR_INFO  = "dispatch/getQDJHDis";
    String QUERY = "zzStorage/getStockRecordHis";
}

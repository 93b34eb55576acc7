/*
 * Contract with two no-argument operations, start and finish, returning nothing.
 */
package com.quatatec.trace.service;

public interface ProvisionalTraceService {

    void start();

    void finish();
}

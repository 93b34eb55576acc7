/*
 * Contract with three no-argument operations, each returning a String.
 */
package com.quatatec.trace.service;

public interface TraceService {

    String trace();

    String span();

    String traceWithSpan();

}

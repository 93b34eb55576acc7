/*
 * Reads the trace and span ids of whichever Brave context is current on the calling thread,
 * answering with empty strings when none is.
 */
package com.quatatec.trace.service.impl;

import brave.Tracing;
import brave.propagation.TraceContext;

import com.quatatec.trace.service.TraceService;

import java.util.Optional;

public class CrmTraceServiceImpl implements TraceService {

    private Tracing tracing;

    public CrmTraceServiceImpl(Tracing tracing) {
        this.tracing = tracing;
    }

    @Override
    public String trace() {
        return context().map(TraceContext::traceIdString).orElse("");
    }

    @Override
    public String span() {
        return context().map(TraceContext::spanIdString).orElse("");
    }

    @Override
    public String traceWithSpan() {
        // Joins the two ids with a hyphen, so trace a1 and span b2 give a1-b2.
        return context().map(c -> c.traceIdString() + "-" + c.spanIdString()).orElse("");
    }

    /**
     * Turns a null current context into an empty Optional, which gives every accessor its
     * empty-string fallback.
     */
    private Optional<TraceContext> context() {
        return Optional.ofNullable(tracing.currentTraceContext().get());
    }
}

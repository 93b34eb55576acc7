/*
 * Opens a Brave scoped span on the calling thread and keeps it in a static thread-local until
 * finish() closes it. start() and finish() must run on the same thread, in that order. finish()
 * does nothing when no span was stored, and it clears the slot even when closing throws an
 * exception.
 */
package com.quatatec.trace.service.impl;

import brave.ScopedSpan;
import brave.Tracing;

import com.quatatec.trace.service.ProvisionalTraceService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.sleuth.SpanNamer;

public class CrmProvisionalTraceServiceImpl implements ProvisionalTraceService {

    private Logger log = LoggerFactory.getLogger(CrmProvisionalTraceServiceImpl.class);

    private Tracing tracing;

    private SpanNamer spanNamer;

    private static final String DEFAULT_SPAN_NAME = "async";

    /**
     * Static, so all instances share it: one span per thread, and a second start() before finish()
     * replaces the stored span.
     */
    private static final ThreadLocal<ScopedSpan> SCOPED_SPAN_THREAD_LOCAL = new ThreadLocal<>();

    public CrmProvisionalTraceServiceImpl(Tracing tracing,SpanNamer spanNamer) {
        this.tracing = tracing;
        this.spanNamer = spanNamer;
    }


    @Override
    public void start() {
        ScopedSpan span = tracing.tracer().startScopedSpan(spanName());
        SCOPED_SPAN_THREAD_LOCAL.set(span);
    }

    @Override
    public void finish() {
        try{
            Optional<ScopedSpan> scopedSpan = Optional.ofNullable(SCOPED_SPAN_THREAD_LOCAL.get());
            scopedSpan.ifPresent(ScopedSpan::finish);
        }catch (Exception e){
            log.error("finish span fail !", e);
        }
        // Clearing the slot stops a pooled thread that is reused from seeing a stale span.
        SCOPED_SPAN_THREAD_LOCAL.remove();
    }

    private String spanName(){
        // The current thread object is passed to the namer, with "async" as the default name.
        return spanNamer.name(Thread.currentThread(),DEFAULT_SPAN_NAME);
    }
}

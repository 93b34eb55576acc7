/*
 * Wraps every method carrying the TraceWeaving annotation so a provisional span is opened before
 * the call and closed after it, whether the method returns or throws.
 */
package com.quatatec.trace.aspect;

import com.quatatec.trace.service.ProvisionalTraceService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Runs each @TraceWeaving method in a span started and finished on its thread.
 */
@Aspect
public class TraceWeavingAspect {

    private ProvisionalTraceService provisionalTraceService;

    public TraceWeavingAspect(ProvisionalTraceService provisionalTraceService) {
        this.provisionalTraceService = provisionalTraceService;
    }

    @Around("@annotation(com.quatatec.trace.annotation.TraceWeaving)")
    public Object weave(ProceedingJoinPoint point) throws Throwable {
        // Started before proceed so the woven method already sees the span as current.
        provisionalTraceService.start();
        try {
            return point.proceed();
        } finally {
            // Kept in finally so the span is finished even when the method throws; the result or
            // exception still reaches the caller.
            provisionalTraceService.finish();
        }
    }
}

/*
 * Checks the auto-configured tracing beans: ids follow the current span, provisional spans open
 * and close on one thread, annotated methods run inside a span, and the beans back off when
 * disabled or already defined.
 */
package com.quatatec.trace;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import brave.ScopedSpan;
import brave.Tracing;
import brave.propagation.TraceContext;

import com.quatatec.trace.annotation.TraceWeaving;
import com.quatatec.trace.service.ProvisionalTraceService;
import com.quatatec.trace.service.TraceService;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class CrmTraceAutoConfigurationTest {

    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Registered only in the weaving test so the aspect can proxy it; it returns the trace id seen
     * inside the call.
     */
    public static class Woven {
        @TraceWeaving
        public String trace(TraceService traceService) {
            return traceService.trace();
        }
    }

    /**
     * Each run builds a fresh context from this runner, so auto-configuration is applied again for
     * every test.
     */
    private ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);

    @Test
    void traceServiceGivesCurrentIds() {
        runner.run(ctx -> {
            TraceService traceService = ctx.getBean(TraceService.class);
            // A scoped span becomes current on this thread, which is the context the service
            // reads.
            ScopedSpan span = ctx.getBean(Tracing.class).tracer().startScopedSpan("test");
            TraceContext c = span.context();
            assertThat(traceService.trace()).isEqualTo(c.traceIdString());
            assertThat(traceService.span()).isEqualTo(c.spanIdString());
            assertThat(traceService.traceWithSpan()).isEqualTo(c.traceIdString() + "-" + c.spanIdString());
            span.finish();
            // Finishing closes the scope, so no context is current and the combined id falls back
            // to empty.
            assertThat(traceService.traceWithSpan()).isEmpty();
        });
    }

    @Test
    void provisionalSpanIsCurrentUntilFinish() {
        runner.run(ctx -> {
            ProvisionalTraceService provisional = ctx.getBean(ProvisionalTraceService.class);
            TraceService traceService = ctx.getBean(TraceService.class);
            provisional.start();
            assertThat(traceService.trace()).isNotEmpty();
            provisional.finish();
            assertThat(traceService.trace()).isEmpty();
            assertThat(Tracing.current()).isNotNull();
            // Finishing on another thread where nothing was started must not fail, since join
            // would rethrow any exception.
            CompletableFuture.runAsync(provisional::finish, r -> new Thread(r).start()).join();
        });
    }

    @Test
    void traceWeavingMethodRunsInSpan() {
        runner.withBean(Woven.class).run(ctx -> {
            TraceService traceService = ctx.getBean(TraceService.class);
            // Non-empty inside the call and empty afterwards, showing that the aspect both opened
            // and closed the span.
            assertThat(ctx.getBean(Woven.class).trace(traceService)).isNotEmpty();
            assertThat(traceService.trace()).isEmpty();
        });
    }

    @Test
    void backsOffWhenDisabledOrDefinedByApplication() {
        // Turning the sleuth property off removes both services.
        runner.withPropertyValues("spring.sleuth.enabled=false").run(ctx -> assertThat(ctx)
                .doesNotHaveBean(TraceService.class).doesNotHaveBean(ProvisionalTraceService.class));
        TraceService own = mock(TraceService.class);
        // An application's own TraceService replaces the auto-configured one.
        runner.withBean(TraceService.class, () -> own)
                .run(ctx -> assertThat(ctx).getBean(TraceService.class).isSameAs(own));
    }
}

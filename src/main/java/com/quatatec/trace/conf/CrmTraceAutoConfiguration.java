/*
 * Registers tracing beans after Sleuth's trace auto-configuration has run, so the Brave Tracing
 * and SpanNamer beans it needs already exist. The two service beans are built from those beans and
 * back off when the application defines its own. The aspect has no such condition and receives
 * whichever ProvisionalTraceService ends up in the context, either this one or the application's.
 */
package com.quatatec.trace.conf;

import brave.Tracing;

import com.quatatec.trace.aspect.TraceWeavingAspect;
import com.quatatec.trace.service.ProvisionalTraceService;
import com.quatatec.trace.service.TraceService;
import com.quatatec.trace.service.impl.CrmProvisionalTraceServiceImpl;
import com.quatatec.trace.service.impl.CrmTraceServiceImpl;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.sleuth.SpanNamer;
import org.springframework.cloud.sleuth.autoconfig.TraceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(TraceAutoConfiguration.class)
@ConditionalOnProperty(value = "spring.sleuth.enabled", matchIfMissing = true)
public class CrmTraceAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public TraceService traceService(Tracing tracing) {
        return new CrmTraceServiceImpl(tracing);
    }

    @Bean
    @ConditionalOnMissingBean
    public ProvisionalTraceService provisionalTraceService(Tracing tracing, SpanNamer spanNamer) {
        return new CrmProvisionalTraceServiceImpl(tracing, spanNamer);
    }

    @Bean
    public TraceWeavingAspect traceWeavingAspect(ProvisionalTraceService provisionalTraceService) {
        return new TraceWeavingAspect(provisionalTraceService);
    }

}

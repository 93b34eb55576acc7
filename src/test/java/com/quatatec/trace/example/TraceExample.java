/*
 * Shows the services in a Spring Boot app. A runner prints the trace id outside any span, then
 * greets each argument on its own thread through the annotated method. Last, it brackets one print
 * with a provisional span on its own thread.
 */
package com.quatatec.trace.example;

import com.quatatec.trace.annotation.TraceWeaving;
import com.quatatec.trace.service.ProvisionalTraceService;
import com.quatatec.trace.service.TraceService;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@SpringBootApplication
public class TraceExample {

    public static void main(String[] args) {
        SpringApplication.run(TraceExample.class, args);
    }

    @Component
    public static class Greeter {

        private TraceService traceService;

        public Greeter(TraceService traceService) {
            this.traceService = traceService;
        }

        @TraceWeaving
        public void greet(String name) {
            // Runs inside the span the aspect opened, so the printed ids belong to that span.
            System.out.println(name + " " + traceService.traceWithSpan());
        }
    }

    @Bean
    CommandLineRunner run(TraceService traceService, ProvisionalTraceService provisional, Greeter greeter) {
        return args -> {
            // No span is open yet, so this prints empty quotes.
            System.out.println("outside a span: '" + traceService.trace() + "'");
            for (String arg : args) {
                // Each thread is joined before the next starts, so greetings print in argument
                // order, each with the span started on its own thread.
                Thread thread = new Thread(() -> greeter.greet(arg));
                thread.start();
                thread.join();
            }
            // Start and finish stay on the same thread because the span is current only there.
            provisional.start();
            System.out.println("main " + traceService.traceWithSpan());
            provisional.finish();
        };
    }
}

// Part of the host stand-in (stubs/): stands in for Bukkit's @EventHandler.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method with one Event parameter. Handlers run in registration order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** When true, the handler is skipped for an event an earlier handler cancelled. */
    boolean ignoreCancelled() default false;
}

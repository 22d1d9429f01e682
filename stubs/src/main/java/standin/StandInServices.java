// Part of the host stand-in (stubs/): the stand-in's ServicesManager (where Vault's economy is found).
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

final class StandInServices implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> registrations = new ConcurrentHashMap<>();

    /**
     * Bukkit's register also takes the registering Plugin; this one has no plugin argument, so
     * registrations here belong to no plugin.
     */
    public <T> void register(Class<T> service, T provider, ServicePriority priority) {
        registrations.computeIfAbsent(service, key -> new CopyOnWriteArrayList<>())
                .add(new RegisteredServiceProvider<>(provider, priority));
    }

    /** Highest priority wins; among equals the first registered. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> registration : registrations.getOrDefault(service, List.of())) {
            if (best == null || registration.getPriority().compareTo(best.getPriority()) > 0) {
                best = registration;
            }
        }
        return (RegisteredServiceProvider<T>) best;
    }
}
